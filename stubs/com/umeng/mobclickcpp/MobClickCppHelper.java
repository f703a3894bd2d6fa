// Stand-in for Umeng's analytics bridge: logs what it received.
package com.umeng.mobclickcpp;

import android.content.Context;
import android.util.Log;

public class MobClickCppHelper {
	public static void init(Context context) {
		Log.i("MobClickCppHelper", "init " + context);
	}
}
