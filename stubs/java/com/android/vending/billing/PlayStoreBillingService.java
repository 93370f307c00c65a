/*
 * Stand-in for the Play Store's billing service (a billing service, not had here). It answers
 * unpaid: billing is supported, nothing is owned, and the buy screen's result is the purchase not
 * made. Only a test's own call (own, makeNextPurchase) gives it an owned item or a made purchase;
 * it cannot sign them with the developer's key, so their signature is the one the test gives.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
	private final Context mContext;
	private final ArrayList<String> mOwned = new ArrayList<String>();
	private final ArrayList<String> mOwnedSignatures = new ArrayList<String>();
	private String mNextPurchaseSignature = null;
	private String mBuyResult = null;
	private String mBuyResultSignature = null;

	public PlayStoreBillingService(Context context) {
		mContext = context;
	}

	/* a test's own call: the player owns sku */
	public void own(String sku, String signature) {
		mOwned.add(purchaseJson(sku, ""));
		mOwnedSignatures.add(signature);
	}

	/* a test's own call: the next buy is made, its data carrying this signature */
	public void makeNextPurchase(String signature) {
		mNextPurchaseSignature = signature;
	}

	public boolean owns(String sku) {
		for (String json : mOwned) if (json.contains("\"productId\":\"" + sku + "\"")) return true;
		return false;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle owned = new Bundle();
		owned.putInt("RESPONSE_CODE", 0);
		owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwned));
		owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mOwnedSignatures));
		return owned;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		mBuyResult = mNextPurchaseSignature == null ? null : purchaseJson(sku, developerPayload);
		mBuyResultSignature = mNextPurchaseSignature;
		mNextPurchaseSignature = null;
		if (mBuyResult != null) {
			mOwned.add(mBuyResult);
			mOwnedSignatures.add(mBuyResultSignature);
		}
		Intent buyScreen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
				.putExtra("sku", sku);
		Bundle buy = new Bundle();
		buy.putInt("RESPONSE_CODE", 0);
		buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buyScreen, PendingIntent.FLAG_IMMUTABLE));
		return buy;
	}

	/* what the buy screen hands back to the activity that started it */
	public int buyResultCode() {
		return mBuyResult == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
	}

	public Intent buyResultData() {
		Intent data = new Intent().putExtra("RESPONSE_CODE", mBuyResult == null ? 1 : 0);
		if (mBuyResult != null) {
			data.putExtra("INAPP_PURCHASE_DATA", mBuyResult).putExtra("INAPP_DATA_SIGNATURE", mBuyResultSignature);
		}
		return data;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (int i = 0; i < mOwned.size(); i++) {
			if (mOwned.get(i).contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
				mOwned.remove(i);
				mOwnedSignatures.remove(i);
				return 0;
			}
		}
		return 8;
	}

	private String purchaseJson(String sku, String developerPayload) {
		try {
			long now = System.currentTimeMillis();
			return new JSONObject().put("orderId", "GPA." + now).put("packageName", mContext.getPackageName())
					.put("productId", sku).put("purchaseTime", now).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", sku + "." + now).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
