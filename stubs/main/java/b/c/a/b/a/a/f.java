// Stand-in for the OBB file helper of the downloader library that the app was built with: only the
// members that the app calls, under the names it calls.
package b.c.a.b.a.a;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class f {
    /** The OBB file's name: "main." or "patch.", the version code, the package name, ".obb". */
    public static String f(Context context, boolean isMain, int versionCode) {
        return (isMain ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    /** The file's path in the app's OBB folder, <shared storage>/Android/obb/<package>/. */
    public static String b(Context context, String fileName) {
        File folder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
        return new File(folder, fileName).getPath();
    }

    /** True when the file is in the OBB folder and, where size isn't 0, has that length. */
    public static boolean a(Context context, String fileName, long size, boolean deleteOnMismatch) {
        File file = new File(b(context, fileName));
        if (!file.exists())
            return false;
        if (size == 0 || file.length() == size)
            return true;
        if (deleteOnMismatch)
            file.delete();
        return false;
    }

    /** The progress text, "X.XXMB / Y.YYMB". */
    public static String d(long progress, long total) {
        return String.format(Locale.US, "%.2fMB / %.2fMB", progress / 1048576f, total / 1048576f);
    }
}
