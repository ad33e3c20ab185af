/*
 * Tests the calls between the engine and TMNativeActivity: keyboardShow and keyboardHide with the
 * input field, the browser and fatal-error calls, the display size and orientation the activity
 * reports, and the full-screen flags it keeps. The engine's side is read from the printed calls in
 * engine(). UI work that the calls post is run by idling the main looper before the field is
 * checked.
 */
package com.callemex.aeroflyfs2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.text.InputFilter;
import android.view.Surface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;


public class EngineCallsTest extends AppTest {
    ActivityController<TMNativeActivity> controller;
    TMNativeActivity activity;

    @Before
    public void startActivity() throws Exception {
        controller = startWithObbFile();
        activity = controller.get();
    }

    /**
     * Appends the way typing would, so the field's filters apply to the new text and
     * InputTextWatcher reports the result to the engine.
     */
    void type(String text) {
        activity.inputField.getText().append(text);
    }

    @Test
    public void keyboardShowTakesLengthAllowedCharsAndValue() {
        // The parameter is the maximum length, the allowed characters and the initial value,
        // joined by two underscores: 8, ABC and ABxC.
        TMNativeActivity.keyboardShow("8__ABC__ABxC");
        shadowOf(Looper.getMainLooper()).idle();
        // The initial value passes through the filters too, and text is cut at the first character
        // outside ABC, so ABxC becomes AB, not ABC.
        assertEquals("AB", activity.inputField.getText().toString());
        // The length filter sits second in the field's filter array.
        assertEquals(8, ((InputFilter.LengthFilter) activity.inputField.getFilters()[1]).getMax());
        // Appending CxA keeps C and is cut at x, so the A after it is lost as well: ABC.
        type("CxA");
        assertEquals("ABC", activity.inputField.getText().toString());
        assertTrue(engine(), engine().contains("eventtextentered(ABC, 0)"));
    }

    @Test
    public void keyboardShowWithoutDelimiterKeepsTheDefaults() {
        // Without the two-underscore delimiter, the whole parameter is ignored. The field starts
        // empty, and the default limits apply.
        TMNativeActivity.keyboardShow("hello");
        // keyboardShown is set on the calling thread right away, before the looper runs the posted
        // field work.
        assertTrue(activity.keyboardShown);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.inputField.getText().toString());
        // Letters, digits, '.', '-', space and '_' pass, but '!' does not. The text is cut there,
        // so the x after it is dropped too.
        type("a.Z-9 _!x");
        assertEquals("a.Z-9 _", activity.inputField.getText().toString());
        // 7 characters plus 10 digits would make 17, but the default limit of 16 keeps only 0 to
        // 8.
        type("0123456789");
        assertEquals("a.Z-9 _012345678", activity.inputField.getText().toString());
        assertTrue(engine(), engine().contains("eventtextentered(a.Z-9 _012345678, 0)"));
    }

    @Test
    public void keyboardHideActsOnlyOnceTheFieldExists() {
        // While no field has been created, keyboardHide leaves keyboardShown unchanged.
        activity.keyboardShown = true;
        TMNativeActivity.keyboardHide("");
        assertTrue(activity.keyboardShown);

        // An empty parameter still creates the field and brings up the soft keyboard once the
        // looper runs.
        TMNativeActivity.keyboardShow("");
        shadowOf(Looper.getMainLooper()).idle();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        TMNativeActivity.keyboardHide("");
        assertFalse(activity.keyboardShown);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void openBrowserWindowViewsTheUrl() {
        // The URL goes out as an ACTION_VIEW intent started from the activity.
        TMNativeActivity.openBrowserWindow("https://example.com/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/page", intent.getDataString());
    }

    @Test
    public void showFatalErrorDialogShowsTheMessage() {
        // The open dialog holds dialogLock's one permit. LaunchFlowTest shows the permit is
        // returned when the dialog is closed.
        TMNativeActivity.showFatalErrorDialog("engine failed");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.error_title), shadowOf(dialog).getTitle().toString());
        assertEquals("engine failed", shadowOf(dialog).getMessage().toString());
        assertEquals(0, activity.dialogLock.availablePermits());
    }

    @Test
    public void displaySizeAndOrientationReachTheEngine() throws Exception {
        // Robolectric's default screen is 320 x 470 px at 160 dpi. That is 2 inches, or 50.8 mm,
        // wide and 2.9375 inches, or 74.6125 mm, high. The orientation is reported first, as not
        // horizontal and previously portrait.
        assertTrue(engine(), engine().contains("orientation(0, 1)\ndisplaysize(50.8, 74.6125, 320, 470)"));

        // A second activity is built after the accelerometer is added, so the sensor is there when
        // that activity starts.
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        activity = Robolectric.buildActivity(TMNativeActivity.class).setup().get();
        // Drops the second activity's start-up output, so only calls caused by the sensor events
        // remain.
        engine.reset();
        shadowOf(activity.display).setRotation(Surface.ROTATION_270);
        // Gravity along x, then along y, with the display turned to ROTATION_270. Together the two
        // events give exactly one call, orientation(1, 0): horizontal and not previously portrait.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9.8f, 0}).build());
        assertEquals("orientation(1, 0)\n", engine());
    }

    @Test
    public void fullScreenIsSetAgainWhenTheBarsComeBack() {
        View decor = activity.getWindow().getDecorView();
        // The six immersive flags the activity keeps on the decor view.
        int immersive = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        assertEquals(immersive, decor.getSystemUiVisibility());

        // When the bars come back (FULLSCREEN cleared), the listener sets all six flags again.
        decor.setSystemUiVisibility(0);
        decor.dispatchSystemUiVisibilityChanged(0);
        assertEquals(immersive, decor.getSystemUiVisibility());

        // A change that keeps FULLSCREEN set is left as it is.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());

        // Pausing and resuming restores the flags even without a visibility event.
        decor.setSystemUiVisibility(0);
        controller.pause().resume();
        assertEquals(immersive, decor.getSystemUiVisibility());
    }
}
