/*
 * Talks to the Play Store billing service at API version 3 for in-app items. startSetup binds to
 * the service and reports whether billing is supported. launchPurchaseFlow opens the buy screen,
 * and handleActivityResult turns that screen's result into a Purchase. queryInventoryAsync
 * collects owned purchases into an Inventory, and consumeAsync consumes one. launchPurchaseFlow,
 * queryInventoryAsync and consumeAsync all call mService, so startSetup's listener must report
 * success before they run, and dispose drops the binding. Each outcome reaches a listener as an
 * IabResult holding a Play code (zero or more) or a negative helper code, and purchase data counts
 * only when verifyPurchase checks its signature against the public key.
 */
package com.bz.bige.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/*
 * 플레이 스토어의 결제 서비스(in-app billing API 3)와 통신하는 도우미.
 * 서비스에 바인드하고, 보유 구매를 조회하고, 구매 화면을 띄우고, 소비한다.
 * 구매는 공개키(base64 X.509)로 서명(SHA1withRSA)이 확인될 때만 받아들인다.
 * 리스너는 메인 스레드에서 불린다.
 */
public class IabHelper {
	// 플레이 결제의 응답 코드
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// 도우미 자신의 실패 코드
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	/**
	 * getResponseDesc indexes its helper table with -1000 - code for -1001 through -1006, so these
	 * codes must stay consecutive and in this order.
	 */
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * startSetup pairs this action with the package com.android.vending, so only the Play Store's
	 * service can match it.
	 */
	public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	/**
	 * getPurchases returns this key while more owned items remain, and queryPurchases passes it
	 * back until it comes back empty.
	 */
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";
	Context mContext;
	String mSignatureBase64;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so the posted work of queryInventoryAsync and consumeAsync, remote
	 * calls included, runs later on the main thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * launchPurchaseFlow sets this and handleActivityResult reads it. Only one flow is tracked, so
	 * a second launch replaces the first one's request code and listener.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeps the application context, so the helper holds no activity, and the same context
		// binds and unbinds the service.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = enable;
		mDebugTag = tag;
	}

	/**
	 * The listener hears right away with code 3 when no service answers the intent or bindService
	 * refuses. Otherwise it hears from onServiceConnected after the isBillingSupported check.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// The 3 is the billing API version. Any answer other than 0 reaches the
					// listener as a failure.
					response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					// A failed remote call becomes the helper code -1001, so the listener still
					// gets a result.
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				logDebug("billing v3 support: " + response);
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Error checking for billing v3 support."));
			}
		};
		Intent serviceIntent = new Intent(BIND_ACTION).setPackage("com.android.vending");
		// The || short-circuits, so bindService is tried only when some service answers the
		// intent.
		if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that was never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public void dispose() {
		// Skipped when setup never bound or dispose already ran, so a second dispose does not
		// unbind again.
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Passes extraData as the developer payload. The result arrives in the activity's
	 * onActivityResult, which must hand it to handleActivityResult for the listener to hear.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// When the buy is refused, the listener hears at once with the service's code and
				// no purchase, and the pending listener is left unchanged.
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			logDebug("launching buy intent for " + sku + " request code " + requestCode);
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/* 구매 화면의 결과였으면 처리하고 true */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for other requests, or when no flow is pending, so a caller can offer
		// every activity result here.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a second delivery of the same result returns false.
		mPurchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		// A missing RESPONSE_CODE extra reads as 0 (OK), so success then rests on resultCode and
		// the purchase data.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, 0);
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			try {
				// Turns null data into a JSONException, so it lands in the same -1002 branch as
				// JSON that cannot be parsed.
				if (purchaseData == null) throw new JSONException("IAB returned null purchase data");
				purchase = new Purchase(purchaseData, dataSignature);
				// The Purchase is built before this check, so a failed signature still hands the
				// parsed purchase to the listener beside a -1003 result. The listener must check
				// the result first.
				if (verifyPurchase(purchaseData, dataSignature)) {
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} else {
					result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
				}
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		} else if (resultCode == Activity.RESULT_OK) {
			// For example, RESULT_OK with RESPONSE_CODE 7 gives code 7, described as "7:Item
			// Already Owned".
			result = new IabResult(response, "Problem purchasing item.");
		} else if (resultCode == Activity.RESULT_CANCELED) {
			// A cancel maps to -1005 whatever RESPONSE_CODE says.
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		}
		logDebug("purchase result " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Exceptions become results, so the listener always receives inv, holding whatever was
		// added before the failure.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Inventory inv = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(inv);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
		boolean verificationFailed = false;
		String continueToken = null;
		// Pages through owned items, starting with a null token and passing each bundle's token to
		// the next call.
		do {
			Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = ownedItems.getInt(RESPONSE_CODE);
			// A failing page ends the walk, and purchases from earlier pages stay in inv.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The data and signature lists are paired by index.
			for (int i = 0; i < purchaseDataList.size(); ++i) {
				if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
					inv.addPurchase(new Purchase(purchaseDataList.get(i), signatureList.get(i)));
				} else {
					Log.w(mDebugTag, "Purchase signature verification FAILED: " + purchaseDataList.get(i));
					// An unverified purchase is left out of inv, but the walk goes on, so the
					// result is -1003 while inv still holds the verified purchases.
					verificationFailed = true;
				}
			}
			continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));

		if (verificationFailed) {
			return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (querying owned items).");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				int response;
				try {
					// The token comes from the JSON's token field, or from purchaseToken when
					// token is absent.
					response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onConsumeFinished(purchase, new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
						? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku()));
			}
		});
	}

	/* 서명 확인: 키가 올바른 RSA 공개키가 아니거나 서명이 맞지 않으면 false */
	boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is decoded on every call. A key that is not base64, or not an X.509 RSA key,
			// throws here and gives false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(mDebugTag, "Signature not verified: " + e);
			return false;
		}
	}

	static String getResponseDesc(int code) {
		// Indexed by Play code, from 0 (OK) to 8 (Item not owned).
		String[] billing = ("OK/User Canceled/Unknown/Billing Unavailable/Item unavailable/"
				+ "Invalid arguments provided to API/Fatal error during the API action/"
				+ "Item Already Owned/Item not owned").split("/");
		String[] helper = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/"
				+ "-1005:User cancelled/-1006:Unknown purchase response").split("/");
		if (code >= 0 && code < billing.length) return code + ":" + billing[code];
		// For example, -1003 gives index 3, "-1003:Purchase signature verification failed".
		if (code <= IABHELPER_REMOTE_EXCEPTION && code >= IABHELPER_UNKNOWN_PURCHASE_RESPONSE) return helper[-1000 - code];
		// Any other code, such as 9 or -7, gives "9:Unknown" or "-7:Unknown".
		return code + ":Unknown";
	}

	void logDebug(String msg) {
		if (mDebugLog) Log.d(mDebugTag, msg);
	}
}
