/*
 * Helpers shared by the Robolectric tests and Start. They give the application, set a device id
 * and install a billing service for Play's bind intent. They also start GameLoader, advance the
 * main looper and read log messages by tag.
 */
package com.melverio.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.android.vending.billing.PlayBilling;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The part of the host that Android and an installed Google Play play, for the start and the tests. */
class Host {
	/**
	 * Must equal the action PurchaseOnlineManager.initPurchase binds with.
	 */
	static final String BILLING = "com.android.vending.billing.InAppBillingService.BIND";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void giveDeviceId(String id) {
		// Reading the device id needs READ_PHONE_STATE, so the permission is granted first. A null
		// id models a device that has none.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	static void installPlayBilling(Map<String, String> prices) {
		// Matches initPurchase's intent by action and package, so its connection receives this
		// billing binder. Without it, Robolectric connects with a null binder.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(BILLING).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), new PlayBilling(prices));
	}

	/** Opens the launcher and lets its SDK set-up run. */
	static GameLoader startLoader() {
		GameLoader loader = Robolectric.buildActivity(GameLoader.class).setup().get();
		// One millisecond lets the set-up work the loader posted run.
		idle(1);
		return loader;
	}

	static void idle(long millis) {
		// Advances the main looper's clock by millis and runs every task due by then; 0 runs only
		// what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static List<String> logs(String tag) {
		List<String> lines = new ArrayList<String>();
		// Only the message text, in the order logged during the current test.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}
}
