// Stand-in for the host's NativeActivity under Robolectric: onCreate runs only Activity.onCreate and
// loads no native code.
package shadows;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
    @RealObject
    protected NativeActivity nativeActivity;

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike NativeActivity, it takes neither the window's surface nor its input queue.
        Reflector.reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
    }
}
