/*
 * Parses the purchase JSON once in the constructor: malformed JSON throws JSONException there, and
 * a missing productId or orderId becomes "" through optString.
 */
package sdk.platform.android.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play reports it in INAPP_PURCHASE_DATA.
 */
public class Purchase {
	private final String sku;
	private final String orderId;

	public Purchase(String originalJson) throws JSONException {
		JSONObject json = new JSONObject(originalJson);
		sku = json.optString("productId");
		orderId = json.optString("orderId");
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}
}
