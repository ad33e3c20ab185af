package com.callemex.aeroflyfs2021;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import app.obb.DownloadValidationTask;
import b.c.a.b.a.a.a_2;
import b.c.a.b.a.a.f;

/**
 * The launcher: checks the OBB files in the background, then offers to start the engine.
 */
public class TMDownloaderActivity extends Activity {
    public static class ObbFile {
        public final boolean isMain;
        public final int versionCode;

        public ObbFile(boolean isMain, int versionCode) {
            this.isMain = isMain;
            this.versionCode = versionCode;
        }
    }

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
        for (ObbFile file : obbFiles)
            totalBytes += new File(f.b(this, f.f(this, file.isMain, file.versionCode))).length();
        new DownloadValidationTask(this).execute();
    }

    public void showProgress(a_2 progress) {
        // Shifted by 8 like the full bar in DownloadValidationTask, so large files fit an int.
        progressBar.setMax((int) (progress.overallTotal >> 8));
        progressBar.setProgress((int) (progress.overallProgress >> 8));
        percentText.setText(progress.overallProgress * 100 / progress.overallTotal + "%");
        progressText.setText(f.d(progress.overallProgress, progress.overallTotal));
    }
}
