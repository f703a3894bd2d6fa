/*
 * Walks the app's start chain under Robolectric. Starting from the launch intent, it builds each
 * activity and lets two seconds of main-looper time pass. It then prints the latest dialog's
 * title, if any, and follows the activity that was started. The walk ends when an activity starts
 * nothing. A device id, a billing service with no prices and a StatsServer are set up first, and
 * the engine log lines are printed at the end.
 */
package com.melverio.game;

import static com.melverio.game.Host.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stats.StatsServer;

/**
 * Starts the program under Robolectric, doing the host's part: mvn test -Dtest=Start. The test
 * command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Host.giveDeviceId("358240051111110");
		Host.installPlayBilling(new HashMap<String, String>());
		StatsServer server = new StatsServer();
		Intent next = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		while (next != null) {
			// The class is loaded by the name in the intent, so any activity in the chain can be
			// built.
			Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("opened " + activity.getClass().getName());
			Host.idle(2000);
			// The latest dialog is tracked across the whole run, so it may belong to an earlier
			// activity.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null) {
				System.out.println("dialog: " + shadowOf(dialog).getTitle());
			}
			// Null once an activity has started nothing, which ends the loop.
			next = shadowOf(activity).getNextStartedActivity();
		}
		for (String line : Host.logs("engine")) {
			System.out.println("engine: " + line);
		}
		server.stop();
	}
}
