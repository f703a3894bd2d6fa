// Stand-in for the expansion downloader library's client side. Play's licence and file servers
// are not here: the service is started and downloads nothing.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	private static final int DOWNLOAD_REQUIRED = 2;

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
		final Messenger messenger = new Messenger(new Handler());
		return new IStub() {
			public Messenger getMessenger() {
				return messenger;
			}

			public void connect(Context c) {
				client.onServiceConnected(messenger);
			}

			public void disconnect(Context c) {
			}
		};
	}
}
