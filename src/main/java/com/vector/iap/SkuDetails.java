/*
 * The constructor throws JSONException when productId is absent; mSku is the key Inventory stores
 * it under.
 */
package com.vector.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store gives them; mJson is the store's JSON unchanged.
 */
public class SkuDetails {
	String mJson;
	String mSku;

	SkuDetails(String json) throws JSONException {
		mJson = json;
		mSku = new JSONObject(json).getString("productId");
	}
}
