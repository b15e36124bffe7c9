/*
 * Exercises StepTracker's rules through the running app, reusing PedometerTest's helpers to click,
 * answer dialogs, read preferences, and count or query database rows. The first test covers the
 * rollover at local midnight, which closes the open workout and starts a new one. The second
 * discards a workout and checks that steps outside workouts are kept. The third checks that steps
 * count only inside workouts and that a fast running cadence gives a longer stride.
 */
package com.jalsaro.footsteps;

import static com.jalsaro.footsteps.PedometerTest.HALF_SECOND;
import static com.jalsaro.footsteps.PedometerTest.RUNNING;
import static com.jalsaro.footsteps.PedometerTest.WALKING;
import static com.jalsaro.footsteps.PedometerTest.click;
import static com.jalsaro.footsteps.PedometerTest.prefs;
import static com.jalsaro.footsteps.PedometerTest.row;
import static com.jalsaro.footsteps.PedometerTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.session.StepTracker;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tracker's rules behind the pedometer jobs, driven through the running app. */
@RunWith(RobolectricTestRunner.class)
public class StepTrackerTest {
    @Test
    public void newDayStartsAtLocalMidnightAndSplitsTheWorkout() {
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        click(a, R.id.btn_start_finish, host);
        host.steps(5, HALF_SECOND, WALKING);
        StepTracker tracker = StepTracker.getInstance(a);
        // The next local midnight is today's date with the time cleared, plus one day.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_YEAR, 1);
        long next = midnight.getTimeInMillis();

        // One millisecond before midnight nothing rolls over: the 5 steps, the chime counter and
        // the split count stay as they were.
        tracker.checkDayRollover(next - 1);
        assertEquals(5, tracker.todaySummary.totalSteps());
        assertEquals(5, tracker.chimeCounter);
        assertEquals(0, tracker.workoutSplitCount);

        // The screen goes to the background: it unbinds, and the system tells the service.
        host.activity.pause().stop();
        host.service.onUnbind(new Intent(a, PedometerService.class));
        // At midnight, today's summary restarts empty at that instant and the chime counter
        // resets. The open workout is closed with its one sample and a new one is started, which
        // makes two WORKOUT rows.
        tracker.checkDayRollover(next);
        assertEquals(0, tracker.todaySummary.totalSteps());
        assertEquals(new Date(next), tracker.todaySummary.startDate);
        assertEquals(0, tracker.chimeCounter);
        assertEquals(1, rows("SAMPLE"));
        assertEquals(2, rows("WORKOUT"));
        host.idle();
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no screen bound, the split is reported by notification 0, and workoutSplitCount
        // stays at 1. When the screen resumes, it shows the Workout Autosaved dialog and the count
        // returns to 0.
        assertEquals("Footsteps - Workout auto finished, new one started | Workout auto finished, new one started",
                PedometerTest.notice(shadowOf(nm).getNotification(0)));
        assertEquals(1, tracker.workoutSplitCount);
        host.activity.start().resume();
        assertEquals("Workout Autosaved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(0, tracker.workoutSplitCount);
    }

    @Test
    public void discardKeepsStepsCapturedOutsideWorkouts() {
        // Counting outside workouts is turned on before the host starts; commit writes the setting
        // at once.
        prefs().edit().putBoolean("pref_capture_outside_workouts", true).commit();
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        host.steps(5, HALF_SECOND, WALKING);
        click(a, R.id.btn_start_finish, host);
        host.steps(10, HALF_SECOND, WALKING);
        // the running steps are still in the open sample when the workout is discarded
        host.steps(5, 300_000_000L, RUNNING);
        click(a, R.id.btn_start_finish, host);
        PedometerTest.answer(android.content.DialogInterface.BUTTON_NEGATIVE, host);
        StepTracker tracker = StepTracker.getInstance(a);
        // 5 walking steps before the workout plus the workout's 10 walking and 5 running give 20
        // for today. After the discard no WORKOUT row remains, and all three samples stay with a
        // null WORKOUT_ID.
        assertEquals(0, tracker.currentSession.totalSteps());
        assertEquals(20, tracker.todaySummary.totalSteps());
        assertEquals(0, rows("WORKOUT"));
        assertEquals(3, rows("SAMPLE"));
        assertEquals(20, row("SELECT sum(STEP_COUNT) FROM SAMPLE WHERE WORKOUT_ID IS NULL")[0], 0);
    }

    @Test
    public void stepsCountOnlyInWorkoutsAndFastRunningLengthensTheStride() {
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        StepTracker tracker = StepTracker.getInstance(a);
        host.steps(3, HALF_SECOND, WALKING);
        // Without a workout, and with capture outside workouts left off, steps reach neither
        // today's summary nor the chime counter.
        assertEquals(0, tracker.todaySummary.totalSteps());
        assertEquals(0, tracker.chimeCounter);

        click(a, R.id.btn_start_finish, host);
        host.steps(2, HALF_SECOND, RUNNING);
        // 40 in = 1.016 m a step; 0.3 s steps add (0.4 - 0.3) of it.
        assertEquals(2.032, tracker.currentSession.runningDistance, 1e-6);
        assertEquals(1.0, tracker.currentSession.runningDuration, 1e-9);
        host.steps(2, 300_000_000L, RUNNING);
        // The two 0.3 s steps lengthen the stride to 1.016 × 1.1 = 1.1176 m, so they add 2 ×
        // 1.1176 = 2.2352 m to the first 2.032 m.
        assertEquals(1.1176, tracker.getStepLength(ActivityType.running), 1e-6);
        assertEquals(2.032 + 2.2352, tracker.currentSession.runningDistance, 1e-6);
        // All four running steps count as running today; the three walking steps taken before the
        // workout were never counted.
        assertEquals(4, tracker.todaySummary.runningSteps);
        assertEquals(0, tracker.todaySummary.walkingSteps);
        assertTrue(tracker.currentSession.runningCalories > 0);
    }
}
