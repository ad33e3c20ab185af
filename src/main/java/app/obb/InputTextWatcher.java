/*
 * Sends the input field's whole text to the engine after every edit, through TMNativeActivity's
 * static eventtextentered with 0 as its second argument. The before-change and on-change callbacks
 * do nothing.
 */
package app.obb;

import android.text.Editable;
import android.text.TextWatcher;

import com.callemex.aeroflyfs2021.TMNativeActivity;

public class InputTextWatcher implements TextWatcher {
    public final TMNativeActivity activity;

    public InputTextWatcher(TMNativeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The engine always gets the field's whole text, not just the change.
        TMNativeActivity.eventtextentered(s.toString(), 0);
    }
}
