// Stand-in for the game's Google+ module: each call logs what it received.
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

/**
 * Keeps one shared instance; onActivityResult logs the request and result codes but not the
 * intent.
 */
public class GooglePlusHelper {
	private static final String TAG = "GooglePlusHelper";
	private static final GooglePlusHelper instance = new GooglePlusHelper();

	public static GooglePlusHelper getInstance() {
		return instance;
	}

	public static void init(Activity activity) {
		Log.i(TAG, "init " + activity);
	}

	public void onStop() {
		Log.i(TAG, "onStop");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public void onAccessRevoked(ConnectionResult status) {
		Log.i(TAG, "onAccessRevoked " + status.getErrorCode());
	}

	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "onConnectionFailed " + result.getErrorCode());
	}

	public void onConnected(Bundle connectionHint) {
		Log.i(TAG, "onConnected " + connectionHint);
	}

	public void onDisconnected() {
		Log.i(TAG, "onDisconnected");
	}
}
