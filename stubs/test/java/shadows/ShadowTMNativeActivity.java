// Stand-in for the native engine under Robolectric: each of TMNativeActivity's native methods prints
// the values it got, one line a call.
package shadows;

import com.callemex.aeroflyfs2021.TMNativeActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * When this shadow is active, Robolectric sends calls to TMNativeActivity's native methods to
 * these static methods instead, so the values only print and never reach the engine.
 */
@Implements(TMNativeActivity.class)
public class ShadowTMNativeActivity extends ShadowNativeActivity {
    @Implementation
    protected static void eventtextentered(String text, int finished) {
        System.out.println("eventtextentered(" + text + ", " + finished + ")");
    }

    @Implementation
    protected static void obbmountpath(String obbpath, String obbmountpath, String app_pathname, String app_pathname_nopkg) {
        System.out.println("obbmountpath(" + obbpath + ", " + obbmountpath + ", " + app_pathname + ", " + app_pathname_nopkg + ")");
    }

    @Implementation
    protected static void orientation(int horizontal, int waspreviouslyportrait) {
        System.out.println("orientation(" + horizontal + ", " + waspreviouslyportrait + ")");
    }

    @Implementation
    protected static void displaysize(double width_mm, double height_mm, int width_px, int height_px) {
        System.out.println("displaysize(" + width_mm + ", " + height_mm + ", " + width_px + ", " + height_px + ")");
    }
}
