/*
 * Stand-in for the native engine libcocos2dcpp.so (BIGE over cocos2d-x, C++), which is not here.
 * It defines every bigeJNI native that the Java side calls; each prints its call and its
 * arguments as one line through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys,
		(*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* String.valueOf(o), copied into buf */
static const char *text(JNIEnv *env, jobject o, char *buf, size_t size)
{
	jclass str = (*env)->FindClass(env, "java/lang/String");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, str, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
	jstring s = (jstring)(*env)->CallStaticObjectMethod(env, str, valueOf, o);
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return buf;
}

#define FN(name) JNIEXPORT void JNICALL Java_com_bz_bige_bigeJNI_##name
#define OBJECT_ARG(name) FN(name)(JNIEnv *env, jclass c, jobject o) { \
	char a[512], line[600]; \
	snprintf(line, sizeof line, #name "(%s)", text(env, o, a, sizeof a)); \
	say(env, line); }
#define INT_ARG(name) FN(name)(JNIEnv *env, jclass c, jint i) { \
	char line[64]; \
	snprintf(line, sizeof line, #name "(%d)", (int)i); \
	say(env, line); }

OBJECT_ARG(nativeSetAndroidFile)
OBJECT_ARG(nativeSetArchiveDir)
OBJECT_ARG(nativeSetAnalytics)
OBJECT_ARG(nativeSetVersion)
OBJECT_ARG(nativeSetVersionString)
OBJECT_ARG(nativeSetStoreKitManager)
OBJECT_ARG(nativeSetOesRoot)
INT_ARG(processGameCenterAuth)

FN(nativeOnPause)(JNIEnv *env, jclass c) { say(env, "nativeOnPause()"); }
FN(nativeOnStart)(JNIEnv *env, jclass c) { say(env, "nativeOnStart()"); }
FN(nativeOnStop)(JNIEnv *env, jclass c) { say(env, "nativeOnStop()"); }

FN(nativeSetInitedStoreKit)(JNIEnv *env, jclass c, jboolean isInit)
{
	say(env, isInit ? "nativeSetInitedStoreKit(true)" : "nativeSetInitedStoreKit(false)");
}

FN(nativeOnPurchaseStateChange)(JNIEnv *env, jclass c, jint responseCode, jstring itemId, jint quantity)
{
	char a[512], line[600];
	snprintf(line, sizeof line, "nativeOnPurchaseStateChange(%d, %s, %d)",
		(int)responseCode, text(env, itemId, a, sizeof a), (int)quantity);
	say(env, line);
}

FN(nativeOnPurchaseError)(JNIEnv *env, jclass c, jstring itemId, jint quantity, jstring billingTxt,
	jstring purchaseDate, jint errorCode, jint buyId)
{
	char a[256], b[512], d[128], line[1024];
	snprintf(line, sizeof line, "nativeOnPurchaseError(%s, %d, %s, %s, %d, %d)",
		text(env, itemId, a, sizeof a), (int)quantity, text(env, billingTxt, b, sizeof b),
		text(env, purchaseDate, d, sizeof d), (int)errorCode, (int)buyId);
	say(env, line);
}

FN(nativeOnClickDialogBox)(JNIEnv *env, jclass c, jint dialogId, jint okCancel)
{
	char line[64];
	snprintf(line, sizeof line, "nativeOnClickDialogBox(%d, %d)", (int)dialogId, (int)okCancel);
	say(env, line);
}
