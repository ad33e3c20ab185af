/*
 * Runnable that shows a modal alert with the given title and message and a single Close button.
 * Because the dialog cannot be cancelled, pressing Close, and with it ExitDialogListener, is the
 * only way to dismiss it.
 */
package app.obb;

import android.app.AlertDialog;

import com.callemex.aeroflyfs2021.TMNativeActivity;

import java.util.Objects;

public final class MessageDialogTask implements Runnable {
    public final TMNativeActivity owner; public final TMNativeActivity context; public final String title;
    public final String message;

    public MessageDialogTask(TMNativeActivity owner, TMNativeActivity context, String title, String message) {
        this.owner = owner; this.context = context; this.title = title; this.message = message;
    }

    @Override
    public final void run() {
        Objects.requireNonNull(owner);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        
        builder.setTitle(title);
        builder.setMessage(message);
        
        builder.setPositiveButton("Close", new ExitDialogListener(owner, context));
        // With cancelable off, Back and touches outside the dialog do not dismiss it.
        builder.setCancelable(false);
        builder.create().show();
    }
}
