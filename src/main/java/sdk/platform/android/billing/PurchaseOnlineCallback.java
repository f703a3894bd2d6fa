/*
 * Receives what PurchaseOnlineManager reports: the start, prices and end of the price query, and
 * for a purchase, result, log and tracker in that order.
 */
package sdk.platform.android.billing;

import java.util.HashMap;

public interface PurchaseOnlineCallback {
	void buyItemFinished(String originalJson, String signature);

	void queryInventoryStarted();

	void queryInventoryFinished(boolean isSuccess);

	void logPurchase(String itemId, String orderId);

	void sendPurchaseTracker(Purchase purchase);

	void onProductItemPriceLoaded(HashMap<String, String> idPriceMap);
}
