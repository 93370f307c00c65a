package com.bz.bige;

import com.bz.bige.track.bzAnalytics;

/**
 * Static native entry points. Renaming the package, the class or a method changes the JNI symbol
 * it binds to.
 */
public class bigeJNI
{
	/*
	 * 안드로이드 엑티비티 관련
	 */

	// BigeMain 생성시 최초 설정.
	public static native void nativeSetAndroidFile(bzAndroidFile AndroidFile);
	public static native void nativeSetArchiveDir(String PathString);
	public static native void nativeOnPause();
	public static native void nativeOnStart();
	public static native void nativeOnStop();
	
	public static native void nativeSetAnalytics( bzAnalytics bzAna );
	/**
	 * Receives versionCode as a decimal string; nativeSetVersionString receives versionName.
	 */
	public static native void nativeSetVersion(String verstr);
	public static native void nativeSetVersionString(String verstr);

	/*
	 * 안드로이드 스토어킷 관련
	 * 안드로이드 금융결제 관련
	 */
	public static native void nativeSetStoreKitManager( bzStoreKitManager bzMgr );
	public static native void nativeSetInitedStoreKit(boolean isInit);
	public static native void nativeOnPurchaseStateChange(int responseCode, String itemId, int quantity);
	public static native void nativeOnPurchaseError(String itemId, int quantity, String billingTxt, String purchase_date_seconds, int errorCode, int buyId);
	
	/*
	 * 게임센터 사용을 위한 함수
	 */
	public static native void processGameCenterAuth(int resVal);
	
	/*
	 * GCM 사용을 위한 함수
	 */

	public static native void nativeSetGCMID(String gcmId);

	
	// message dialog 를 위한 함수
    public static native void nativeOnClickDialogBox(int dialog_id, int ok_cancel);
    public static native void nativeSetOesRoot(bzOesRoot oesRoot);
}
