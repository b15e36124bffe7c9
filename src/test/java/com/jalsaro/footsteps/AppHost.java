/*
 * Each test builds one AppHost and calls start before anything else; every other method then plays
 * one user or system action and ends in idle. That way, the intents the app sent to the service
 * and the work both posted on the main looper have run before the test asserts. The activity
 * controller and the service are kept in public fields, so tests can also read the service's state
 * or destroy both. startId grows with every intent delivered over the host's life.
 */
package com.jalsaro.footsteps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Toolbar;

import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.manager.StepDataManager;
import com.jalsaro.footsteps.session.StepTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Plays the system's part for the app under Robolectric: launches SplashActivity as the launcher
 * would, follows it to the activity it starts, creates PedometerService when the screen binds it,
 * and hands the service every intent the app sends it with startService.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<PedometerActivity> activity;
    public PedometerService service;
    /**
     * Raised before each delivery, so the first intent gets id 1 and each later one a new id.
     */
    private int startId = 0;

    /** Robolectric makes a new Application per test in one JVM: the app's singletons start anew. */
    public AppHost() {
        try {
            for (Class<?> c : new Class<?>[] {StepTracker.class, SessionManager.class, StepDataManager.class}) {
                // Clears the static field named instance in each of the three classes, so nothing
                // an earlier test left there is reachable through it in this test.
                java.lang.reflect.Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing field means the reset can no longer be done; the test fails here rather
            // than run on an earlier test's objects.
            throw new AssertionError(e);
        }
    }

    /** Launcher -> SplashActivity -> PedometerActivity, with the service bound and started. */
    public PedometerActivity start() {
        // setup runs the splash screen to resumed; the intent it started is then used to build the
        // pedometer screen, so whatever that intent carries reaches it.
        Intent next = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get()).getNextStartedActivity();
        // Only created here: the service binding has to be registered before the activity goes on
        // to start, resume and show.
        activity = Robolectric.buildActivity(PedometerActivity.class, next).create();
        service = Robolectric.buildService(PedometerService.class).create().get();
        // From now on a bindService for this component is answered with this service's binder,
        // instead of Robolectric's default.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PedometerService.class),
                service.onBind(new Intent(app, PedometerService.class)));
        activity.start().postCreate(null).resume().visible();
        idle();
        return activity.get();
    }

    /** Delivers the intents the app passed to startService, then runs what they posted. */
    public void idle() {
        // The rounds stop at 20, so work that keeps starting the service cannot loop forever. Each
        // round first runs what is posted, then delivers one intent. For example, three queued
        // intents take rounds 1-3, and round 4 runs the third's posted work and then finds none.
        // After 20 rounds, intents may still wait, and the 20th's posted work has not run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            // Flags 0: each intent is delivered as a first start, not a redelivery.
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** Taps the toolbar's navigation button: the navigation menu on a top page, Up on a sub-page. */
    public void tapNavigationButton() {
        Toolbar toolbar = activity.get().findViewById(R.id.toolbar);
        // Looks through the toolbar's children for the ImageButton that shows the navigation icon.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** Picks an item of the navigation that the toolbar's navigation button opens. */
    public void navigate(int itemId) {
        tapNavigationButton();
        // The popup the tap just showed. On a sub-page the tap shows none and this is an older
        // popup, so navigate belongs on a top-level page only.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the activity's listener with the menu item, as a tap on it would. An id not in the
        // menu gives the listener null.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /** The back key as Activity.onBackPressed does it on a device (Robolectric's only finishes). */
    public void back() {
        // Pops right away; with an empty back stack it does nothing.
        activity.get().getFragmentManager().popBackStackImmediate();
        idle();
    }

    /** Steps as the detector delivers them: f3(time, interval, ActivityType ordinal). */
    public void steps(int count, long intervalNanos, int activityType) {
        // All steps of one call carry nearly the same wall time; their spacing comes only from
        // intervalNanos.
        for (int i = 0; i < count; i++) {
            service.f3(System.currentTimeMillis(), intervalNanos, activityType);
        }
        idle();
    }
}
