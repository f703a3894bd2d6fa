/*
 * Holds one shared instance. init must run before the other calls: it stores the activity, the
 * callback, the request code and the string ids of the not-supported dialog. initPurchase binds
 * Play's billing service. Once the service connects, queryPrices asks for every key in
 * SdkClientImpl._priceMap and passes the prices to the callback. handleActivityResult turns
 * purchase results into callback calls, and dispose unbinds the service.
 */
package sdk.platform.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.platform.SdkClientImpl;

/**
 * Binds Google Play's in-app billing service, loads the product prices and takes purchase results.
 */
public class PurchaseOnlineManager {
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final PurchaseOnlineManager instance = new PurchaseOnlineManager();

	private int requestCode;
	private Activity activity;
	private PurchaseOnlineCallback callback;
	/**
	 * String resource ids of the not-supported dialog; helpUrlId's text is the address the Learn
	 * more button opens.
	 */
	private int helpUrlId, titleId, messageId, learnMoreId;
	private IInAppBillingService service;
	/**
	 * Set only when bindService returned true, so dispose unbinds only a binding that was made.
	 */
	private ServiceConnection connection;

	public static PurchaseOnlineManager getInstance() {
		return instance;
	}

	/**
	 * base64PublicKey is null: purchases are not checked on the device.
	 */
	public void init(String base64PublicKey, int requestCode, Activity activity, PurchaseOnlineCallback callback,
			int helpUrlId, int titleId, int messageId, int learnMoreId) {
		this.requestCode = requestCode;
		this.activity = activity;
		this.callback = callback;
		this.helpUrlId = helpUrlId;
		this.titleId = titleId;
		this.messageId = messageId;
		this.learnMoreId = learnMoreId;
	}

	public void initPurchase() {
		ServiceConnection serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A null binder leaves service null, so queryPrices shows the not-supported
				// dialog.
				service = IInAppBillingService.Stub.asInterface(binder);
				queryPrices();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		// Android 5 and later reject implicit service intents, so the package is set and the bind
		// goes only to Play's own service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			connection = serviceConnection;
		} else {
			// No matching service: the dialog shows at once, connection stays null and the
			// callback hears nothing.
			showBillingNotSupported();
		}
	}

	private void queryPrices() {
		String packageName = activity.getPackageName();
		try {
			// 0 is the billing API's OK response. Any other code, or no service, shows the dialog
			// and returns without any callback.
			if (service == null || service.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP) != 0) {
				showBillingNotSupported();
				return;
			}
			callback.queryInventoryStarted();
			Bundle skus = new Bundle();
			// Only the keys of _priceMap are sent as SKUs; its integer values stay local.
			skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(SdkClientImpl._priceMap.keySet()));
			Bundle details = service.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, skus);
			HashMap<String, String> prices = new HashMap<String, String>();
			// Each entry is a JSON string. A missing productId or price, or a missing
			// DETAILS_LIST, throws into the catch below, so no prices are delivered and failure is
			// reported.
			for (String detail : details.getStringArrayList("DETAILS_LIST")) {
				JSONObject json = new JSONObject(detail);
				prices.put(json.getString("productId"), json.getString("price"));
			}
			// Prices arrive before the success report, so the callback already holds them when
			// queryInventoryFinished(true) comes.
			callback.onProductItemPriceLoaded(prices);
			callback.queryInventoryFinished(true);
		} catch (Exception e) {
			e.printStackTrace();
			callback.queryInventoryFinished(false);
		}
	}

	private void showBillingNotSupported() {
		new AlertDialog.Builder(activity)
				.setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(learnMoreId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(helpUrlId))));
					}
				})
				.show();
	}

	/**
	 * Takes the result of a purchase this manager asked for; returns false for other request codes.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false tells the caller the result was not this manager's, so it can be passed
		// on.
		if (requestCode != this.requestCode) {
			return false;
		}
		// A missing RESPONSE_CODE counts as 0. Cancelled, failed or data-less results run no
		// callback but still return true, as consumed.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				// Parsing first means purchase data that is not valid JSON reaches no callback at
				// all.
				Purchase purchase = new Purchase(purchaseData);
				callback.buyItemFinished(purchaseData, signature);
				callback.logPurchase(purchase.getSku(), purchase.getOrderId());
				callback.sendPurchaseTracker(purchase);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * A second call finds connection null and only clears service. Unbinding uses the activity
	 * stored by init.
	 */
	public void dispose() {
		if (connection != null) {
			activity.unbindService(connection);
			connection = null;
		}
		service = null;
	}
}
