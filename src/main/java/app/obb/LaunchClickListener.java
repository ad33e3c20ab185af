/*
 * Launches TMNativeActivity after a successful validation. It first stores the expansion file
 * paths in ObbState, and then replaces the downloader activity with the native one.
 */
package app.obb;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.callemex.aeroflyfs2021.TMNativeActivity;

import java.io.File;
import java.util.Objects;

import app.obb.state.ObbState;
import com.google.android.vending.expansion.downloader.Helpers;

public class LaunchClickListener implements View.OnClickListener {
    public final DownloadValidationTask task;

    public LaunchClickListener(DownloadValidationTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        Activity activity = task.activity;
        Objects.requireNonNull(activity);

        String main = Helpers.generateSaveFileName(activity, Helpers.getExpansionAPKFileName(activity, true, 202115));
        // The main path is always stored, whether or not that file exists on disk.
        ObbState.mainPath = main;

        String patch = Helpers.generateSaveFileName(activity, Helpers.getExpansionAPKFileName(activity, false, 202109));
        File patchfile = new File(patch);

        // When no patch file exists, ObbState.patchPath is not assigned and keeps any earlier
        // value.
        if (patchfile.exists()) {
            ObbState.patchPath = patch;
            Log.i("tmlog", "obb patch found -> " + ObbState.patchPath + " size=" + patchfile.length());
        }

        Intent launchAppIntent = new Intent(activity, TMNativeActivity.class);
        // NO_HISTORY keeps the native activity out of the back stack once the user leaves it.
        // finish() then removes the downloader activity.
        launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(launchAppIntent); activity.finish();
    }
}
