/*
 * Robolectric tests that run PedometerActivity and its service through AppHost. Preferences a test
 * depends on are written before new AppHost() and start, so the app reads them at startup. Actions
 * are button clicks, answers to the latest dialog, synthetic steps and looper ticks, each followed
 * by idle or a tick so the service's work has run. Assertions read screen text, public StepTracker
 * fields, and rows read directly from SessionManager's database. The helpers at the top are shared
 * by all the tests.
 */
package com.jalsaro.footsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.model.WorkoutState;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.util.FormatHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2-10 and 18: the pedometer screen and its service, run from the start command. */
@RunWith(RobolectricTestRunner.class)
public class PedometerTest {
    /**
     * In nanoseconds: 0.5 s between steps, 2 steps a second, 120 a minute.
     */
    static final long HALF_SECOND = 500_000_000L;
    /**
     * ActivityType ordinals as f3 takes them.
     */
    static final int WALKING = 2, RUNNING = 3;

    /**
     * The default preferences file, the one the app reads, so values written here reach it.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static String text(PedometerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(PedometerActivity a, int id, AppHost host) {
        a.findViewById(id).performClick();
        host.idle();
    }

    /** Clicks a button of the latest dialog, as the user does, and lets the service act. */
    static void answer(int which, AppHost host) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        host.idle();
    }

    /**
     * Advances the main looper's clock and runs what falls due, such as the screen's periodic
     * refresh.
     */
    static void tick(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * First row only, every column read as a double; null when the query returns no row.
     */
    static double[] row(String sql) {
        try (Cursor c = SessionManager.getInstance(RuntimeEnvironment.getApplication()).database.rawQuery(sql, null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            double[] values = new double[c.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = c.getDouble(i);
            }
            return values;
        }
    }

    static long rows(String table) {
        // count(*) always yields one row, so row never returns null here.
        return (long) row("SELECT count(*) FROM " + table)[0];
    }

    /** The service's own private query of the detector or its players. */
    static boolean service(AppHost host, String method) {
        try {
            java.lang.reflect.Method m = BasePedometerService.class.getDeclaredMethod(method);
            m.setAccessible(true);
            return (Boolean) m.invoke(host.service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static PedometerFragment fragment(PedometerActivity a) {
        return (PedometerFragment) a.getFragmentManager().findFragmentByTag("BasePedometerFragment");
    }

    static int icon(PedometerActivity a, int id) {
        // The resource id the button's current drawable was loaded from, so icons compare as ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String notice(Notification n) {
        // Ticker and text joined with " | ", so one string checks both.
        return n.tickerText + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void stepsShowLiveAndAreSaved() {
        prefs().edit().putString("pref_distance_unit", "meters").commit();
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        click(a, R.id.btn_start_finish, host);
        host.steps(20, HALF_SECOND, WALKING);
        // The tick lets the periodic refresh write the values below into the views.
        tick(1000);
        assertEquals("20", text(a, R.id.step_count));
        // 20 steps of 0.762 m make 15.24 m, shown to one decimal.
        assertEquals("15.2", text(a, R.id.distance));
        assertEquals("3.4", text(a, R.id.speed));
        // 20 steps in 10 s make 120 a minute.
        assertEquals("120", text(a, R.id.pace));
        assertEquals("WALKING", text(a, R.id.combined_state));
        assertEquals(View.GONE, a.findViewById(R.id.step_count_running).getVisibility());
        StepTracker tracker = StepTracker.getInstance(a);
        // 20 steps of 0.5 s each.
        assertEquals(10.0, tracker.currentSession.walkingDuration, 1e-6);
        double calories = tracker.currentSession.walkingCalories;
        assertTrue(calories > 0.5 && calories < 1.0);

        // A change of activity stores the walking sample; both shares show beside the totals.
        host.steps(10, 300_000_000L, RUNNING);
        assertEquals("30", text(a, R.id.step_count));
        assertEquals("20", text(a, R.id.step_count_walking));
        assertEquals("10", text(a, R.id.step_count_running));
        assertEquals(View.VISIBLE, a.findViewById(R.id.step_count_running).getVisibility());
        assertEquals(1, rows("WORKOUT"));
        // row reads the first row only: the finished walking sample.
        double[] sample = row("SELECT ACTIVITY_TYPE, STEP_COUNT, DURATION, DISTANCE, CALORIES_BURNED, WORKOUT_ID FROM SAMPLE");
        assertEquals(ActivityType.walking.value, sample[0], 0);
        assertEquals(20, sample[1], 0);
        assertEquals(10.0, sample[2], 1e-6);
        // The same 20 × 0.762 m = 15.24 m, stored unrounded.
        assertEquals(15.24, sample[3], 1e-6);
        assertEquals(calories, sample[4], 1e-9);
        // The sample points at the only workout row.
        assertEquals(row("SELECT _id FROM WORKOUT")[0], sample[5], 0);
        // The body data the sample was counted with: 30 in, 40 in, 150 lb.
        double[] bio = row("SELECT WALK_STEP_LENGTH, RUN_STEP_LENGTH, WEIGHT FROM BIO");
        // 30 × 0.0254 = 0.762 m and 40 × 0.0254 = 1.016 m; 150 lb × 0.4536 ≈ 68.04 kg.
        assertEquals(0.762, bio[0], 1e-6);
        assertEquals(1.016, bio[1], 1e-6);
        assertEquals(68.04, bio[2], 0.01);
        // A new weight starts a new row at the next sample, where the old row now ends.
        prefs().edit().putString("pref_weight", "160").commit();
        host.steps(5, HALF_SECOND, WALKING);
        double[] bioRange = row("SELECT count(*), min(TO_TIME), max(FROM_TIME) FROM BIO");
        assertEquals(2, bioRange[0], 0);
        // Equal values mean the old row's range ends exactly where the new one starts.
        assertEquals(bioRange[1], bioRange[2], 0);
    }

    @Test
    public void workoutStartsAndIsDiscardedOnlyWhenConfirmed() {
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        // There is no foreground notification before a workout starts.
        assertNull(shadowOf(host.service).getLastForegroundNotification());
        click(a, R.id.btn_start_finish, host);
        assertEquals("Finish", text(a, R.id.btn_start_finish));
        // The workout row is written when the workout starts, before any step.
        assertEquals(1, rows("WORKOUT"));
        assertEquals("Footsteps - Workout in progress | Workout in progress",
                notice(shadowOf(host.service).getLastForegroundNotification()));
        // 201 steps, just above the 200 at which a discard asks twice.
        host.steps(201, HALF_SECOND, WALKING);
        StepTracker tracker = StepTracker.getInstance(a);

        click(a, R.id.btn_start_finish, host);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Finish & Save Workout", choice.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("Discard Workout", choice.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The neutral button only closes the dialog; the workout goes on.
        answer(DialogInterface.BUTTON_NEUTRAL, host);
        assertEquals(WorkoutState.STARTED, tracker.sessionMode);

        // Finish & Save is behind the signing check, which this build does not pass: the workout
        // goes on.
        click(a, R.id.btn_start_finish, host);
        answer(DialogInterface.BUTTON_POSITIVE, host);
        assertEquals(WorkoutState.STARTED, tracker.sessionMode);
        assertEquals("201", text(a, R.id.step_count));
        assertEquals(1, rows("WORKOUT"));

        // Above 200 steps a discard asks a second time.
        click(a, R.id.btn_start_finish, host);
        answer(DialogInterface.BUTTON_NEGATIVE, host);
        assertEquals("Do you want to discard the current workout?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Declining the second question keeps the workout.
        answer(DialogInterface.BUTTON_NEGATIVE, host);
        assertEquals(WorkoutState.STARTED, tracker.sessionMode);
        click(a, R.id.btn_start_finish, host);
        answer(DialogInterface.BUTTON_NEGATIVE, host);
        // Confirming removes everything: the workout and sample rows, today's total, the
        // foreground notification, and the running service.
        answer(DialogInterface.BUTTON_POSITIVE, host);
        assertEquals(WorkoutState.STOPPED, tracker.sessionMode);
        assertEquals("Start", text(a, R.id.btn_start_finish));
        assertEquals(View.GONE, a.findViewById(R.id.btn_pause_resume).getVisibility());
        assertEquals("0", text(a, R.id.step_count));
        assertEquals("WORKOUT NOT STARTED", text(a, R.id.combined_state));
        assertEquals(0, tracker.todaySummary.totalSteps());
        assertEquals(0, rows("WORKOUT"));
        assertEquals(0, rows("SAMPLE"));
        assertNull(shadowOf(host.service).getLastForegroundNotification());
        assertTrue(shadowOf(host.service).isStoppedBySelf());
    }

    @Test
    public void pauseStopsAndResumeRestartsCounting() {
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        click(a, R.id.btn_start_finish, host);
        // True while the step detector is running.
        assertTrue(service(host, "checkNativeSession"));
        click(a, R.id.btn_pause_resume, host);
        assertEquals("Resume", text(a, R.id.btn_pause_resume));
        assertEquals("PEDOMETER PAUSED", text(a, R.id.combined_state));
        // a view rebuilt on coming back shows the state too
        host.navigate(R.id.nav_settings);
        host.back();
        assertEquals("PEDOMETER PAUSED", text(a, R.id.combined_state));
        // A pause stops the detector and removes the foreground notification.
        assertFalse(service(host, "checkNativeSession"));
        assertNull(shadowOf(host.service).getLastForegroundNotification());
        click(a, R.id.btn_pause_resume, host);
        assertEquals("Pause", text(a, R.id.btn_pause_resume));
        // Resumed but with no step yet, the state reads AUTO-PAUSED until steps arrive.
        assertEquals("AUTO-PAUSED", text(a, R.id.combined_state));
        assertTrue(service(host, "checkNativeSession"));
        host.steps(3, HALF_SECOND, RUNNING);
        tick(1000);
        assertEquals("RUNNING", text(a, R.id.combined_state));
    }

    @Test
    public void workoutTodayButtonSwitchesTotals() {
        // Capturing outside workouts lets steps count with no workout started.
        prefs().edit().putBoolean("pref_capture_outside_workouts", true).putString("pref_distance_unit", "meters").commit();
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        host.steps(5, HALF_SECOND, WALKING);
        // The workout view has no workout, so the 5 steps show only under Today.
        assertEquals("0", text(a, R.id.step_count));
        assertEquals("0.0", text(a, R.id.distance));
        click(a, R.id.btn_workout_today, host);
        assertEquals("Today", text(a, R.id.btn_workout_today));
        assertEquals("5", text(a, R.id.step_count));
        // 5 × 0.762 m = 3.81 m, shown as 3.8.
        assertEquals("3.8", text(a, R.id.distance));
        // The Start button is hidden while today's totals are shown.
        assertEquals(View.GONE, a.findViewById(R.id.btn_start_finish).getVisibility());
        click(a, R.id.btn_workout_today, host);
        assertEquals("Workout", text(a, R.id.btn_workout_today));
        assertEquals("0", text(a, R.id.step_count));
    }

    /**
     * Depth-first: the first Spinner found anywhere under v, or null.
     */
    static Spinner spinner(View v) {
        if (v instanceof Spinner) {
            return (Spinner) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Spinner s = spinner(((ViewGroup) v).getChildAt(i));
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    @Test
    public void toolbarSpinnerSetsActivityMode() {
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        Spinner spinner = spinner(a.findViewById(R.id.toolbar));
        assertEquals("Auto detect", spinner.getSelectedItem());
        spinner.setSelection(1);
        host.idle();
        // The stored mode is the position plus one: position 1 stores 2 and sets running.
        assertEquals(2, prefs().getInt("pref_activity_mode", -1));
        assertEquals(ActivityType.running, StepTracker.getInstance(a).activityType);
        spinner.setSelection(0);
        host.idle();
        // Position 0, Auto detect, stores 1 and sets walking.
        assertEquals(1, prefs().getInt("pref_activity_mode", -1));
        assertEquals(ActivityType.walking, StepTracker.getInstance(a).activityType);
    }

    @Test
    public void metronomeTogglesAndTakesItsInterval() {
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        click(a, R.id.btn_start_finish, host);
        click(a, R.id.btn_metronome, host);
        assertEquals(R.drawable.ic_metronome_active_24dp, icon(a, R.id.btn_metronome));
        assertEquals("0.70 sec", text(a, R.id.metronome_interval_label));
        assertTrue(service(host, "isMetronomeRunning"));

        assertTrue(a.findViewById(R.id.btn_metronome).performLongClick());
        NumberPicker picker = a.findViewById(R.id.picker_metronome);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // The picker counts in 0.02 s: 35 × 0.02 = 0.70 s; the 50 below gives 1.00 s.
        assertEquals(35, picker.getValue());
        PedometerFragment fragment = fragment(a);
        assertNotNull(fragment.metronomeActionMode);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 35, 50);
        assertEquals(1.0f, prefs().getFloat("pref_metronome_interval", 0), 0);
        assertEquals("1.00 sec", text(a, R.id.metronome_interval_label));
        // Closing the action mode, then ticking, lets the picker hide.
        fragment.metronomeActionMode.finish();
        tick(1000);
        assertEquals(View.GONE, picker.getVisibility());

        click(a, R.id.btn_metronome, host);
        assertEquals(R.drawable.ic_metronome_24dp, icon(a, R.id.btn_metronome));
        assertEquals(View.GONE, a.findViewById(R.id.metronome_interval_label).getVisibility());
        assertFalse(service(host, "isMetronomeRunning"));
    }

    @Test
    public void chimeSoundsOncePerChimeDistance() throws Exception {
        prefs().edit().putString("pref_distance_unit", "kilometers").putString("pref_walk_step_length", "100").commit();
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        assertTrue(a.findViewById(R.id.btn_chime).performLongClick());
        NumberPicker picker = a.findViewById(R.id.picker_chime);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Picker value 1 is the default; value 0 is ½ km, stored as 0.5.
        assertEquals(1, picker.getValue());
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 0);
        assertEquals(0.5f, prefs().getFloat("pref_chime_distance", 0), 0);
        fragment(a).chimeActionMode.finish();
        tick(1000);

        // The chime is switched on before the workout starts.
        click(a, R.id.btn_chime, host);
        assertEquals(R.drawable.ic_chime_active_24dp, icon(a, R.id.btn_chime));
        assertEquals("\u00BD km", text(a, R.id.chime_distance_label));
        click(a, R.id.btn_start_finish, host);
        java.lang.reflect.Field field = BasePedometerService.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        // The service's private pool, read so the shadow can show what it played.
        SoundPool pool = (SoundPool) field.get(host.service);
        // 100 in steps of 2.54 m: the 197th passes 500 m.
        host.steps(196, HALF_SECOND, WALKING);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.chime));
        host.steps(1, HALF_SECOND, WALKING);
        assertEquals(1, shadowOf(pool).getResourcePlaybacks(R.raw.chime).size());
        // Once the chime has sounded, nothing stays pending.
        assertFalse(StepTracker.getInstance(a).chimePending);

        click(a, R.id.btn_chime, host);
        assertEquals(R.drawable.ic_chime_24dp, icon(a, R.id.btn_chime));
        assertEquals(View.GONE, a.findViewById(R.id.chime_distance_label).getVisibility());
    }

    @Test
    public void freeEditionStopsCountingAt3000StepsADay() {
        // 2998 steps have already been counted today.
        prefs().edit().putInt("pref_chime_current", 2998).putLong("pref_chime_prev", System.currentTimeMillis()).commit();
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        // The test requires status 2 before it checks the limit.
        assertEquals(2, FootstepsApplication.getInstance().licenseStatus);
        assertEquals("total today:2,998", text(a, R.id.total_count));
        click(a, R.id.btn_start_finish, host);
        host.steps(5, HALF_SECOND, WALKING);
        // Of 5 steps only 2 count: 2998 + 2 = 3000.
        assertEquals("2", text(a, R.id.step_count));
        assertEquals("total today:3,000", text(a, R.id.total_count));
        assertEquals("3000 STEP DAILY LIMIT REACHED", text(a, R.id.combined_state));
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Footsteps - 3000 step limit reached | 3000 step limit reached",
                notice(shadowOf(nm).getNotification(3)));
        // The steps counted before the limit are stored as one sample.
        assertEquals(1, rows("SAMPLE"));
    }

    @Test
    public void workoutFromYesterdayIsSplitAndTodayStartsAnew() {
        AppHost yesterday = new AppHost();
        PedometerActivity a = yesterday.start();
        click(a, R.id.btn_start_finish, yesterday);
        yesterday.steps(50, HALF_SECOND, WALKING);
        click(a, R.id.btn_pause_resume, yesterday);
        click(a, R.id.btn_pause_resume, yesterday);
        // Ends the first screen and service, so the second AppHost starts them anew from the
        // stored data.
        yesterday.activity.pause().stop().destroy();
        yesterday.service.onDestroy();
        // Everything stored happened a day earlier, when the daily limit was also reached.
        java.util.Calendar yesterdayNow = java.util.Calendar.getInstance();
        yesterdayNow.add(java.util.Calendar.DAY_OF_YEAR, -1);
        // Calendar moves back one calendar day at the same wall-clock time, so the shift is 24 h,
        // or 23 or 25 across a daylight-saving change.
        long shift = System.currentTimeMillis() - yesterdayNow.getTimeInMillis();
        // The same shift binds both placeholders of each UPDATE.
        Object[] day = {shift, shift};
        SessionManager.getInstance(a).database.execSQL("UPDATE SAMPLE SET START_TIME = START_TIME - ?, END_TIME = END_TIME - ?", day);
        SessionManager.getInstance(a).database.execSQL("UPDATE WORKOUT SET START_TIME = START_TIME - ?, END_TIME = END_TIME - ?", day);
        prefs().edit().putInt("pref_chime_current", 3000).putLong("pref_chime_prev", yesterdayNow.getTimeInMillis()).commit();

        AppHost host = new AppHost();
        PedometerActivity b = host.start();
        AlertDialog autosaved = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(autosaved.isShowing());
        assertEquals("Workout Autosaved", shadowOf(autosaved).getTitle().toString());
        assertEquals("Your last workout has been saved and a new one has been started.", shadowOf(autosaved).getMessage().toString());
        StepTracker tracker = StepTracker.getInstance(b);
        assertEquals("AUTO-PAUSED", text(b, R.id.combined_state));
        assertEquals(0, tracker.workoutSplitCount);
        assertEquals(WorkoutState.STARTED, tracker.sessionMode);
        // Yesterday's workout and the new one started in its place.
        assertEquals(2, rows("WORKOUT"));
        host.steps(3, HALF_SECOND, WALKING);
        click(b, R.id.btn_workout_today, host);
        // Today's count starts anew despite yesterday's limit: all 3 steps show.
        assertEquals("3", text(b, R.id.step_count));
        assertEquals(3, tracker.chimeCounter);
    }

    @Test
    public void serviceReactsToSystemBroadcasts() {
        AppHost host = new AppHost();
        PedometerActivity a = host.start();
        click(a, R.id.btn_start_finish, host);
        host.steps(5, HALF_SECOND, WALKING);
        host.service.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        host.idle();
        // A time change stores the sample in progress.
        assertEquals(1, rows("SAMPLE"));
        host.steps(5, HALF_SECOND, RUNNING);
        host.service.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        host.idle();
        assertEquals(2, rows("SAMPLE"));
        // Both stored samples count toward today: 5 + 5.
        assertEquals(10, StepTracker.getInstance(a).todaySummary.totalSteps());

        FormatHelper formats = FormatHelper.getInstance();
        host.service.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        host.idle();
        // A locale change replaces the shared FormatHelper instead of keeping the old one.
        assertNotSame(formats, FormatHelper.getInstance());

        // The detector is restarted half a second after the screen goes off.
        host.service.stopNativeCounting();
        host.service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.idle();
        // Still off right after the broadcast; it is on again only after 500 ms.
        assertFalse(service(host, "checkNativeSession"));
        tick(500);
        assertTrue(service(host, "checkNativeSession"));
    }
}
