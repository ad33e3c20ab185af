/*
 * Runs the whole launch once and prints what happened to the real output instead of asserting. It
 * prints the launcher's status texts, then, after the button is pressed, either whether the
 * launcher finished or the started activity, the engine calls it made, and any dialog it showed.
 */
package com.callemex.aeroflyfs2021;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app as the device would, left out of the plain test run: `mvn -q test -Dtest=Start`,
 * with `-Dobb=FILE` to put FILE in the OBB folder as the main OBB file first.
 */
public class Start extends AppTest {
    @Test
    public void start() throws Exception {
        // Without the obb property no file is written, so the check can fail and the button
        // becomes Cancel.
        String obb = System.getProperty("obb");
        if (obb != null)
            putObb(context, Files.readAllBytes(Paths.get(obb)));
        // The launch intent comes from the manifest, so the cast also checks that
        // TMDownloaderActivity is the launcher activity; the cast throws if it is not.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        TMDownloaderActivity launcher = (TMDownloaderActivity) Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        awaitCheck(launcher);
        // out is the saved System.out, so these lines bypass the capture and stay out of engine().
        out.println("status:   " + launcher.statusText.getText());
        out.println("percent:  " + launcher.percentText.getText());
        out.println("progress: " + launcher.progressText.getText());
        out.println("button:   " + launcher.actionButton.getText());

        launcher.actionButton.performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // When nothing was started, as after Cancel, only the finishing state is printed.
        if (next == null) {
            out.println("launcher finished: " + launcher.isFinishing());
            return;
        }
        out.println("started:  " + next.getComponent().getClassName());
        Robolectric.buildActivity(activityClass(next), next).setup();
        out.print("engine got:\n" + engine());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (dialog != null)
            out.println("dialog:   " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
    }

    /**
     * Resolves an intent's component to its activity class. asSubclass throws ClassCastException
     * when the class is not an Activity.
     */
    static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }
}
