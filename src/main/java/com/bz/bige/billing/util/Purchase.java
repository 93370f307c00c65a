/*
 * Parses one purchase JSON from the store into its fields, keeping the JSON and signature exactly
 * as given so they can be verified or passed on.
 */
package com.bz.bige.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 구매 한 건: 스토어가 준 구매 JSON 과 그 서명.
 */
public class Purchase {
	String mSku;
	long mPurchaseTime;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		// A missing field gives an empty string or 0, not null or an error, so Inventory can key a
		// purchase by "".
		mSku = o.optString("productId");
		mPurchaseTime = o.optLong("purchaseTime");
		mDeveloperPayload = o.optString("developerPayload");
		// When both fields are missing, the token is empty.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getSku() { return mSku; }
	public long getPurchaseTime() { return mPurchaseTime; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
