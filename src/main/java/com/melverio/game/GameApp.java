/*
 * Application that creates one Google Analytics tracker from the ga_tracking_id string on first
 * request and hands back that same instance.
 */
package com.melverio.game;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.melverio.game.allstar.enfs.R;

public class GameApp extends Application {
	private Tracker tracker;

	/**
	 * Synchronized so that concurrent first calls build one tracker.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
		}
		return tracker;
	}
}
