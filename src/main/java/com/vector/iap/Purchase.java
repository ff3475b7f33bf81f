package com.vector.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON and the store's signature of that JSON.
 */
public class Purchase {
	String mJson;
	String mSignature;
	String mSku;
	String mToken;

	Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		mJson = json;
		mSignature = signature;
		mSku = o.getString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}
}
