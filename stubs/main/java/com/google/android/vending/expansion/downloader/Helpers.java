// Stand-in for the OBB file helper of the APK expansion downloader library that the app was built
// with: only the members that the app calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
    /** The OBB file's name: "main." or "patch.", the version code, the package name, ".obb". */
    public static String getExpansionAPKFileName(Context context, boolean isMain, int versionCode) {
        return (isMain ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /** The file's path in the app's OBB folder, <shared storage>/Android/obb/<package>/. */
    public static String generateSaveFileName(Context context, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        return new File(folder, fileName).getPath();
    }

    /** True when the file is in the OBB folder and, where size isn't 0, has that length. */
    public static boolean doesFileExist(Context context, String fileName, long size, boolean deleteOnMismatch) {
        File file = new File(generateSaveFileName(context, fileName));
        if (!file.exists())
            return false;
        // A size of 0 accepts any length here, unlike the library, which compares the length even
        // then.
        if (size == 0 || file.length() == size)
            return true;
        if (deleteOnMismatch)
            file.delete();
        return false;
    }

    /** The progress text, "X.XXMB / Y.YYMB". */
    public static String getDownloadProgressString(long progress, long total) {
        return String.format(Locale.US, "%.2fMB / %.2fMB", progress / 1048576f, total / 1048576f);
    }
}
