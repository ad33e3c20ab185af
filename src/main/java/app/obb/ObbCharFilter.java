package app.obb;

import android.text.InputFilter;
import android.text.Spanned;

import com.callemex.aeroflyfs2021.TMNativeActivity;

public class ObbCharFilter implements InputFilter {
    public final TMNativeActivity activity;

    public ObbCharFilter(TMNativeActivity activity) {
        this.activity = activity;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            // Checks against allowedChars as it is at call time. At the first disallowed character,
            // only the accepted prefix is kept: allowed "AB" and input "AxB" give "A". Returning
            // null accepts the input unchanged.
            if (source != null && !activity.allowedChars.contains(String.valueOf(source.charAt(i)))) {
                return source.subSequence(start, i);
            }
        }
        return null;
    }
}
