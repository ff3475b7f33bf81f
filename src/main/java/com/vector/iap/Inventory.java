/*
 * Only IabHelper fills it, from inside the package. LinkedHashMap keeps the store's order, and
 * getAllPurchases returns a new list, so changing that list leaves the inventory untouched.
 */
package com.vector.iap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases whose signatures verified, and the details
 * of the products that were asked for, both by SKU.
 */
public class Inventory {
	Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();
	Map<String, SkuDetails> mSkuDetails = new LinkedHashMap<String, SkuDetails>();

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases.values());
	}

	/** Null when the product was not asked for or the store does not know it. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}
}
