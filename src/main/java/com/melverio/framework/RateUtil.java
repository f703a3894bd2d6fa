/*
 * Counts starts of the app in the private "rate" preferences and, on one particular start, shows a
 * dialog whose Rate button opens the store page for this app's package. Nothing is kept about
 * which button was pressed.
 */
package com.melverio.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts game starts; on the fifth, asks once to rate the game.
 */
public class RateUtil {
	private static final int STARTS_BEFORE_ASKING = 5;

	public static void init(final Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("rate", Context.MODE_PRIVATE);
		// The new count is stored before the check, so the call that shows the dialog also
		// advances it: starting from 0, the fifth call stores 5.
		int starts = prefs.getInt("starts", 0) + 1;
		prefs.edit().putInt("starts", starts).apply();
		// The test is equality, not at-least, so the sixth and later starts (6, 7, ...) never ask
		// again, even after Later.
		if (starts != STARTS_BEFORE_ASKING) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("Rate the game")
				.setMessage("Enjoying the game? Please take a moment to rate it.")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNegativeButton("Later", null)
				.show();
	}
}
