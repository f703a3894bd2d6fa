// Stand-in for Google Play's billing service: supports billing, answers unpaid and knows only the
// prices (product id to price text) that its creator hands it.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBilling extends IInAppBillingService.Stub {
	private final Map<String, String> prices;

	public PlayBilling(Map<String, String> prices) {
		this.prices = prices;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return 0;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (prices.containsKey(sku)) {
					details.add(new JSONObject().put("productId", sku).put("price", prices.get(sku)).toString());
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle answer = new Bundle();
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}
}
