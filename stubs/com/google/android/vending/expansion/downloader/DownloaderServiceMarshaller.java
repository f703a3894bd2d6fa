// Stand-in for the expansion downloader library's service proxy: the service downloads nothing.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {
	public static IDownloaderService CreateProxy(Messenger msg) {
		return new IDownloaderService() {
			public void onClientUpdated(Messenger clientMessenger) {
			}
		};
	}
}
