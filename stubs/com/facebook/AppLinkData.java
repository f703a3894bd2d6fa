// Stand-in for the Facebook SDK's deferred app link: there is no deferred link here.
package com.facebook;

import android.content.Context;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
		completionHandler.onDeferredAppLinkDataFetched(null);
	}
}
