// Stand-in for the download progress info of the APK expansion downloader library that the app was built
// with.
package com.google.android.vending.expansion.downloader;

/**
 * Lacks the library's time-remaining and speed fields.
 */
public class DownloadProgressInfo {
    public final long mOverallTotal;
    public final long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
