/*
 * On create, the launcher binds its status views and adds the on-disk lengths of the files listed
 * in obbFiles into totalBytes. It then starts a DownloadValidationTask on itself, and progress
 * comes back through showProgress. The views are public fields, which the tests read directly.
 */
package com.callemex.aeroflyfs2021;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import app.obb.DownloadValidationTask;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

/**
 * The launcher: checks the OBB files in the background, then offers to start the engine.
 */
public class TMDownloaderActivity extends Activity {
    /**
     * One expected OBB file: main or patch, plus the version code that
     * Helpers.getExpansionAPKFileName puts into its file name.
     */
    public static class ObbFile {
        public final boolean isMain;
        public final int versionCode;

        public ObbFile(boolean isMain, int versionCode) {
            this.isMain = isMain;
            this.versionCode = versionCode;
        }
    }

    /**
     * Only one main file is expected. AppTest.putObb writes a file under the same name with the
     * same version code.
     */
    public static ObbFile[] obbFiles = { new ObbFile(true, 202115) };

    public View        statusPanel;
    public View        messagePanel;
    public TextView    statusText;
    public TextView    percentText;
    public TextView    progressText;
    public Button      actionButton;
    public ProgressBar progressBar;
    public long        totalBytes;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_downloader);
        statusPanel  = findViewById(R.id.statusPanel);
        messagePanel = findViewById(R.id.messagePanel);
        statusText   = findViewById(R.id.statusText);
        percentText  = findViewById(R.id.percentText);
        progressText = findViewById(R.id.progressText);
        actionButton = findViewById(R.id.actionButton);
        progressBar  = findViewById(R.id.progressBar);
        // File.length gives 0 for a missing file, so a missing OBB adds nothing instead of
        // throwing.
        for (ObbFile file : obbFiles)
            totalBytes += new File(Helpers.generateSaveFileName(this, Helpers.getExpansionAPKFileName(this, file.isMain, file.versionCode))).length();
        // The check runs in the background. The tests' awaitCheck polls statusText until it no
        // longer shows the verifying text.
        new DownloadValidationTask(this).execute();
    }

    public void showProgress(DownloadProgressInfo progress) {
        // Shifted by 8 like the full bar in DownloadValidationTask, so large files fit an int.
        progressBar.setMax((int) (progress.mOverallTotal >> 8));
        // Progress is shifted the same way as the maximum, so the ratio is kept. With the tests'
        // 300-byte file, 300 >> 8 gives 1 of 1.
        progressBar.setProgress((int) (progress.mOverallProgress >> 8));
        // Whole percent, truncated by long division: 150 of 300 bytes gives 50%.
        percentText.setText(progress.mOverallProgress * 100 / progress.mOverallTotal + "%");
        progressText.setText(Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
    }
}
