// Stand-in for the expansion downloader library's helpers.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Checks obb files without deleting mismatches, unlike the library, and maps only STATE_COMPLETED
 * to its own string.
 */
public class Helpers {
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + "/" + fileName;
	}

	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		return file.exists() && file.length() == fileSize;
	}

	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		return state == IDownloaderClient.STATE_COMPLETED ? R.string.state_completed : R.string.state_unknown;
	}
}
