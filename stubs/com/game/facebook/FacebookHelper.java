// Stand-in for the game's Facebook module: each call logs what it received.
package com.game.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class FacebookHelper {
	private static final String TAG = "FacebookHelper";
	private static final FacebookHelper instance = new FacebookHelper();

	public static FacebookHelper getInstance() {
		return instance;
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate " + savedInstanceState);
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState " + outState);
	}

	public void onStop() {
		Log.i(TAG, "onStop");
	}

	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public void postShareDialogWithLogin(String title, String caption, String description, String url, String imgPath) {
		Log.i(TAG, "postShareDialogWithLogin " + title + " " + caption + " " + description + " " + url + " " + imgPath);
	}
}
