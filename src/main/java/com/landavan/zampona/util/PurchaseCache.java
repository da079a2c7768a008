/*
 * Keeps purchases in private SharedPreferences as a JSON array of objects holding each purchase's
 * original JSON and its signature. In memory they sit in a map keyed by SKU. The constructor loads
 * the stored array, and each storePurchase rewrites the whole array from the map.
 */
package com.landavan.zampona.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.landavan.zampona.billing.Purchase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseCache {
	
	private static final String PREFS_NAME 			= "P_PCACHE";
	private static final String PREF_CACHE 			= "S_CACHE";
	
	private static final String JSON_FIELD_DATA 	= "Data";
	private static final String JSON_FIELD_SIGNATURE= "Signature";
	
	/**
	 * One entry per SKU: storing a purchase whose SKU is already present replaces the older one.
	 */
	private Map<String, Purchase> items = new HashMap<String, Purchase>();
	
	private Context context;
	
	public PurchaseCache(Context context) {
		this.context = context;
		load();
	}
	
	public void storePurchase(Purchase purchase) {
		items.put(purchase.getSku(), purchase);
		save();
	}
	
	public Collection<Purchase> getPurchases() {
		// HashMap.values() is a live view, so later stores show through it.
		return items.values();
	}
	
	private void save() {
		
		JSONArray array = new JSONArray();
		for (Purchase item : items.values()) {
			try {
				JSONObject jsonItem = new JSONObject();
				// The original JSON and signature are the two inputs load passes to the Purchase
				// constructor to rebuild each purchase.
				jsonItem.put(JSON_FIELD_DATA, item.getOriginalJson());
				jsonItem.put(JSON_FIELD_SIGNATURE, item.getSignature());
				array.put(jsonItem);
			}
			catch (JSONException e) {
				// An item that fails is reported and skipped, and the other items are still
				// written.
				new Analytics(context).trackException("Save Purchase Item", e);
			}
		}
	
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = prefs.edit();
	    
	    editor.putString(PREF_CACHE, array.toString());
	    // commit writes synchronously before returning.
	    editor.commit();
	}
	
	private void load() {
		String data = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.getString(PREF_CACHE, null);
		
		if (data != null) {
			try {
				JSONArray purchaseItems = new JSONArray(data);
				for (int i = 0; i < purchaseItems.length(); i++) {
					JSONObject purchaseInfo = purchaseItems.getJSONObject(i);
					Purchase purchase = new Purchase(
							purchaseInfo.getString(JSON_FIELD_DATA),
							purchaseInfo.getString(JSON_FIELD_SIGNATURE));
					
					items.put(purchase.getSku(), purchase);
				}
			}
			catch (JSONException e) {
				// One bad entry ends the loop, so entries after it are not loaded, while the ones
				// already read stay in the map.
				new Analytics(context).trackException("Load Purchase Cache", e);
			}
		}
	}
}
