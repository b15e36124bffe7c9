package com.jalsaro.footsteps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.manager.StepDataManager;
import com.jalsaro.footsteps.session.StepTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the system's part for the app under Robolectric: launches SplashActivity as the launcher
 * would, follows it to the activity it starts, creates PedometerService when the screen binds it,
 * and hands the service every intent the app sends it with startService.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<PedometerActivity> activity;
    public PedometerService service;
    private int startId = 0;

    /** Robolectric makes a new Application per test in one JVM: the app's singletons start anew. */
    public AppHost() {
        try {
            for (Class<?> c : new Class<?>[] {StepTracker.class, SessionManager.class, StepDataManager.class}) {
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launcher -> SplashActivity -> PedometerActivity, with the service bound and started. */
    public PedometerActivity start() {
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        activity = Robolectric.buildActivity(PedometerActivity.class, next).create();
        service = Robolectric.buildService(PedometerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PedometerService.class),
                service.onBind(new Intent(app, PedometerService.class)));
        activity.start().postCreate(null).resume().visible();
        idle();
        return activity.get();
    }

    /** Delivers the intents the app passed to startService, then runs what they posted. */
    public void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** Steps as the detector delivers them: f3(time, interval, ActivityType ordinal). */
    public void steps(int count, long intervalNanos, int activityType) {
        for (int i = 0; i < count; i++) {
            service.f3(System.currentTimeMillis(), intervalNanos, activityType);
        }
        idle();
    }
}
