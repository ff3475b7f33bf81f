/*
 * Wraps an IabHelper billing session for the game. InitIap reads the public key from app metadata,
 * starts setup and, once setup succeeds, queries inventory; buy launches a purchase flow and
 * restore queries inventory again. Results go back to the game through
 * VectorNative.invokeGameInMainLooper: code 0 with a SKU for a completed purchase, 1 with a
 * message for an error, and 2 with a SKU for each owned purchase that inventory finds. SKUs in
 * unconsumeList stay owned, while other SKUs are consumed and only then reported with code 0.
 * mHelper is null until setup succeeds and again after onDestroy, so the entry points and
 * callbacks check it first.
 */
package com.vector.iap;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.vector.VectorNative;
import com.vector.plugin.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomIapHelper
{
	
	private static final String TAG = "iapHelper";

	/**
	 * Set by each inventory callback and cleared when getSkuDetail starts a query. getSkuDetail
	 * therefore refuses to start a query while its own query is pending, and also before the first
	 * inventory query after setup has ended.
	 */
	private boolean alreadyFinishInventory = false;

	IabHelper mHelper = null;
	
	/**
	 * Replaces the whole list. A null list makes every SKU consumable, because each check below
	 * tests for null before searching.
	 */
	public void SetUnconsumeList(String[] list){
		unconsumeList=list;
	}
	
	// SKUs that are never consumed after purchase
	String[] unconsumeList=null;
	
	/**
	 * SKU of the last buy call. The purchase callback reads it on a failed result instead of the
	 * Purchase argument.
	 */
	String cacheBuySku="";
	
	/**
	 * Handles inventory after setup and on restore. A failed query sends code 1; otherwise each
	 * owned purchase is reported, and each consumable one is consumed.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			alreadyFinishInventory = true;
			if (mHelper == null || result.isFailure()) {
				VectorNative.invokeGameInMainLooper(1, "unknown error");
				return;
			}
			// Each owned SKU is first reported with code 2. Consumed ones are reported again with
			// code 0 when consumeAsync succeeds.
			for(Purchase p:inv.getAllPurchases()){
				VectorNative.invokeGameInMainLooper(2, p.getSku());

				if(unconsumeList!=null && CommonSearch(unconsumeList,p.getSku()) == true){
					continue;
				}
				// flagEndAsync clears the helper's in-progress flag so that consumeAsync can start
				// from inside this callback. With several consumable purchases, the flag is
				// cleared again before each consume.
				mHelper.flagEndAsync();
				mHelper.consumeAsync(p, mConsumeFinishedListener);
			}
		}
	};

	/**
	 * Receives the detail query started by getSkuDetail and puts each requested id's raw JSON into
	 * inf. Any exception other than JSONException ends the loop at that id.
	 */
	IabHelper.QueryInventoryFinishedListener mQuerySKUListerner = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// Reset first, so getSkuDetail can start another query even when this one failed.
			alreadyFinishInventory = true;
			if (mHelper == null || result.isFailure()) {
				return;
			}
			JSONObject inf = new JSONObject();
			for (String p : Lids) {
				try {
					SkuDetails skuDetail = inv.getSkuDetails(p);
					inf.put(p, skuDetail.mJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				catch(Exception e){
					e.printStackTrace();
					return;
				}
			}
		}
	};
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			Log.d(TAG, result.getMessage());
			if (mHelper == null || result.isFailure()) {
				
				// response 7: item already owned, reported as bought for non-consumed SKUs
				if (result.mResponse == 7
						&& (unconsumeList != null)
						&&CommonSearch(unconsumeList, cacheBuySku)
						&& mHelper != null) {
					// Copied into a final local so the nested callback checks the SKU from this
					// attempt, even if a later buy changes cacheBuySku.
					final String ownedSku = cacheBuySku;
					mHelper.flagEndAsync();
					// Confirms through a fresh inventory query that the SKU is owned before
					// reporting it as bought. A failed query, or a SKU that is absent, sends code
					// 1 instead.
					mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						public void onQueryInventoryFinished(IabResult invResult, Inventory inv) {
							if (mHelper != null && invResult.isSuccess() && inv != null) {
								for (Purchase p : inv.getAllPurchases()) {
									if (ownedSku.equals(p.getSku())) {
										VectorNative.invokeGameInMainLooper(0, ownedSku);
										return;
									}
								}
							}
							VectorNative.invokeGameInMainLooper(1, "purchase error");
						}
					});
				} else {
					VectorNative.invokeGameInMainLooper(1, "purchase error");
				}
			} else {
				
				// Non-consumed SKUs are reported at once. Consumable ones are reported only when
				// consumeAsync succeeds.
				if ((unconsumeList != null) && CommonSearch(unconsumeList, info.getSku())) {
					VectorNative.invokeGameInMainLooper(0, info.getSku());
				}
				else{
					mHelper.flagEndAsync();
					mHelper.consumeAsync(info, mConsumeFinishedListener);
				}
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase info, IabResult result) {
			// A consume that failed leaves the purchase owned: the next inventory query reports it
			// and consumes it again.
			if (result.isFailure()) {
				VectorNative.invokeGameInMainLooper(1, "purchase error");
				return;
			}
			VectorNative.invokeGameInMainLooper(0, info.getSku());
		}
	};

	/**
	 * Returns true once setup has started, not when it has succeeded. An empty key returns false
	 * and creates no helper. If setup fails, the callback clears mHelper, and later buy and
	 * restore calls then do nothing.
	 */
	public boolean InitIap(final Activity activity) {

		String base64EncodedPublicKey = "";
		boolean ret = false;
		
		try {
			base64EncodedPublicKey = Utility.readAppMetaValue(activity,"com.google.app.base64EncodedPublicKey" );
			
			if (TextUtils.isEmpty(base64EncodedPublicKey) == false) {
				mHelper = new IabHelper(activity, base64EncodedPublicKey);
				mHelper.enableDebugLogging(true);

				// Initialize the In-app Billing v3 handler
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

					@Override
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							mHelper = null;
						}

						if (mHelper != null) {
							mHelper.queryInventoryAsync(mGotInventoryListener);
						}
					}
				});
				ret = true;
			}
		} 
		catch (Exception e) {
			mHelper = null;
			Log.d(TAG, "miss goog_public_key");
		}
		return ret;
	}

	public void onDestroy() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (mHelper != null)
			mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing when billing is not set up, so the game then gets no callback at all. 10001 is
	 * the request code given to the purchase activity.
	 */
	public void buy(Activity activity, String prodId) {
		
		String buy_playload = "";
		if (mHelper != null) {
			cacheBuySku=prodId;
			mHelper.flagEndAsync();
			mHelper.launchPurchaseFlow(activity, prodId, 10001, mPurchaseFinishedListener, buy_playload);
		}
	}

	public void restore() {
		if (mHelper != null) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
		}
	}

	List<String> Lids;

	/**
	 * Returns false without querying when there is no helper or the inventory flag is clear.
	 * Otherwise it copies ids into Lids, which the detail listener iterates, and starts the query;
	 * results arrive only in mQuerySKUListerner.
	 */
	public boolean getSkuDetail(String[] ids) {
		boolean ret = true;
		if (mHelper == null || this.alreadyFinishInventory == false) {
			ret = false;
		} else {
			Lids = new ArrayList<String>();
			for (String s : ids) {
				Lids.add(s);
			}
			this.alreadyFinishInventory = false;
			mHelper.queryInventoryAsync(true, Lids, mQuerySKUListerner);
		}

		return ret;
	}

	/**
	 * Linear search using String.equals, so matching is exact and case-sensitive. An empty array
	 * returns false.
	 */
	boolean CommonSearch(String[] p,String q){
		
		boolean result=false;
		for(String s:p){
			
			if(s.equals(q)){
				
				result=true;
				break;
			}
		}
		return result;
	}
}
