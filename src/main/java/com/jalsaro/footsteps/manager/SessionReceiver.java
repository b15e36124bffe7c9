/*
 * Base class for code that reacts to SessionManager's local broadcasts about added and updated
 * samples and workouts. register subscribes it to the EntityAdded and EntityUpdated actions
 * through the manager's context, and unregister removes it. onReceive reads the EntityId and
 * EntityName extras written by SessionManager.broadcast and calls the matching hook, which does
 * nothing unless a subclass overrides it. Bio and CombometerState events are accepted and ignored.
 */
package com.jalsaro.footsteps.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.jalsaro.footsteps.greendao.Bio;
import com.jalsaro.footsteps.greendao.CombometerState;
import com.jalsaro.footsteps.greendao.Sample;
import com.jalsaro.footsteps.greendao.Workout;

public abstract class SessionReceiver extends BroadcastReceiver {

    public SessionReceiver(SessionManager mgr) {
        manager = mgr;
    }
    private final String className = getClass().getName();
    private SessionManager manager;


    /**
     * Registers only the added and updated actions, so EntityDeleted broadcasts never reach this
     * receiver through register.
     */
    public final void register() {

        LocalBroadcastManager broadcastManager =
                LocalBroadcastManager.getInstance(manager.context);

        broadcastManager.registerReceiver(
                this,
                new IntentFilter("com.jalsaro.footsteps.SessionManager.EntityAdded"));
        broadcastManager.registerReceiver(
                this,
                new IntentFilter("com.jalsaro.footsteps.SessionManager.EntityUpdated"));

        new StringBuilder().append("registered ").append(this.getClass().getCanonicalName());
    }

    public final void unregister() {
        LocalBroadcastManager broadcastManager =
                LocalBroadcastManager.getInstance(manager.context);
        broadcastManager.unregisterReceiver(this);
        new StringBuilder().append("unregistered ").append(this.getClass().getCanonicalName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.jalsaro.footsteps.SessionManager.EntityAdded": {
                // 0 is the fallback when the intent carries no EntityId.
                long entityId = intent.getLongExtra("EntityId", 0l);
                String entityName = intent.getStringExtra("EntityName");

                if (entityName.equals(Sample.class.getName())) {
                    onSampleAdded(entityId);
                } else if (entityName.equals(Workout.class.getName())) {
                    onWorkoutAdded(entityId);
                } else if (entityName.equals(Bio.class.getName())) {
                } else if (entityName.equals(CombometerState.class.getName())) {
                } else {
                    // Any entity class other than the four handled here throws, so a new entity
                    // kind that broadcasts must be added to both switch branches.
                    throw new RuntimeException("handling: " + entityName + " not implemented yet");
                }
            }
            break;
            case "com.jalsaro.footsteps.SessionManager.EntityUpdated": {
                long entityId = intent.getLongExtra("EntityId", 0l);
                String entityName = intent.getStringExtra("EntityName");

                if (entityName.equals(Sample.class.getName())) {
                    onSampleUpdated(entityId);
                } else if (entityName.equals(Workout.class.getName())) {
                    onWorkoutUpdated(entityId);
                } else if (entityName.equals(Bio.class.getName())) {
                } else if (entityName.equals(CombometerState.class.getName())) {
                } else {
                    throw new RuntimeException("handling: " + entityName + " not implemented yet");
                }
            }
            break;
            // Any action other than the two registered ones throws.
            default:
                throw new RuntimeException("not implemented");
        }

    }

    public void onWorkoutAdded(long workoutId) {
    }

    public void onWorkoutUpdated(long workoutId) {
    }

    public void onSampleAdded(long sampleId) {
    }

    public void onSampleUpdated(long sampleId) {
    }


}
