/*
 * Tests the download calls the engine makes on TMNativeActivity: downloadStart, downloadProgress
 * and downloadGetStorageFolder, along with the service and receiver around them and the
 * LoaderManager stub. Entries are put straight into Robolectric's DownloadManager shadow, shaped
 * the way the service makes them, so each status and file can be set by hand. Work queued for the
 * service is read back as started-service intents. downloadStart takes one string holding
 * identifier, file name and URL, joined by four underscores.
 */
package com.callemex.aeroflyfs2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.app.LoaderManager;

public class DownloadsTest extends AppTest {
    TMNativeActivity activity;
    DownloadManager manager;
    File folder;

    @Before
    public void startActivity() throws Exception {
        // Before any activity exists (AppTest cleared instance), the storage folder comes back as
        // an empty string. Once an activity is up, it is that activity's external files folder.
        assertEquals("", TMNativeActivity.downloadGetStorageFolder(""));
        activity = startWithObbFile().get();
        // Requests added through this manager are the ones the activity's download calls see.
        manager = activity.downloadManager;
        folder = activity.getExternalFilesDir(null);
        assertEquals(folder.toString(), TMNativeActivity.downloadGetStorageFolder(""));
    }

    /** Enqueues a download of file name + ".tmp" in the storage folder, as the service does, with that status. */
    long enqueue(String identifier, String fileName, int status) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://example.com/" + fileName));
        request.setDescription(identifier);
        request.setDestinationUri(Uri.fromFile(new File(folder, fileName + ".tmp")));
        // The status is set on the request itself. Tests later change it through shadowOf(request)
        // to walk an entry through its states.
        shadowOf(request).setStatus(status);
        return manager.enqueue(request);
    }

    /**
     * Pops the next started service, or null when there is none. Each call consumes one, so
     * assertNull after a call means nothing was queued.
     */
    Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    /**
     * Checks that the next started service is TMNativeDownloadService with the four extras, where
     * the folder is the activity's external files folder. Returns the intent so the test can run
     * the service with it.
     */
    Intent assertQueued(String identifier, String fileName, String url) {
        Intent work = nextService();
        assertEquals(TMNativeDownloadService.class.getName(), work.getComponent().getClassName());
        assertEquals(identifier, work.getStringExtra("identifier"));
        assertEquals(fileName, work.getStringExtra("dst_filename"));
        assertEquals(folder.toString(), work.getStringExtra("dst_folder"));
        assertEquals(url, work.getStringExtra("url_string"));
        return work;
    }

    @Test
    public void downloadStartQueuesTheServiceWhichEnqueuesTheDownload() {
        // Split on four underscores into identifier Pack, file name pack.zip and the URL.
        TMNativeActivity.downloadStart("Pack____pack.zip____https://example.com/pack.zip");
        Intent work = assertQueued("Pack", "pack.zip", "https://example.com/pack.zip");
        // onStartCommand runs at once, and the JobIntentService stub calls onHandleWork inside it,
        // so the request is in the manager by the next line.
        Robolectric.buildService(TMNativeDownloadService.class, work).create().startCommand(0, 1);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("Pack", shadowOf(request).getDescription());
        assertEquals(Uri.fromFile(new File(folder, "pack.zip.tmp")), shadowOf(request).getDestination());
        assertEquals(Uri.parse("https://example.com/pack.zip"), shadowOf(request).getUri());

        // A pending, then a running entry of that identifier (ignoring case) is not fetched again;
        // a failed one is.
        shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
        TMNativeActivity.downloadStart("PACK____pack.zip____https://example.com/pack.zip");
        assertNull(nextService());
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        TMNativeActivity.downloadStart("Pack____pack.zip____https://example.com/pack.zip");
        assertNull(nextService());
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        TMNativeActivity.downloadStart("Pack____pack.zip____https://example.com/pack.zip");
        assertQueued("Pack", "pack.zip", "https://example.com/pack.zip");
    }

    @Test
    public void parameterWithoutSeparatorGivesEmptyParts() {
        // With no separator, every part is empty rather than the whole string landing in the first
        // part, and a service start is still queued.
        TMNativeActivity.downloadStart("nothing");
        assertQueued("", "", "");
    }

    @Test
    public void successfulEntryIsInstalledAndOnlyAMissingFileIsFetchedAgain() throws Exception {
        // Done has its .tmp file on disk and Gone has none, yet both report success.
        enqueue("Done", "done.zip", DownloadManager.STATUS_SUCCESSFUL);
        new File(folder, "done.zip.tmp").createNewFile();
        enqueue("Gone", "gone.zip", DownloadManager.STATUS_SUCCESSFUL);

        // downloadStart itself installs a successful entry whose .tmp file exists, turning it into
        // done.zip, and queues nothing.
        TMNativeActivity.downloadStart("Done____done.zip____https://example.com/done.zip");
        assertNull(nextService());
        assertTrue(new File(folder, "done.zip").exists());
        // A success whose file is missing counts as not done, so the download is queued again.
        TMNativeActivity.downloadStart("Gone____gone.zip____https://example.com/gone.zip");
        assertQueued("Gone", "gone.zip", "https://example.com/gone.zip");
    }

    @Test
    public void downloadProgressReportsEachEntryAndRemovesFinishedOnes() throws Exception {
        enqueue("Done", "done.zip", DownloadManager.STATUS_SUCCESSFUL);
        new File(folder, "done.zip.tmp").createNewFile();
        enqueue("Next", "next.zip", DownloadManager.STATUS_PENDING);
        enqueue("Gone", "gone.zip", DownloadManager.STATUS_SUCCESSFUL);

        // Uri.fromFile's string form for a file in the folder, as the URI field reports it.
        String uri = "file://" + folder + "/";
        // Each entry is DOWNLOAD, then the IDENTIFIER, URI, TOTAL, CURRENT, STATUS and ERROR tags,
        // each followed by its value and four underscores. The filter matches ignoring case, so
        // next gives only Next.
        assertEquals("DOWNLOAD____IDENTIFIERNext____URI" + uri + "next.zip.tmp____TOTAL0____CURRENT0____STATUSpending____ERRORnone____",
                TMNativeActivity.downloadProgress("next"));
        // An empty filter reports every entry in queue order. Done is installed and shows
        // installed, Next stays pending, and Gone's missing file shows failed with an error text.
        assertEquals("DOWNLOAD____IDENTIFIERDone____URI" + uri + "done.zip.tmp____TOTAL0____CURRENT0____STATUSinstalled____ERRORnone____"
                + "DOWNLOAD____IDENTIFIERNext____URI" + uri + "next.zip.tmp____TOTAL0____CURRENT0____STATUSpending____ERRORnone____"
                + "DOWNLOAD____IDENTIFIERGone____URI" + uri + "gone.zip.tmp____TOTAL0____CURRENT0____STATUSfailed____ERRORdownloaded file doesn't exist.____",
                TMNativeActivity.downloadProgress(""));
        // downloadProgress installed Done just as downloadStart does: its .tmp was renamed.
        assertTrue(new File(folder, "done.zip").exists());
        // Robolectric's cursor reads 0 for every id, which is the first entry's.
        assertEquals(2, manager.query(new DownloadManager.Query()).getCount());
    }

    @Test
    public void receiverIsRegisteredAndReadsTheCompletedDownload() {
        // The receiver has to be declared for ACTION_DOWNLOAD_COMPLETE, and the package manager
        // lookup proves that it is.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE), 0);
        assertEquals(TMNativeDownloadReceiver.class.getName(), receivers.get(0).activityInfo.name);
        long id = enqueue("Done", "done.zip", DownloadManager.STATUS_SUCCESSFUL);
        // One intent names a real entry and the other has no EXTRA_DOWNLOAD_ID. The test passes as
        // long as neither call throws.
        new TMNativeDownloadReceiver().onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        new TMNativeDownloadReceiver().onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Smallest owner that getInstance accepts. It has a null lifecycle, its own store, and a fixed
     * toString so the dump text is predictable.
     */
    static class Owner implements LifecycleOwner, ViewModelStoreOwner {
        final ViewModelStore store = new ViewModelStore();

        @Override
        public Lifecycle getLifecycle() {
            return null;
        }

        @Override
        public ViewModelStore getViewModelStore() {
            return store;
        }

        @Override
        public String toString() {
            return "owner";
        }
    }

    @Test
    public void loaderManagerWritesItsOwnerAndStore() {
        StringWriter text = new StringWriter();
        Owner owner = new Owner();
        // fd is null here, and the stub's dump never reads it.
        LoaderManager.getInstance(owner).dump("  ", null, new PrintWriter(text, true), new String[0]);
        // println writes the platform's line separator, so it is turned into \n before comparing.
        assertEquals("  owner=owner\n  store=" + owner.store + "\n", text.toString().replace(System.lineSeparator(), "\n"));
    }
}
