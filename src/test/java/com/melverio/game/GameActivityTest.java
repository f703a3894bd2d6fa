/*
 * Robolectric tests of GameActivity, opened as the app opens it: through GameLoader, whose SDK
 * set-up starts the activity. Host supplies the device id, the billing service and looper time. It
 * also gives the per-tag log lines that most assertions read. Log lines pile up within a test, so
 * every openGame adds its own nativeSetUUID line to the "engine" tag. The install-referrer test
 * reports to a local StatsServer, and the billing tests read System.out through captureOut.
 */
package com.melverio.game;

import static com.melverio.game.Host.app;
import static com.melverio.game.Host.idle;
import static com.melverio.game.Host.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.melverio.game.allstar.enfs.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import sdk.platform.SdkClientImpl;
import sdk.platform.android.billing.PurchaseOnlineManager;
import stats.StatsServer;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	/**
	 * The flags expected on the engine view to hide the status and navigation bars. Sticky
	 * immersive lets a swipe show the bars for a while.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

	/** Opens the game as the program does: the loader first. */
	private static ActivityController<GameActivity> openGame() {
		// Host.startLoader runs the loader and its SDK set-up. The intent it started then builds
		// and fully sets up GameActivity, so getIntent matches a real start.
		return Robolectric.buildActivity(GameActivity.class, shadowOf(Host.startLoader()).getNextStartedActivity()).setup();
	}

	private static View engineView(Activity activity) {
		// The engine view is expected to be the first child of the content frame.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void setUpShowsEngineViewKeepsScreenOnAndHidesBars() {
		GameActivity game = openGame().get();
		assertTrue(engineView(game) instanceof Cocos2dxGLSurfaceView);
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(AudioManager.STREAM_MUSIC, game.getVolumeControlStream());
		assertEquals(IMMERSIVE, engineView(game).getSystemUiVisibility());
	}

	@Test
	public void uuidIsImeiElseAndroidIdElseDefault() {
		// Four opens, one nativeSetUUID each: the default id, an empty ANDROID_ID falling back to
		// the default, a set ANDROID_ID prefixed aid-, then a device id prefixed imei-. The device
		// id wins even though ANDROID_ID is still set.
		openGame();
		Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
		openGame();
		Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		openGame();
		Host.giveDeviceId("358240051111110");
		openGame();
		assertEquals(Arrays.asList("nativeSetUUID [android-default]", "nativeSetUUID [android-default]",
				"nativeSetUUID aid-a1b2", "nativeSetUUID imei-358240051111110"), logs("engine"));
	}

	@Test
	public void onApi19ShownBarsAreHiddenOnceASecondAfterTheLastChange() {
		// The visibility-change behaviour is tested at API level 19, set through reflection on
		// Build.VERSION.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
		View view = engineView(openGame().get());
		view.setSystemUiVisibility(0);
		view.dispatchSystemUiVisibilityChanged(0);
		idle(500);
		// Two changes 500 ms apart put the hide 1000 ms after the last one, at 1500 ms, so the
		// bars still show at 1499 ms. A timer kept from the first change would have fired at 1000
		// ms.
		view.dispatchSystemUiVisibilityChanged(0);
		idle(999);
		assertEquals(0, view.getSystemUiVisibility());
		idle(1);
		assertEquals(IMMERSIVE, view.getSystemUiVisibility());
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
	}

	@Test
	public void focusReachesEngineHidesBarsLaterAndResumeRepeatsIt() {
		ActivityController<GameActivity> controller = openGame();
		View view = engineView(controller.get());
		view.setSystemUiVisibility(0);
		// Gaining focus does not hide the bars at once; they are hidden 500 ms later.
		controller.windowFocusChanged(true);
		assertEquals(0, view.getSystemUiVisibility());
		idle(500);
		assertEquals(IMMERSIVE, view.getSystemUiVisibility());
		// The first resume, with focus still held, sends focus true again. After focus is lost,
		// the second resume sends nothing. Counting the opening nativeSetUUID, that gives four
		// engine lines.
		controller.pause().resume().windowFocusChanged(false).pause().resume();
		assertEquals(Arrays.asList("nativeSetUUID [android-default]", "nativeOnWindowFocusChanged true",
				"nativeOnWindowFocusChanged true", "nativeOnWindowFocusChanged false"), logs("engine"));
		assertTrue(logs("FeaturedHelper").get(2).endsWith(" " + com.game.featured.R.drawable.self));
	}

	@Test
	public void lifecycleReachesFacebookAndGooglePlusAndDestroyUnbindsBilling() {
		// The regex requires the Facebook calls in lifecycle order. destroy must unbind exactly
		// one service connection, the billing one.
		openGame().pause().saveInstanceState(new Bundle()).stop().destroy();
		assertTrue(logs("FacebookHelper").toString().matches(".*onPause, onSaveInstanceState .*, onStop, onDestroy.*"));
		assertTrue(logs("GooglePlusHelper").contains("onStop"));
		assertEquals(1, shadowOf(app()).getUnboundServiceConnections().size());
	}

	@Test
	public void shareFromEngineThreadReachesFacebookOnUiThread() throws Exception {
		openGame();
		// The share call comes from a non-UI thread. idle(0) then runs what the call posted to the
		// main looper, and only after that is the Facebook line checked.
		Thread engine = new Thread(new Runnable() {
			public void run() {
				GameActivity.sendAppLinkToFacebook("Title", "Caption", "Description", "http://u", "/img.png");
			}
		});
		engine.start();
		engine.join();
		idle(0);
		assertTrue(logs("FacebookHelper").contains("postShareDialogWithLogin Title Caption Description http://u /img.png"));
	}

	@Test
	public void googlePlusCallbacksReachHelperAndItsErrorsAreCaught() {
		GameActivity game = openGame().get();
		// The call with a null ConnectionResult must not throw and adds no line, so the list ends
		// with onAccessRevoked. The init line comes from the activity's setup passing itself.
		game.onConnected(null);
		game.onDisconnected();
		game.onConnectionFailed(new ConnectionResult(4));
		game.onAccessRevoked(new ConnectionResult(7));
		game.onConnectionFailed(null);
		assertEquals(Arrays.asList("init " + game, "onConnected null", "onDisconnected", "onConnectionFailed 4",
				"onAccessRevoked 7"), logs("GooglePlusHelper"));
	}

	@Test
	public void rateDialogOnFifthStartOnlyOpensStorePage() {
		// Each openGame counts one start, so six opens pass the fifth once. The loop below also
		// asserts that at most one shown dialog has the rate title.
		for (int start = 1; start <= 6; start++) {
			openGame();
		}
		AlertDialog rate = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if ("Rate the game".equals(shadowOf(dialog).getTitle())) {
				assertTrue(rate == null);
				rate = (AlertDialog) dialog;
			}
		}
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// The store intent must name this app's own package.
		assertEquals("market://details?id=com.melverio.game.allstar.enfs", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutBillingServiceNotSupportedDialogOpensHelp() {
		for (int attempt = 0; attempt < 2; attempt++) {
			// First Robolectric's null binder, then a failed bind.
			GameActivity game = openGame().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(game.getString(R.string.billing_not_supported_title), shadowOf(dialog).getTitle());
			assertEquals(game.getString(R.string.billing_not_supported_message), shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
			assertEquals(game.getString(R.string.help_url), shadowOf(game).getNextStartedActivity().getDataString());
			// An unbindable action makes the next bindService return false. The second pass
			// therefore covers the path that shows the dialog with no connection at all.
			shadowOf(app()).declareActionUnbindable(Host.BILLING);
		}
	}

	@Test
	public void billingLoadsPricesOfTheGameProducts() {
		// Keys of _priceMap decide which SKUs are queried. The installed billing answers only for
		// SKUs it was given prices for.
		SdkClientImpl._priceMap.put("gem_pack", 1);
		Host.installPlayBilling(Collections.singletonMap("gem_pack", "$0.99"));
		ByteArrayOutputStream out = captureOut();
		// _idPriceMap holds what onProductItemPriceLoaded received.
		assertEquals(Collections.singletonMap("gem_pack", "$0.99"), openGame().get()._idPriceMap);
		// (?s) lets .* span the newlines of the captured output. The started line must come before
		// "finished: true".
		assertTrue(out.toString().matches("(?s).*queryInventoryStarted.*queryInventoryFinished: true.*"));
	}

	@Test
	public void purchaseResultReachesEngineLogAndTracker() throws Exception {
		// The integer 3 becomes revenue=3.0 and price=3.0 in the tracker hits. "unknown" has no
		// entry, so its item price is 0.0.
		SdkClientImpl._priceMap.put("gem_pack", 3);
		GameActivity game = openGame().get();
		ByteArrayOutputStream out = captureOut();
		// 10002 passes the request-code check, since these results reach the engine. The cancelled
		// result runs no callback, so the engine gets two buy results after nativeSetUUID.
		game.onActivityResult(10002, Activity.RESULT_OK, purchase("gem_pack"));
		game.onActivityResult(10002, Activity.RESULT_OK, purchase("unknown"));
		game.onActivityResult(10002, Activity.RESULT_CANCELED, purchase("gem_pack"));
		List<String> engine = logs("engine");
		assertEquals(3, engine.size());
		// Each engine buy line is a code, then JSON with code, signature and the original purchase
		// JSON.
		JSONObject result = new JSONObject(engine.get(1).substring("nativeOnBuyResult 11001 ".length()));
		assertEquals("SUCCESS", result.getString("code"));
		assertEquals("sig-gem_pack", result.getString("signature"));
		assertEquals("gem_pack", new JSONObject(result.getString("originalJson")).getString("productId"));
		assertTrue(out.toString().contains("logPurchase: gem_pack, GPA.gem_pack"));
		List<String> hits = logs("Tracker");
		// Two hits, transaction then item, for each of the two accepted purchases.
		assertEquals(4, hits.size());
		assertTrue(hits.get(0).contains("type=transaction") && hits.get(0).contains("revenue=3.0"));
		assertTrue(hits.get(1).contains("type=item") && hits.get(1).contains("price=3.0"));
		assertTrue(hits.get(3).contains("price=0.0"));
		// Request code 1 is not the manager's, so it returns false without touching the result.
		assertFalse(PurchaseOnlineManager.getInstance().handleActivityResult(1, Activity.RESULT_OK, purchase("gem_pack")));
	}

	private static Intent purchase(String sku) throws Exception {
		// A successful Play result. The signature and orderId derive from the SKU, so assertions
		// can tie them back to it.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "sig-" + sku).putExtra("INAPP_PURCHASE_DATA",
				new JSONObject().put("orderId", "GPA." + sku).put("productId", sku).toString());
	}

	private static ByteArrayOutputStream captureOut() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An autoflushing stream replaces System.out, so the callback's printed lines can be
		// matched.
		System.setOut(new PrintStream(out, true));
		return out;
	}

	@Test
	public void installReferrerIsKeptAndReported() throws Exception {
		// The finally block stops the server even when an assertion fails.
		StatsServer server = new StatsServer();
		try {
			Host.giveDeviceId("358240051111110");
			openGame();
			// A broadcast without the referrer extra returns early, so these two broadcasts yield
			// one request.
			app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
			app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=google play&utm_medium=organic"));
			idle(0);
			// The report arrives asynchronously. This polls up to 100 times at 100 ms, about ten
			// seconds.
			for (int wait = 0; wait < 100 && server.requests.isEmpty(); wait++) {
				Thread.sleep(100);
			}
			// The adid is URL-encoded as the report encodes it. The space in "google play" appears
			// as +.
			String adid = "&adid=" + URLEncoder.encode(AdvertisingIdClient.getAdvertisingIdInfo(app()).getId(), "UTF-8");
			assertEquals(Collections.singletonList("/SGweb2/entry/statWenPing.php?utmsrc=google+play&imei=358240051111110" + adid), server.requests);
			assertEquals("google play", GameActivity.getInstallReferrerSource());
			// a device without telephony has no device id; the report still goes
			Host.giveDeviceId(null);
			app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
			idle(0);
			for (int wait = 0; wait < 100 && server.requests.size() < 2; wait++) {
				Thread.sleep(100);
			}
			// With no device id, the imei parameter is empty but the request is still made.
			assertEquals("/SGweb2/entry/statWenPing.php?utmsrc=ads&imei=" + adid, server.requests.get(1));
		} finally {
			server.stop();
		}
	}
}
