package sdk.platform;

import android.app.Activity;
import android.content.Intent;

/**
 * Sets up the platform SDK once and keeps the activity it works on.
 */
public class SdkHelper {
	private static Activity activity;
	private static boolean initialized = false;

	public static boolean needInit() {
		return !initialized;
	}

	public static void init(Activity loader, SdkClientImpl client) {
		activity = loader;
	}

	/**
	 * Marks the SDK set up, then opens the game from the current activity and closes it.
	 */
	public static void initSdk(String params, Intent gameIntent) {
		initialized = true;
		activity.startActivity(gameIntent);
		activity.finish();
	}

	public static void changeActivity(Activity current) {
		activity = current;
	}

	public static native void nativeOnBuyResult(int code, String result);
}
