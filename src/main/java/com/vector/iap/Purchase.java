/*
 * Built from JSON whose signature has already verified; a missing productId throws, and a missing
 * purchaseToken becomes an empty string.
 */
package com.vector.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it, read from the store's purchase JSON.
 */
public class Purchase {
	String mSku;
	String mToken;

	Purchase(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}
}
