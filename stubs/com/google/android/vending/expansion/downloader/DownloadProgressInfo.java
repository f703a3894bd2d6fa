// Stand-in for the expansion downloader library's progress report.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
	public float mCurrentSpeed;
}
