package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play's billing service (not available here). It answers unpaid: billing is
 * supported, a buy request comes back cancelled by the user, and nothing is owned unless a test
 * marks it with own(), and then with no valid signature. Nothing in the main code registers it:
 * the example and the tests hand it to bindService.
 */
public class BillingServiceStandIn extends IInAppBillingService.Stub {
	/** Owned skus and their purchase tokens. */
	private final Map<String, String> mOwned = new LinkedHashMap<String, String>();

	/** For a test's own call only: marks the sku owned. */
	public synchronized void own(String sku) {
		mOwned.put(sku, UUID.randomUUID().toString());
	}

	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 1); // the user cancelled
		return bundle;
	}

	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (Map.Entry<String, String> owned : mOwned.entrySet()) {
			Map<String, String> purchase = new HashMap<String, String>();
			purchase.put("packageName", packageName);
			purchase.put("productId", owned.getKey());
			purchase.put("purchaseToken", owned.getValue());
			skus.add(owned.getKey());
			data.add(new JSONObject(purchase).toString());
			// Signature left empty, unlike Google Play, which signs each purchase data string;
			// IabHelper refuses these with -1003.
			signatures.add("");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.values().remove(purchaseToken) ? 0 : 8; // 8: not owned
	}
}
