/*
 * Each work intent carries four string extras (url_string, identifier, dst_folder and
 * dst_filename), and they become one DownloadManager request. The service checks nothing and
 * returns as soon as the request is queued.
 */
package com.callemex.aeroflyfs2021;

import androidx.core.app.JobIntentService;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands each download that TMNativeActivity.downloadStart queues to the DownloadManager. The file is
 * fetched under a ".tmp" name that finishDownloadInstall renames once it is complete.
 */
public class TMNativeDownloadService extends JobIntentService
{
    @Override public void onHandleWork(Intent intent)
    {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(intent.getStringExtra("url_string")));
        // downloadProgress and downloadStart find the entry by its description.
        request.setDescription(intent.getStringExtra("identifier"));
        // The destination is dst_folder/dst_filename.tmp. For example, pack.zip in the storage
        // folder is fetched as pack.zip.tmp there.
        request.setDestinationUri(Uri.fromFile(new File(intent.getStringExtra("dst_folder"), intent.getStringExtra("dst_filename") + ".tmp")));
        ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }
}
