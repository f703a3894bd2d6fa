// Stand-in for the cross-promotion module: logs what it received.
package com.game.featured;

import android.app.Activity;
import android.util.Log;

public class FeaturedHelper {
	private static final FeaturedHelper instance = new FeaturedHelper();

	public static FeaturedHelper getInstance() {
		return instance;
	}

	public void retrieveFeaturedInfo(Activity activity, int iconId) {
		Log.i("FeaturedHelper", "retrieveFeaturedInfo " + activity + " " + iconId);
	}
}
