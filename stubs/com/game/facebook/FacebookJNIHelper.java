// Stand-in for the game's Facebook JNI bridge: logs what it received.
package com.game.facebook;

import android.app.Activity;
import android.util.Log;

public class FacebookJNIHelper {
	public static void init(Activity activity) {
		Log.i("FacebookJNIHelper", "init " + activity);
	}
}
