/*
 * Checks on a background thread that each expansion file listed in TMDownloaderActivity.obbFiles
 * exists, while showing the result on the activity's status panel. onPreExecute switches the panel
 * to a verifying state, doInBackground returns TRUE or FALSE, and onPostExecute turns that into
 * either a completed view, whose button launches the app through LaunchClickListener, or a failed
 * view, whose button closes the activity through FinishClickListener. All UI state lives in fields
 * of the shared activity, so its views must already exist when the task runs.
 */
package app.obb;

import android.os.AsyncTask;
import android.view.View;

import com.callemex.aeroflyfs2021.R;
import com.callemex.aeroflyfs2021.TMDownloaderActivity;

import java.util.Objects;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

public class DownloadValidationTask extends AsyncTask {
    public final TMDownloaderActivity activity;

    public DownloadValidationTask(TMDownloaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        activity.statusPanel.setVisibility(View.VISIBLE);
        activity.messagePanel.setVisibility(View.GONE);
        activity.statusText.setText(R.string.text_verifying_download);
        activity.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking only runs a non-null check on the activity reference; the button text
                // is set to the cancel label below.
                Objects.requireNonNull(DownloadValidationTask.this.activity);
            }
        });
        activity.actionButton.setText(R.string.text_button_cancel_verify);
        super.onPreExecute();
    }

    @Override
    public void onPostExecute(Object _res) {
        Boolean result = (Boolean) _res;
        if (result.booleanValue()) {
            activity.statusPanel.setVisibility(View.VISIBLE);
            activity.messagePanel.setVisibility(View.GONE);
            activity.statusText.setText(R.string.text_validation_complete);
            activity.percentText.setText("100%");
            activity.progressText.setText(Helpers.getDownloadProgressString(activity.totalBytes, activity.totalBytes));
            // Byte counts are shifted right by 8 so they fit the int range of ProgressBar. Max and
            // progress are equal, so the bar shows full: 1,048,576 bytes gives 4096 of 4096.
            activity.progressBar.setMax((int) (activity.totalBytes >> 8));
            activity.progressBar.setProgress((int) (activity.totalBytes >> 8));
            activity.actionButton.setOnClickListener(new LaunchClickListener(this));
            activity.actionButton.setText(android.R.string.ok);
        } else {
            activity.statusPanel.setVisibility(View.VISIBLE);
            activity.messagePanel.setVisibility(View.GONE);
            activity.statusText.setText(R.string.text_validation_failed);
            activity.actionButton.setOnClickListener(new FinishClickListener(this));
            activity.actionButton.setText(android.R.string.cancel);
        }
        super.onPostExecute(result);
    }

    @Override
    public void onProgressUpdate(Object[] _values) {
        DownloadProgressInfo[] values = (DownloadProgressInfo[]) _values;
        // Only the first entry is shown, and the cast needs the runtime array type to be
        // DownloadProgressInfo[].
        activity.showProgress(values[0]);
        super.onProgressUpdate(values);
    }

    @Override
    public Object doInBackground(Object[] _params) {
        // Stops at the first file that fails Helpers.doesFileExist, leaving later files unchecked. An
        // empty obbFiles list yields TRUE.
        for (TMDownloaderActivity.ObbFile file : TMDownloaderActivity.obbFiles) {
            String fileName = Helpers.getExpansionAPKFileName(activity, file.isMain, file.versionCode);
            if (!Helpers.doesFileExist(activity, fileName, 0, false)) {
                return Boolean.FALSE;
            }
            Helpers.generateSaveFileName(activity, fileName);
        }
        return Boolean.TRUE;
    }
}
