/*
 * Builds the native activity's text entry field from a packed spec string
 * "maxLength__allowedChars__initialValue". It stores the allowed characters on the activity for
 * ObbCharFilter and installs that filter with a length filter. It then sets the initial text and
 * shows the soft keyboard.
 */
package app.obb;

import android.text.InputFilter;
import android.view.inputmethod.InputMethodManager;

import com.callemex.aeroflyfs2021.R;
import com.callemex.aeroflyfs2021.TMNativeActivity;

public final class TextInputSetup implements Runnable {
    public final String initialText;

    public TextInputSetup(String initialText) {
        this.initialText = initialText;
    }

    @Override
    public final void run() {
        String initialText = this.initialText;
        // Needs TMNativeActivity.instance to be set before this runs.
        TMNativeActivity activity = TMNativeActivity.instance;
        int maxLength = 16;
        String allowedChars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz .-_";
        String initialValue = "";

        // ObbCharFilter reads activity.allowedChars on every edit, so the allowed characters must
        // be stored here before the field can take input.
        activity.allowedChars = allowedChars;

        String delimiter = "__";

        int maxLengthEnd = initialText.indexOf(delimiter);

        // Only a length prefix before the first "__" enables parsing. With "8__ABC__AB" the length
        // is 8, the allowed characters "ABC" and the initial text "AB". With no "__", or "__" at
        // index 0, the defaults stay: 16 characters, the default set and empty text. A prefix that
        // is not a number makes parseInt throw NumberFormatException.
        if (maxLengthEnd > 0) {
            // extract the maximum length
            maxLength = Integer.parseInt(initialText.substring(0, maxLengthEnd));
            initialText = initialText.substring(maxLengthEnd + delimiter.length());
            // If no second "__" follows, the whole remainder becomes the allowed set. "8__ABC"
            // gives allowed "ABC" and empty initial text.
            activity.allowedChars = initialText;

            // extract the allowed characters and the initial value
            int initialTextStart = initialText.indexOf(delimiter);
            if (initialTextStart > 0) {
                initialValue = initialText.substring(initialTextStart + delimiter.length());
                allowedChars = initialText.substring(0, initialTextStart);
                activity.allowedChars = allowedChars;
            }
        }

        activity.setContentView(R.layout.activity_native);

        ObbCharFilter charFilter = new ObbCharFilter(activity);

        activity.inputField = activity.findViewById(R.id.editText);

        InputFilter.LengthFilter sizeFilter = new InputFilter.LengthFilter(maxLength);
        InputFilter[] filters = {charFilter, sizeFilter};

        activity.inputField.setFilters(filters);
        // The filters are installed first, so the initial value passes through them as well.
        activity.inputField.setText(initialValue);
        activity.inputField.requestFocus();

        // The watcher is added after setText, so setting the initial value does not trigger it.
        activity.inputField.addTextChangedListener(new InputTextWatcher(activity));

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(TMNativeActivity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.inputField, InputMethodManager.SHOW_FORCED);
    }
}
