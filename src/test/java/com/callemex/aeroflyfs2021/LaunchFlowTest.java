/*
 * Tests the path from the launcher to the engine. With a main OBB file present, the check succeeds
 * and OK starts TMNativeActivity, which hands the file's path to the engine. With no file, the
 * launcher offers Cancel, and TMNativeActivity started on its own shows a missing-file dialog;
 * pressing its button reports error paths and finishes the activity.
 */
package com.callemex.aeroflyfs2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchFlowTest extends AppTest {
    @Test
    public void presentObbFileLeadsThroughOkToTheEngine() throws Exception {
        // 300 bytes, small enough that the bar's maximum becomes 300 >> 8 = 1.
        String path = putObb(context, new byte[300]);
        TMDownloaderActivity launcher = Robolectric.buildActivity(TMDownloaderActivity.class).setup().get();
        awaitCheck(launcher);
        assertEquals("Validation complete", launcher.statusText.getText().toString());
        // 300 / 1048576 is about 0.0003 MB, which prints as 0.00.
        assertEquals("0.00MB / 0.00MB", launcher.progressText.getText().toString());
        assertEquals(1, launcher.progressBar.getMax());
        assertEquals("OK", launcher.actionButton.getText().toString());

        // OK finishes the launcher and starts TMNativeActivity with FLAG_ACTIVITY_NO_HISTORY as
        // its only flag.
        launcher.actionButton.performClick();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TMNativeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, next.getFlags());
        // Robolectric records the started intent but does not start the activity, so the test
        // builds it from that intent.
        Robolectric.buildActivity(TMNativeActivity.class, next).setup();
        // Only the main path is set; the other three arguments arrive empty.
        assertTrue(engine(), engine().contains("obbmountpath(" + path + ", , , )"));
    }

    @Test
    public void missingObbFileEndsInCancelWhichClosesTheLauncher() throws Exception {
        // No OBB file has been put in place, so the check fails.
        TMDownloaderActivity launcher = Robolectric.buildActivity(TMDownloaderActivity.class).setup().get();
        awaitCheck(launcher);
        assertEquals("Validation failed", launcher.statusText.getText().toString());
        assertEquals("Cancel", launcher.actionButton.getText().toString());

        // Cancel finishes the launcher and starts nothing.
        launcher.actionButton.performClick();
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void missingObbFileShowsTheErrorDialogWhoseCloseEndsTheActivity() {
        // Built directly with mainPath empty, because AppTest reset it.
        TMNativeActivity activity = Robolectric.buildActivity(TMNativeActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_obb_missing), shadowOf(dialog).getMessage().toString());
        assertEquals(0, activity.dialogLock.availablePermits());
        // Nothing reaches the engine while the dialog is open.
        assertTrue(!engine().contains("obbmountpath"));

        // Closing the dialog sends error for the first three paths and an empty fourth, finishes
        // the activity, and returns the dialog's permit.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine(), engine().contains("obbmountpath(error, error, error, )"));
        assertTrue(activity.isFinishing());
        assertEquals(1, activity.dialogLock.availablePermits());
    }
}
