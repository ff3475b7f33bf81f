/*
 * Keeps owned purchases in insertion order, keyed by the JSON's productId, so paying again for one
 * product replaces its entry. getSkuDetails always answers an empty list whatever SKUs are asked.
 * getPurchases ignores the type and the continuation token, returns every owned purchase at once
 * and sets no continuation token.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service. It answers unpaid: it owns nothing and sells no
 * products. Only a test's own call to {@link #pay} puts a purchase into it; nothing registers it
 * for the bind but a test.
 */
public class StandInStore extends IInAppBillingService.Stub {
    private final Context context;
    /** Owned purchases by SKU: purchase JSON and its signature, as the store signed them. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();

    public StandInStore(Context context) {
        this.context = context;
    }

    /**
     * Records a paid purchase as owned and gives the data that the store's purchase screen
     * returns for it.
     */
    public Intent pay(String purchaseJson, String signature) {
        owned.put(field(purchaseJson, "productId"), new String[] {purchaseJson, signature});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseJson)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<>());
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (owned.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", 7);
            return answer;
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            skus.add(purchase.getKey());
            data.add(purchase.getValue()[0]);
            signatures.add(purchase.getValue()[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    /** 0 when a purchase with this token was owned and is now gone; 8 (not owned) otherwise. */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = owned.values().iterator(); it.hasNext();) {
            if (field(it.next()[0], "purchaseToken").equals(purchaseToken)) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }

    private static String field(String json, String name) {
        try {
            return new JSONObject(json).getString(name);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
