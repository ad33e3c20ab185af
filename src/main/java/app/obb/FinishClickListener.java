package app.obb;

import android.view.View;

/**
 * Closes the validation task's activity when clicked; it backs the button shown after a failed
 * validation.
 */
public class FinishClickListener implements View.OnClickListener {
    public final DownloadValidationTask task;

    public FinishClickListener(DownloadValidationTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.activity.finish();
    }
}
