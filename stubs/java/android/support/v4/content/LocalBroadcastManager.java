package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the support library's LocalBroadcastManager. An in-process broadcaster: a broadcast
 * goes to every registered receiver with a matching IntentFilter (once per receiver). Like the
 * original, the receivers are picked when the broadcast is sent and called later on the main
 * looper, in sending order, through Handler.post; a receiver unregistered in between is skipped.
 * One instance per application object, i.e. per process (a host such as Robolectric that makes a
 * new Application in the same JVM gets a fresh instance).
 */
public class LocalBroadcastManager {
    private static LocalBroadcastManager instance;

    final Context appContext;
    private final Handler mainHandler;
    private final Map<BroadcastReceiver, List<IntentFilter>> receivers = new LinkedHashMap<>();

    private LocalBroadcastManager(Context appContext) {
        this.appContext = appContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static LocalBroadcastManager getInstance(Context context) {
        synchronized (LocalBroadcastManager.class) {
            Context appContext = context.getApplicationContext();
            // A call whose application context differs from the kept one replaces the shared
            // instance, and the new instance starts with no receivers; the support library makes
            // its instance once and keeps it for the life of the process.
            if (instance == null || instance.appContext != appContext) {
                instance = new LocalBroadcastManager(appContext);
            }
            return instance;
        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            List<IntentFilter> filters = receivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<>();
                receivers.put(receiver, filters);
            }
            filters.add(filter);
        }
    }

    /** Drops every filter of the receiver. */
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            receivers.remove(receiver);
        }
    }

    /** True when at least one receiver matched. */
    public boolean sendBroadcast(final Intent intent) {
        String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
        final List<BroadcastReceiver> targets = new ArrayList<>();
        synchronized (receivers) {
            for (Map.Entry<BroadcastReceiver, List<IntentFilter>> entry : receivers.entrySet()) {
                for (IntentFilter filter : entry.getValue()) {
                    if (filter.match(intent.getAction(), type, intent.getScheme(), intent.getData(),
                            intent.getCategories(), "LocalBroadcastManager") >= 0) {
                        targets.add(entry.getKey());
                        break;
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    boolean registered;
                    synchronized (receivers) {
                        registered = receivers.containsKey(receiver);
                    }
                    if (registered) {
                        receiver.onReceive(appContext, intent);
                    }
                }
            }
        });
        return true;
    }
}
