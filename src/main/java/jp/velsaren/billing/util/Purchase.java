package jp.velsaren.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One verified in-app purchase, read from the billing service's purchase data.
 */
public class Purchase {
	private final String mSku;
	private final String mToken;

	Purchase(String purchaseData) throws JSONException {
		// Throws JSONException when the data is not a JSON object or lacks productId or
		// purchaseToken.
		JSONObject json = new JSONObject(purchaseData);
		mSku = json.getString("productId");
		mToken = json.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}
}
