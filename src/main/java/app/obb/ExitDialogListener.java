/*
 * Handles the Close button of the error dialog. It passes "error" for the three paths to
 * TMNativeActivity.obbmountpath, finishes the parent activity, and then releases the owner's
 * dialogLock.
 */
package app.obb;

import android.content.DialogInterface;

import com.callemex.aeroflyfs2021.TMNativeActivity;

import app.obb.state.ObbState;

public class ExitDialogListener implements DialogInterface.OnClickListener {

    public final TMNativeActivity activity;
    public final TMNativeActivity parent;

    public ExitDialogListener(TMNativeActivity owner, TMNativeActivity context) {
        this.activity = owner;
        this.parent = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TMNativeActivity.obbmountpath("error", "error", "error", ObbState.mountOption);
        parent.finish();
        activity.dialogLock.release();
    }
}
