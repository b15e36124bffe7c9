package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Stand-in for the support library's LocalBroadcastManager under its real name; the work is done by
 * content.d (the same class under its ProGuard name), which this extends. sendBroadcast keeps its
 * ProGuard name a(Intent). One instance per application object, i.e. per process (a host such as
 * Robolectric that makes a new Application in the same JVM gets a fresh instance).
 */
public class LocalBroadcastManager extends d {
    private static LocalBroadcastManager instance;

    private LocalBroadcastManager(Context appContext) {
        super(appContext);
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LocalBroadcastManager.class) {
            Context appContext = context.getApplicationContext();
            if (instance == null || instance.appContext != appContext) {
                instance = new LocalBroadcastManager(appContext);
            }
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        a(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        a(receiver);
    }
}
