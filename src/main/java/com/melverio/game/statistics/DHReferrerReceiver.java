/*
 * Receives the install-referrer broadcast and stores its utm_source in private preferences. It
 * then passes the source to InstallChecker for reporting. getInstallReferrerSource reads the
 * stored value back and gives "" until a referrer has arrived.
 */
package com.melverio.game.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melverio.game.InstallChecker;

/**
 * Keeps the utm_source of Google Play's install referrer and reports it.
 */
public class DHReferrerReceiver extends BroadcastReceiver {
	private static final String PREFS = "install_referrer";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null) {
			return;
		}
		// The "?" prefix lets Uri parse the bare referrer as a query, so
		// "utm_source=ads&utm_medium=x" yields "ads".
		String source = Uri.parse("?" + referrer).getQueryParameter("utm_source");
		if (source == null) {
			// A referrer with no utm_source is still stored and reported, as "".
			source = "";
		}
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("utm_source", source).apply();
		InstallChecker.getInstance().getAdvertisingId(source, context);
	}

	public static String getInstallReferrerSource(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("utm_source", "");
	}
}
