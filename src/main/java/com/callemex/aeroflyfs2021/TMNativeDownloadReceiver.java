/*
 * Handles a broadcast carrying a DownloadManager id by looking up that single entry. When the
 * download succeeded, it splits the entry's local URI into folder, .tmp source name and final
 * name, the same way finishDownloadInstall does.
 */
package com.callemex.aeroflyfs2021;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.io.File;

public class TMNativeDownloadReceiver extends BroadcastReceiver
{
    // ---------------------------------
    @Override public void onReceive(Context context, Intent intent)
    {
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // A missing extra yields the default -1, so a broadcast without an id stops here.
        if    (id < 0) return;
        DownloadManager          dm  = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor                 cursor= dm.query(new DownloadManager.Query().setFilterById(id));
        // An id that DownloadManager no longer knows, such as one already removed by
        // downloadProgress, gives an empty cursor, and nothing is done.
        if((cursor.moveToFirst()))
        {
            String uri_path         = cursor.getString  (cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String identifier       = cursor.getString  (cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
            int    status           = cursor.getInt     (cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            if     (status          == DownloadManager.STATUS_SUCCESSFUL)
            {
                String dst_folder   = uri_path.substring(7, uri_path.lastIndexOf("/"));
                String file_src     = uri_path.substring(uri_path.lastIndexOf("/") + 1);
                String file_dst     = file_src.substring(0, file_src.lastIndexOf(".tmp"));
                File   file_src_file= new File(dst_folder, file_src);
                File   file_dst_file= new File(dst_folder, file_dst);
            }
        }
        cursor.close();
    }
}
