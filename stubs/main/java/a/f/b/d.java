// Stand-in for the job queue service of the support library that the app was built with: only the
// members that the app calls, under the names it calls. Each start runs one intent of work.
package a.f.b;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class d extends Service {
    /** Held while work is queued. */
    public static final Object d = new Object();

    /** Queues work for one component. */
    public static class e {
        public final Context context;
        public final ComponentName component;
        public int jobId;

        public e(Context context, ComponentName component) {
            this.context = context;
            this.component = component;
        }

        public void b(int jobId) {
            this.jobId = jobId;
        }

        public void a(Intent work) {
            context.startService(new Intent(work).setComponent(component));
        }
    }

    public static e b(Context context, ComponentName component, boolean hasJobId, int jobId) {
        return new e(context, component);
    }

    /** Does the work of one intent. */
    public abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onHandleWork(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
