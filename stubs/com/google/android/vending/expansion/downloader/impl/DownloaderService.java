// Stand-in for the expansion downloader library's service: it downloads nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloaderService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
