// Stand-in for the job queue service of the androidx core library that the app was built with: only
// the members that the app calls, public as the app calls them. Each start runs one intent of work.
package androidx.core.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobIntentService extends Service {
    /** Held while work is queued. */
    public static final Object sLock = new Object();

    /** Queues work for one component. */
    public static class WorkEnqueuer {
        public final Context context;
        public final ComponentName component;
        public int jobId;

        public WorkEnqueuer(Context context, ComponentName component) {
            this.context = context;
            this.component = component;
        }

        public void ensureJobId(int jobId) {
            this.jobId = jobId;
        }

        public void enqueueWork(Intent work) {
            context.startService(new Intent(work).setComponent(component));
        }
    }

    public static WorkEnqueuer getWorkEnqueuer(Context context, ComponentName component, boolean hasJobId, int jobId) {
        // Makes a new enqueuer on each call and ignores hasJobId and jobId, unlike the library,
        // which keeps one per component.
        return new WorkEnqueuer(context, component);
    }

    /** Does the work of one intent. */
    public abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs the work on the calling thread before returning, unlike the library, which does it
        // on a background thread.
        onHandleWork(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
