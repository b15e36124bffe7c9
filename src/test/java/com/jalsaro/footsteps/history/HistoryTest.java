/*
 * Drives the history screens end to end: the category list, the period totals, a period's
 * workouts, one workout with its samples, selection mode for sharing as CSV and for deleting, and
 * the activity totals and days shown when workouts are off. AsyncTasks go to a paused executor, so
 * settle() idles the host and runs the queued tasks in turn until none remain; every navigation,
 * click and confirmation passes through it. Data comes from the app itself, through workout() or
 * the tracker, or is saved directly through SessionManager, and rows() reads back what each screen
 * lists.
 */
package com.jalsaro.footsteps.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.jalsaro.footsteps.AppHost;
import com.jalsaro.footsteps.PedometerActivity;
import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.greendao.DaoSession;
import com.jalsaro.footsteps.greendao.Sample;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.util.FormatHelper;
import com.jalsaro.widget.CheckableLinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private final AppHost host = new AppHost();
    /**
     * Background tasks wait on this executor until settle() runs them, so a test sees a screen
     * only after its loads have finished.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private PedometerActivity activity;

    @Before
    public void setUp() {
        // The executor is installed before the host starts, so the first screen's tasks queue on
        // it as well.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = host.start();
    }

    /** Runs the main looper, the service's intents and the app's AsyncTasks until all is quiet. */
    private void settle() {
        // Idling can queue new tasks, and finished tasks can post results to the main looper, so
        // the loop repeats until runAll finds nothing left to run.
        do {
            host.idle();
        } while (background.runAll() > 0);
    }

    /**
     * One workout of walking steps 0.1 s apart: Start, the steps, then the close that the signed app
     * makes behind its signing check; the next starts at least a millisecond later.
     */
    private void workout(int steps) throws InterruptedException {
        activity.findViewById(R.id.btn_start_finish).performClick();
        settle();
        host.steps(steps, 100_000_000L, 2);
        StepTracker.getInstance(host.app).endSession(true);
        settle();
        Thread.sleep(2);
    }

    private void nav(int id) {
        host.navigate(id);
        settle();
    }

    /** The list rows (CheckableLinearLayout) on screen, top to bottom. */
    private List<View> rows() {
        List<View> rows = new ArrayList<>();
        collectRows(activity.findViewById(R.id.fragment_container), rows);
        return rows;
    }

    private static void collectRows(View view, List<View> rows) {
        // Rows nested inside a row are not searched. The session header on the workout screen is
        // itself a CheckableLinearLayout, so it is left out and only list rows are collected.
        if (view instanceof CheckableLinearLayout && view.getId() != R.id.session) {
            rows.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        // performClick returns false when the view has no click listener, so a click on a view
        // that does nothing fails here.
        assertTrue(view.performClick());
        settle();
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    private void selectMode() {
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_select, 0));
        settle();
    }

    private View decor(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private String modeTitle() {
        // The action mode title sits in the framework's own action_bar_title view, so its id is
        // looked up by name in the android package.
        return ((TextView) decor(Resources.getSystem().getIdentifier("action_bar_title", "id", "android"))).getText().toString();
    }

    private void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Reads the shared file through the content resolver, as a receiving app would. split drops
     * trailing empty strings, so the length is the header plus the data lines.
     */
    private String[] csv(Intent send) throws IOException {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = host.app.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes()).split("\n");
        }
    }

    private long samples() {
        // Counts the stored walking-and-running samples of any category, with no start or end
        // given; the delete tests use it to check that samples were removed.
        return SessionManager.countSamplesBetween(SessionManager.getInstance(host.app).daoMaster.newSession(),
                null, null, SessionManager.Category.ANY, ActivityType.walkingAndRunning);
    }

    @Test
    public void historyShowsWorkoutsTotalsListAndSamples() throws Exception {
        workout(30);
        workout(50);
        nav(R.id.nav_history);
        ListView categories = activity.findViewById(android.R.id.list);
        assertEquals("Workouts [2]", text(categories.getChildAt(0), android.R.id.text1));
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        settle();

        assertEquals("Workouts", title());
        List<View> totals = rows();
        // Today's totals add both workouts, 30 + 50 = 80, and the list ends with the all-time row.
        assertEquals("Today  [ 2 ]", text(totals.get(0), R.id.header));
        assertEquals("80", text(totals.get(0), R.id.total_steps));
        assertEquals("All  [ 2 ]", text(totals.get(totals.size() - 1), R.id.header));
        click(totals.get(0));

        assertEquals("Today  [ 2 ]", title());
        List<View> workouts = rows();
        assertEquals(2, workouts.size());
        // The newer 50-step workout is listed first.
        assertEquals("50", text(workouts.get(0), R.id.total_steps));
        assertEquals("30", text(workouts.get(1), R.id.walk_steps));
        click(workouts.get(1));

        assertEquals("Workout", title());
        assertEquals("30", text(activity.findViewById(R.id.session), R.id.total_steps));
        RecyclerView samples = activity.findViewById(R.id.samples);
        assertEquals(1, samples.getAdapter().getItemCount());
        // One run of steps in a workout gives a single walking sample of 30 steps.
        assertEquals("30 steps", text(samples, R.id.steps));
        assertEquals("walking", text(samples, R.id.activity));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share, 0));
        // Share starts a chooser that wraps the send intent; its CSV holds a header and one line,
        // with the steps in the third column.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String[] lines = csv(send);
        assertEquals(2, lines.length);
        assertEquals("30", lines[1].split(",")[2]);
    }

    @Test
    public void selectedWorkoutsAreSharedAsCsvAndDeletedAfterConfirming() throws Exception {
        workout(30);
        workout(50);
        nav(R.id.nav_history);
        ListView categories = activity.findViewById(android.R.id.list);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        settle();
        click(rows().get(0));
        selectMode();
        assertEquals("0 selected", modeTitle());
        // With nothing selected, Share is disabled; in selection mode a click on a row selects it
        // instead of opening it.
        assertFalse(decor(R.id.action_share).isEnabled());
        click(rows().get(0));
        click(rows().get(1));
        assertEquals("2 selected", modeTitle());
        assertTrue(((Checkable) rows().get(1)).isChecked());
        assertTrue(((Checkable) rows().get(1).findViewById(R.id.check)).isChecked());
        assertTrue(decor(R.id.action_delete).isEnabled());
        click(decor(R.id.action_share));

        // Sharing a selection starts the chooser for a result. The file goes through the file
        // provider under /share/, with read permission granted to the receiver.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Footsteps Pedometer"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("(80 steps)"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.jalsaro.footsteps.fileprovider", csv.getAuthority());
        assertTrue(csv.getPath().startsWith("/share/"));
        String[] lines = csv(send);
        assertEquals(3, lines.length);
        List<String> header = Arrays.asList(lines[0].split(","));
        String[] first = lines[1].split(",");
        // Columns are found by header name. The first line is the newer workout, which is all
        // walking, so its distance equals its walking distance and its running distance is 0.00.
        assertEquals(first.length, header.size());
        assertEquals("50", first[header.indexOf("steps")]);
        assertEquals("50", first[header.indexOf("walking steps")]);
        assertEquals(first[header.indexOf("distance")], first[header.indexOf("walking distance")]);
        assertEquals("0.00", first[header.indexOf("running distance")]);
        assertEquals("30", lines[2].split(",")[header.indexOf("steps")]);
        // Sharing ends selection mode, so the check boxes are hidden again.
        assertFalse(rows().get(0).findViewById(R.id.check).isShown());
        // Once the chooser returns RESULT_OK, the shared file is removed from the cache directory.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(new File(host.app.getCacheDir(), csv.getPath()).exists());

        selectMode();
        click(rows().get(1));
        click(decor(R.id.action_delete));
        // Deleting the older workout asks for confirmation first, then leaves one row and one
        // stored sample.
        confirm("Are you sure you want to delete this workout");
        assertEquals("Workout deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
        assertEquals("50", text(rows().get(0), R.id.total_steps));
        assertEquals(1L, samples());

        host.back();
        settle();
        assertEquals("Today  [ 1 ]", text(rows().get(0), R.id.header));
        assertEquals("50", text(rows().get(0), R.id.total_steps));
    }

    /**
     * With workouts off the navigation opens the activity totals; all time lists its days
     * (StepDataManager's task), and a past day is deleted with its samples while today's cannot be.
     */
    @Test
    public void activityDaysListAndDeleteWithWorkoutsOff() throws Exception {
        // With workouts off, the history opens on the activity totals, and steps count without a
        // workout.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("pref_use_workouts", false).commit();
        // speed and pace units alone, as Settings changes them
        PreferenceManager.getDefaultSharedPreferences(host.app).edit()
                .putString("pref_velocity_unit", "knots").putString("pref_pace_unit", "minutesPerMile").commit();
        host.steps(20, 100_000_000L, 2);
        // finishCurrentSample writes the open 20-step sample so the history can read it.
        StepTracker.getInstance(host.app).finishCurrentSample();
        SessionManager store = SessionManager.getInstance(host.app);
        Sample past = SessionManager.newSample();
        past.activityType = ActivityType.walking;
        // A 40-step sample, 60 s long, is saved straight to the store on a past day in the
        // device's time zone.
        past.startTime = new Date(FormatHelper.beginningOfMonth(new Date(), -1).getTime() + 36_000_000L);
        past.endTime = new Date(past.startTime.getTime() + 60_000L);
        past.steps = 40;
        past.timeZoneName = TimeZone.getDefault().getID();
        store.saveSample(store.daoMaster.newSession(), past);
        settle();

        nav(R.id.nav_history);
        assertEquals("All activity", title());
        List<View> totals = rows();
        assertEquals("20", text(totals.get(0), R.id.total_steps));
        // Today's 20 steps are in the first row and the past day's 40 alone in the fourth. The
        // all-time fifth row holds 20 + 40 = 60, and opening it lists both days.
        assertEquals("40", text(totals.get(3), R.id.total_steps));
        assertEquals("60", text(totals.get(4), R.id.total_steps));
        click(totals.get(4));

        List<View> days = rows();
        assertEquals(2, days.size());
        assertEquals("20", text(days.get(0), R.id.total_steps));
        assertEquals("40", text(days.get(1), R.id.total_steps));
        // The column labels follow the speed and pace units stored in preferences.
        assertEquals("Speed [knots]", text(days.get(0), R.id.speed_label));
        assertEquals("Pace [min/mile]", text(days.get(0), R.id.pace_label));
        selectMode();
        click(days.get(0));
        click(days.get(1));
        // While today's day is selected, delete is disabled; deselecting today enables it again
        // for the past day alone.
        assertFalse(decor(R.id.action_delete).isEnabled());
        click(days.get(0));
        assertEquals("1 selected", modeTitle());
        assertTrue(decor(R.id.action_delete).isEnabled());
        click(decor(R.id.action_delete));
        confirm("Are you sure you want to delete selected activity?");
        assertEquals("Activity deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows().size());
        assertEquals("20", text(rows().get(0), R.id.total_steps));
        // Only today's sample remains once the past day is deleted.
        assertEquals(1L, samples());
    }

    /** With nothing stored yet the activity totals still list this month. */
    @Test
    public void emptyActivityTotalsListThisMonth() {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("pref_use_workouts", false).commit();
        nav(R.id.nav_history);
        List<View> totals = rows();
        assertEquals(4, totals.size());
        assertEquals("This Month", text(totals.get(2), R.id.header));
    }

    /**
     * Activity totals take in samples saved while they show; in selection a period row drops
     * other period kinds and the all-time row stands alone; a shared period ends the day before
     * its exclusive end.
     */
    @Test
    public void totalsFollowNewSamplesAndKeepPeriodSelectionsApart() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("pref_use_workouts", false).commit();
        host.steps(20, 100_000_000L, 2);
        StepTracker.getInstance(host.app).finishCurrentSample();
        nav(R.id.nav_history);
        // two reloads asked for at once: the second replaces the first
        SessionManager store = SessionManager.getInstance(host.app);
        DaoSession session = store.daoMaster.newSession();
        // Saving the first stored sample twice asks for two reloads while the totals are showing;
        // once settled, the list still has its four rows.
        Sample first = SessionManager.loadSample(session, 1L);
        store.saveSample(session, first);
        store.saveSample(session, first);
        settle();
        assertEquals(4, rows().size());
        host.steps(5, 100_000_000L, 3);
        StepTracker.getInstance(host.app).finishCurrentSample();
        settle();
        List<View> totals = rows();
        // The 5 steps of type 3 count as running, and the totals shown take them in without
        // navigating: today becomes 25, with 5 running.
        assertEquals("25", text(totals.get(0), R.id.total_steps));
        assertEquals("5", text(totals.get(0), R.id.run_steps));
        assertEquals("25", text(totals.get(3), R.id.total_steps));

        selectMode();
        // A click on a different kind of period replaces the selection, so the count stays at 1
        // and the previous row is unchecked; only today is selected at the end.
        click(totals.get(0));
        click(totals.get(1));
        assertEquals("1 selected", modeTitle());
        assertFalse(((Checkable) totals.get(0)).isChecked());
        click(totals.get(3));
        assertEquals("1 selected", modeTitle());
        assertFalse(((Checkable) totals.get(1)).isChecked());
        click(totals.get(0));
        assertEquals("1 selected", modeTitle());
        assertFalse(((Checkable) totals.get(3)).isChecked());
        click(decor(R.id.action_share));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Footsteps Pedometer activity, Today", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Today's period ends at the next midnight, but the CSV shows the start and the end as the
        // same date. The date is formatted yyyy-MM-dd in the default time zone, and the line
        // carries 25 steps.
        String[] row = csv(send)[1].split(",");
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row[0]);
        assertEquals(row[0], row[1]);
        assertEquals("25", row[2]);
    }
}
