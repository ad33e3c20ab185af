/*
 * Hosts the native simulator library in a full-screen NativeActivity and connects it to Android
 * services. On creation it sends display size and rotation to native code, passes the OBB paths to
 * native code or shows a blocking error dialog, and then keeps rotation and immersive mode up to
 * date. Static entry points act through the instance field and do nothing while it is null.
 * Downloads are queued to TMNativeDownloadService and polled through DownloadManager. Each is
 * finished by renaming the completed .tmp file to its final name, a step that downloadStart and
 * downloadProgress share through finishDownloadInstall.
 */
package com.callemex.aeroflyfs2021;

import androidx.core.app.JobIntentService;

import android.app.DownloadManager;
import android.app.NativeActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.obb.MessageDialogTask;
import app.obb.TextInputSetup;
import app.obb.state.ObbState;

import java.io.File;
import java.util.concurrent.Semaphore;

public class TMNativeActivity extends NativeActivity  {
    /**
     * Runs once when the class is initialised, before any instance exists, so the native methods
     * declared below are bound by the time onCreate calls them.
     */
    static
    {
        System.loadLibrary("aeroflyfs2021");
    }
    /**
     * Set in onCreate and not cleared anywhere here; every static method reads it, so they act on
     * the most recently created activity.
     */
    public static TMNativeActivity   instance = null;
    public Display           display;
    public DownloadManager   downloadManager;
    /**
     * showErrorDialog takes a permit from this after posting a dialog, so the calling thread waits
     * there whenever no permit is free.
     */
    public final Semaphore   dialogLock;
    public EditText          inputField  = null;
    /**
     * Set true by keyboardShow before the input setup runs, and set false by keyboardHide only
     * when inputField exists.
     */
    public boolean           keyboardShown    = false;
    public String            allowedChars = null;
    /**
     * Last rotation passed to applyOrientation; the orientation listener compares against it so
     * native code hears only real changes.
     */
    public int               lastRotation;
    public OrientationEventListener orientationEventListener;

    public static native void eventtextentered   (String text, int finished);
    public static native void obbmountpath       (String obbpath, String obbmountpath, String app_pathname, String app_pathname_nopkg);
    public static native void orientation        (int horizontal, int waspreviouslyportrait);
    public static native void displaysize        (double width_mm, double height_mm, int width_px, int height_px);

    public TMNativeActivity()
    {
        new Handler();
        // One permit with fair ordering, so waiting threads acquire in arrival order.
        dialogLock = new Semaphore(1, true);
    }

    @Override public void onCreate(Bundle b)
    {
        super.onCreate(b);
        Log.i("tmlog", "TMNativeActivity::onCreate");
        File externalFilesDir = getExternalFilesDir(null);
        Log.i("tmlog", "externalFilesDir = " + externalFilesDir);
        // The heap limit is logged in MiB; e.g. 536870912 bytes / 1024 / 1024 = 512.
        long maxMemLong = Runtime.getRuntime().maxMemory();
        Log.i("tmlog", "max memory " + Long.toString(maxMemLong / 1024 / 1024));
        // Published before the native calls below, so static entry points see this activity from
        // here on.
        instance = this;
        this.getWindow().addFlags     (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().clearFlags   (WindowManager.LayoutParams.FLAG_SCALED);
        //--------------------------------- hide statusbar
        enableImmersiveMode();
        //---------------------------------
        display                  = getWindowManager().getDefaultDisplay();
        // The initial rotation is both stored and sent, so native code starts with the current
        // orientation instead of waiting for a sensor change.
        lastRotation             = display.getRotation();
        applyOrientation(lastRotation);
        DisplayMetrics displaysize = new DisplayMetrics();
        // Real metrics cover the whole screen, including areas that system bars would take, which
        // matches the immersive layout set just above.
        display.getRealMetrics(displaysize);
        // Physical size in millimetres is pixels / dots per inch * 25.4; e.g. 2400 px at 400 dpi
        // gives 6 in, which is 152.4 mm.
        displaysize(
            displaysize.widthPixels  * 25.4 / displaysize.xdpi,
            displaysize.heightPixels * 25.4 / displaysize.ydpi,
            displaysize.widthPixels,
            displaysize.heightPixels);
        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL)
        {
            @Override public void onOrientationChanged(int degrees)
            {
                // The listener fires on raw sensor degrees, but only the display's snapped
                // rotation matters, so tilts that leave it unchanged return early.
                int rotation = display.getRotation(); // returns Surface.ROTATION_0, 90, 180, 270
                if (lastRotation == rotation)
                    return;
                applyOrientation(rotation);
                lastRotation = rotation;
            }
        };
        // Without a usable orientation sensor the listener is never enabled, and the rotation sent
        // earlier in onCreate is the only one native code gets.
        if (orientationEventListener.canDetectOrientation())
            orientationEventListener.enable();
        // Only the main OBB file is checked for existence; the patch path and mount option go to
        // native code unchecked.
        File obb = new File(ObbState.mainPath);
        if(obb.exists())
            obbmountpath(ObbState.mainPath, ObbState.patchPath, "", ObbState.mountOption);
        else
        {
            Log.e("tmlog", "obb file " + obb.getPath() + " does not exist.");
            // showErrorDialog also takes a permit from dialogLock on this thread before onCreate
            // continues.
            showErrorDialog(this.getString(R.string.error_title), this.getString(R.string.error_obb_missing));
        }
        //---------------------------------
        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override public void onResume() {
        super.onResume();

        // Applied again on each resume, in addition to onCreate, so the bars are hidden whenever
        // the activity returns to the foreground.
        enableImmersiveMode();
    }

    public void enableImmersiveMode() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE //256
                        | View.SYSTEM_UI_FLAG_FULLSCREEN  // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//1024
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION    // hide    navigation bar
                        |  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY   //4096
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // 512
        ); //5894

        // Each call registers a fresh listener, which replaces the previous one on the decor view.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // the status bar came back: go to full screen again
                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    // These are the same flags as above; they are applied again whenever the
                    // listener sees FULLSCREEN cleared.
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    |  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    ); //5894
                }
            }
        });
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onStop() {
        super.onStop();
    }

    @Override public void onDestroy() {
        // Disabled before super.onDestroy so the sensor listener, which holds this activity, stops
        // receiving updates.
        orientationEventListener.disable();
        super.onDestroy();
    }

    @Override public void onTrimMemory(int level)
    {
        // Only logs; nothing is released and super is not called.
        Log.i("tmlog", "TMNativeActivity::onTrimMemory");
    }

    // ---------------------------------
    public static void keyboardShow (String text)
    {
        if(instance != null)
        {
            // Logs the previous shown state before overwriting it, so repeated show requests are
            // visible in the log.
            Log.i("tmlog", "TMNativeActivity::keyboardShow  shown=" + instance.keyboardShown);
            instance.keyboardShown = true;
            // Setting up the field touches views, so the work is posted to the UI thread with the
            // given text.
            instance.runOnUiThread(new TextInputSetup(text));
        }
    }

    public static void keyboardHide(String parameter)
    {
        if(instance != null)
        {
            // Hiding and clearing the flag happen only once an inputField exists; otherwise the
            // call has no effect.
            if(instance.inputField != null)
            {
                ((InputMethodManager)instance.getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(instance.getWindow().getDecorView().getWindowToken(),0);
                instance.keyboardShown = false;
            }
        }
    }

    /**
     * Maps rotation to two flags. The first is 0 for ROTATION_0 and ROTATION_90 and 1 for
     * ROTATION_180 and ROTATION_270. The second is 1 for ROTATION_0 and ROTATION_180 and 0 for
     * ROTATION_90 and ROTATION_270. E.g. ROTATION_270 calls orientation(1, 0); any other value
     * sends nothing.
     */
    public final void applyOrientation(int rotation)
    {
        if(rotation == Surface.ROTATION_0   ||
            rotation == Surface.ROTATION_180)
            orientation(rotation == Surface.ROTATION_0 ? 0 : 1,   1 );
        else
        if(rotation == Surface.ROTATION_90  ||
            rotation == Surface.ROTATION_270)
            orientation(rotation == Surface.ROTATION_90? 0 : 1,   0 );
    }

    public static void openBrowserWindow(String url)
    {
        if(instance != null)
        {
            // Hands the URL to whatever activity handles ACTION_VIEW; startActivity throws
            // ActivityNotFoundException if none does.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            instance.startActivity(browserIntent);
        }
    }
    // ---------------------------------
    public static void showFatalErrorDialog(String message)
    {
        // Uses the shared error title and waits on dialogLock in showErrorDialog like the other
        // error dialogs.
        if(instance != null)
            instance.showErrorDialog(instance.getString(R.string.error_title), message);
    }
    // ---------------------------------
    public static String downloadProgress(String filter)
    {
        // Builds one record per reported download: DOWNLOAD____ followed by IDENTIFIER, URI,
        // TOTAL, CURRENT, STATUS and ERROR fields, each value ended by ____. With no instance the
        // result is empty.
        if(     instance == null) return "";
        String  returnstring = "";
        // The query has no filter, so every download DownloadManager returns is walked and
        // identifiers are matched by hand below.
        Cursor  cursor       = instance.downloadManager.query(new DownloadManager.Query());
        while   (cursor.moveToNext())
        {
            String identifier = cursor.getString(cursor.getColumnIndex  (DownloadManager.COLUMN_DESCRIPTION));
            String uri_path   = cursor.getString(cursor.getColumnIndex   (DownloadManager.COLUMN_LOCAL_URI));
            long   total      = cursor.getLong  (cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long   current    = cursor.getLong  (cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            // Matching ignores case; e.g. filter PACK matches identifier pack.
            if(!filter.isEmpty() && !filter.equalsIgnoreCase(identifier)) continue; // only the requested identifier, if one is given
            //----------------------------
            String error;
            String status_str;
            int    id         = cursor.getInt   (cursor.getColumnIndex    (DownloadManager.COLUMN_ID));
            int    status     = cursor.getInt   (cursor.getColumnIndex    (DownloadManager.COLUMN_STATUS));
            // Failed and successful entries are removed from DownloadManager once read, so each is
            // reported only once; pending, paused and running entries stay and are reported again
            // on later polls.
            if              (status == DownloadManager.STATUS_FAILED)
            {
                // The reason column is read as text, so ERROR carries the reason code as a string.
                error           = cursor.getString(cursor.getColumnIndex    (DownloadManager.COLUMN_REASON));
                instance.downloadManager.remove(id);
            }
            else
            if              (status == DownloadManager.STATUS_SUCCESSFUL)
            {
                String message  = "TMNativeActivity::downloadCheckStatus:";
                // A successful download counts as installed only if the rename works or the final
                // file already exists; otherwise status is set to failed, so STATUS below reads
                // failed.
                if      (instance.finishDownloadInstall(uri_path, identifier, status))
                {
                    message     = message + "  identifier=" + identifier + "  status=successful";
                    error       = "none";
                }
                else
                {
                    message     = message + "  identifier=" + identifier + "  status=successful but final file doesn't exist?!";
                    error       = "downloaded file doesn't exist.";
                    status      = DownloadManager.STATUS_FAILED;
                }
                Log.i("tmlog", message);
                instance.downloadManager.remove(id);
            }
            else
                error           = "none";
            //----------------------------
            if(status == DownloadManager.STATUS_SUCCESSFUL)             status_str = "installed";
            else if(status == DownloadManager.STATUS_FAILED)            status_str = "failed";
            else if(status == DownloadManager.STATUS_PAUSED)            status_str = "paused";
            else if(status == DownloadManager.STATUS_PENDING)           status_str = "pending";
            else if(status == DownloadManager.STATUS_RUNNING)           status_str = "running";
            else                                                        status_str = "none";
            //----------------------------
            returnstring+= "DOWNLOAD____";
            returnstring+= "IDENTIFIER"  + identifier +  "____";
            returnstring+= "URI"         + uri_path   +  "____";
            returnstring+= "TOTAL"       + total      +  "____";
            returnstring+= "CURRENT"     + current    +  "____";
            returnstring+= "STATUS"      + status_str +  "____";
            returnstring+= "ERROR"       + error      +  "____";
            // With a filter only the first match is reported, so the result holds at most one
            // record.
            if(!filter.isEmpty()) break;
        }
        cursor.close();
        return returnstring;
    }

    /**
     * Moves a finished download from its .tmp name to the final name in the same folder and
     * returns true when the final file is in place. If the source is gone, only the target's
     * existence decides the result.
     */
    public final boolean  finishDownloadInstall(String uri_path, String identifier, int status_code)
    {
        String message = "TMNativeActivity::downloadPerformFinalInstallAction:";
        String  dst_folder   = uri_path.substring(7, uri_path.lastIndexOf("/"));
        String  file_src     = uri_path.substring(uri_path.lastIndexOf("/") + 1);
        // When the name lacks .tmp, lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        String  file_dst     = file_src.substring(0, file_src.lastIndexOf(".tmp"));
        File    file_src_file= new File(dst_folder, file_src);
        File    file_dst_file= new File(dst_folder, file_dst);
        boolean result;
        if(file_src_file.exists())
        {
            // An existing target is deleted first, because File.renameTo may fail when the
            // destination exists.
            if(file_dst_file.exists())
                file_dst_file.delete();
            //------------------------ download success
            result = file_src_file.renameTo(file_dst_file);
            message = result? message + "  SUCCESS" : message + "  FAIL";
            message += "  identifier=" + identifier + "  status=" + status_code + "  result=" + result + "  file_from=" + dst_folder + '/' + file_src + "  file_to=" + dst_folder + '/' + file_dst;
        }
        else
        {
            result = file_dst_file.exists();
            message+= "  EXISTS  identifier=" + identifier + "  status=" + status_code + "  result=" + result + "  file=" + dst_folder + "/" + file_dst;
        }
        Log.i("tmlog", message);
        return result;
    }

    public static String  downloadGetStorageFolder(String parameter)
    {
        // This is the folder that downloadStart hands to the service as dst_folder.
        return instance != null? instance.getExternalFilesDir(null).toString() : "";
    }

    /**
     * Parses a parameter of the form identifier____filename____url. It then looks for a
     * DownloadManager entry with that identifier and queues TMNativeDownloadService unless that
     * entry is pending, paused, running or installable. E.g. a____b.tmm____u gives identifier a,
     * file b.tmm and url u.
     */
    public static void  downloadStart(String parameter)
    {
        if     (instance == null) return;
        String  identifier;
        String  dst_filename;
        String  url_string;
        int     start                   = 0;
        int     idx_identifier_start    = start;
        int     idx_identifier_stop     = parameter.indexOf("____", start);
        int     idx_identifier_length   = 4;
        // Stays true when no entry matches, so an unknown identifier leads to a new download.
        boolean needs_redownload        = true;
        // With no separator, or one at index 0, all three fields are empty, and the empty
        // identifier still reaches the query and the service below.
        if(idx_identifier_stop <= 0)
        {
            identifier                  = "";
            dst_filename                = "";
            url_string                  = "";
        }
        else
        {
            identifier                  = parameter.substring(idx_identifier_start, idx_identifier_stop);
            start                       = idx_identifier_stop + idx_identifier_length;
            //---------------------------------
            idx_identifier_start        = start;
            idx_identifier_stop         = parameter.indexOf("____", start);
            // Without a second separator the rest becomes the file name and the URL is empty; e.g.
            // a____b.tmm gives file b.tmm. A separator right at start also takes this branch, so
            // the file name then keeps the ____ and the URL text.
            if(idx_identifier_stop <= start)
            {
                dst_filename            = parameter.substring(start);
                url_string              = "";
            }
            else
            {
                dst_filename            = parameter.substring(idx_identifier_start, idx_identifier_stop);
                start                   = idx_identifier_stop + idx_identifier_length;
                //---------------------------------
                url_string              = parameter.substring(start);
            }
        }
        //-----------------
        Cursor cursor  = instance.downloadManager.query(new DownloadManager.Query());
        Log.i("tmlog", "TMNativeActivity::downloadProgress:  num_downloads=" + cursor.getCount() + "  parameter=" + parameter);
        while  (cursor.moveToNext())
        {
            if (!cursor.getString      (cursor.getColumnIndex  (DownloadManager.COLUMN_DESCRIPTION)).equalsIgnoreCase(identifier))
                                                            continue;
            int status  = cursor.getInt(cursor.getColumnIndex  (DownloadManager.COLUMN_STATUS));
            // A failed entry is only logged and left in place; unlike in downloadProgress it is
            // not removed.
            if           (status == DownloadManager.STATUS_FAILED)
            {
                needs_redownload = true;
                Log.i("tmlog", "TMNativeActivity::downloadStart:  identifier " + identifier + "  status=failed" + "=" + cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));
            }
            else if (status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING)
            {
                needs_redownload = false;
                Log.i("tmlog", "TMNativeActivity::downloadStart:  identifier " + identifier + "  status=pending/paused");
            }
            else if (status == DownloadManager.STATUS_RUNNING)
            {
                needs_redownload = false;
                Log.i("tmlog", "TMNativeActivity::downloadStart:  identifier " + identifier + "  status=running");
            }
            else if (status == DownloadManager.STATUS_SUCCESSFUL)
            {
                String  uri_path   = cursor.getString  (cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // Installed when the rename works or the final file exists; otherwise a new
                // download is queued.
                needs_redownload   = !instance.finishDownloadInstall(uri_path, identifier, status);
                Log.i("tmlog", "TMNativeActivity::downloadStart:  identifier " + identifier + "  status=success_from_manager" + "  needs_redownload=" + needs_redownload);
            }
            break; // only the first entry with this identifier counts
        }
        cursor.close();
        if(needs_redownload)
        {
            // The service gets every download detail as a string extra, with the folder taken from
            // downloadGetStorageFolder.
            final Intent  intent = new Intent(instance, TMNativeDownloadService.class);
            intent.putExtra("identifier"   , identifier);
            intent.putExtra("dst_filename" , dst_filename);
            intent.putExtra("dst_folder"   , downloadGetStorageFolder(""));
            intent.putExtra("url_string"   , url_string);
            //---------------------------------------------------
            int       job_id  = 42;
            ComponentName componentName = new ComponentName(instance, TMNativeDownloadService.class);
            // Holds JobIntentService.sLock while fetching the enqueuer for the service component,
            // binding it to the job id and handing it the intent, as JobIntentService.enqueueWork
            // does.
            synchronized (JobIntentService.sLock)
            {
                JobIntentService.WorkEnqueuer impl = JobIntentService.getWorkEnqueuer(instance, componentName, true, job_id);
                impl.ensureJobId(job_id);
                impl.enqueueWork(intent);
            }
            //---------------------------------------------------
        }
    }
    // ---------------------------------
    public final void showErrorDialog(String title, String message) {
        // The dialog is built and shown on the UI thread while this thread goes on to take a
        // permit from dialogLock.
        this.runOnUiThread(new MessageDialogTask(this, this, title, message));

        // If the wait is interrupted, the method returns without holding a permit and the thread's
        // interrupt flag stays cleared.
        try {
            // blocks until the lock is released again
            dialogLock.acquire();
        }
        catch (InterruptedException e) {
            // ignore this
        }
    }
    // ---------------------------------
}
