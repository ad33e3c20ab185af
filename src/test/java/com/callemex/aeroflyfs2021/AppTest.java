/*
 * Base for the Robolectric tests. Before each test it clears TMNativeActivity.instance and
 * ObbState.mainPath, which are static and so carry over between tests. It also redirects
 * System.out into a buffer that engine() returns, because the engine shadow prints its calls
 * there. After each test the saved stream is put back. The helpers place a main OBB file, start
 * TMNativeActivity with it, and wait for the launcher's check.
 */
package com.callemex.aeroflyfs2021;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import app.obb.state.ObbState;
import com.google.android.vending.expansion.downloader.Helpers;

/** Runs the app under Robolectric, where the engine stand-in prints what the engine gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Collects everything printed while a test runs. A test may reset it to look only at later
     * calls.
     */
    final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The real System.out, kept so releaseEngine can restore it and Start can print past the
     * capture.
     */
    PrintStream out;

    @Before
    public void captureEngine() {
        TMNativeActivity.instance = null;
        ObbState.mainPath = "";
        out = System.out;
        System.setOut(new PrintStream(engine, true));
    }

    @After
    public void releaseEngine() {
        System.setOut(out);
    }

    String engine() {
        return engine.toString();
    }

    /** Puts the main OBB file in the OBB folder and returns its path. */
    static String putObb(Context context, byte[] content) throws Exception {
        // The same name TMDownloaderActivity.obbFiles leads to: the main file with version code
        // 202115, in the OBB folder under shared storage.
        File file = new File(Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, 202115)));
        // mkdirs makes the OBB folder if it is missing. Without it, Files.write would throw
        // NoSuchFileException.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file.getPath();
    }

    /** Starts TMNativeActivity with its main OBB file in place. */
    ActivityController<TMNativeActivity> startWithObbFile() throws Exception {
        // The path is placed in ObbState before the activity is built. With mainPath left empty,
        // as in LaunchFlowTest, the activity shows the missing-OBB dialog instead.
        ObbState.mainPath = putObb(context, new byte[1]);
        return Robolectric.buildActivity(TMNativeActivity.class).setup();
    }

    /** Waits until the launcher's background check is done and its result is shown. */
    static void awaitCheck(TMDownloaderActivity launcher) throws InterruptedException {
        String verifying = launcher.getString(R.string.text_verifying_download);
        // Polls at most 500 times, 10 ms apart, so about five seconds. The loop stops once
        // statusText leaves the verifying text; after the limit it returns without failing, and
        // the caller's asserts fail instead.
        for (int i = 0; i < 500 && verifying.contentEquals(launcher.statusText.getText()); i++) {
            Thread.sleep(10);
            // Idling the main looper runs work posted to the main thread, which is where the
            // check's result lands.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
