/*
 * Robolectric tests that drive the pedometer app through AppHost, then read back the graph
 * screen's per-day rows. Each test first builds data: it starts a workout and feeds step events,
 * and it saves extra walking samples through SessionManager. It then opens Graphs and picks a
 * category. Each day row is a GraphView. The tests check the row count, GraphView totals and bar
 * heights. A bar height is measured by drawing the row into a bitmap and counting pixels of one
 * chart colour down its middle column. The toolbar spinner choices are checked to be stored in
 * default SharedPreferences and restored after recreate.
 */
package com.jalsaro.footsteps.history.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalsaro.footsteps.AppHost;
import com.jalsaro.footsteps.ChartColors;
import com.jalsaro.footsteps.PedometerActivity;
import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.greendao.Sample;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.session.StepTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {
    /**
     * Milliseconds in a day. In saveSample the int daysAgo is multiplied by this long, so the
     * product stays in long arithmetic; 2 days gives 172,800,000 ms.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private AppHost host;
    /**
     * Replaced after recreate by the new instance from host.activity, so later findViewById calls
     * see the new views.
     */
    private PedometerActivity activity;

    @Test
    public void graphShowsOneBarPerDayWithChosenTypesKept() {
        startWithWorkoutSteps();
        // Two days ago: 15 walking steps over 1600 m (in 5 s, for 0.1 calories).
        saveSample(2, 15, 1600);

        ViewGroup rows = openGraph(1);
        // Rows run oldest to newest, so today is the last index.
        int last = rows.getChildCount() - 1;
        // The data spans only three days, so the Activity range is padded to 20 rows.
        assertEquals(20, rows.getChildCount());
        // Scrolled to today, the last row.
        View scroller = (View) rows.getParent();
        // The scroller's right edge reaches the last row's right edge, and the next check shows it
        // was not left at the start.
        assertTrue(scroller.getScrollX() + scroller.getWidth() >= rows.getChildAt(last).getRight());
        assertTrue(scroller.getScrollX() > 0);
        // Steps, total: today's 40 above the 15 two days ago; none in between.
        int today = bar(rows, last, ChartColors.colorGray);
        int earlier = bar(rows, last - 2, ChartColors.colorGray);
        assertTrue(today + " > " + earlier, today > earlier && earlier > 0);
        // The day between the two samples has no gray bar at all.
        assertEquals(0, bar(rows, last - 1, ChartColors.colorGray));

        spinner(R.id.action_value_type).setSelection(2);
        // idle runs after each selection so its effect lands before the next one.
        host.idle();
        spinner(R.id.action_activity_type).setSelection(1);
        host.idle();
        // Walked distance: the 1600 m two days ago above today's 20 steps (more steps, shorter).
        assertWalkDistanceBars(rows(), last);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        // The -1 default would show that no choice was stored under the key.
        assertEquals(2, prefs.getInt("pref_value_type", -1));
        assertEquals(1, prefs.getInt("pref_activity_type", -1));

        // Recreating checks that both stored positions come back and the same bars are drawn.
        host.activity.recreate();
        host.idle();
        activity = host.activity.get();
        assertEquals(2, spinner(R.id.action_value_type).getSelectedItemPosition());
        assertEquals(1, spinner(R.id.action_activity_type).getSelectedItemPosition());
        assertWalkDistanceBars(rows(), last);
    }

    /**
     * Activity spans every sample and is padded to 20 days only when shorter; Workouts spans the
     * workouts and counts only their samples.
     */
    @Test
    public void categoryPicksRangeAndSamples() {
        startWithWorkoutSteps();
        saveSample(25, 30, 10);
        saveSample(0, 100, 70);

        ViewGroup rows = openGraph(1);
        // Samples span 25 days ago to today inclusive, which gives 26 rows; that is more than 20,
        // so there is no padding.
        assertEquals(26, rows.getChildCount());
        assertEquals(30, total(rows, 0), 0);
        // Today holds the 100-step sample plus the 40 workout steps: 140.
        assertEquals(140, total(rows, 25), 0);

        host.back();
        rows = pickCategory(0);
        // Workouts spans only today's workout, padded to 20 rows, and counts its 40 steps but not
        // the 100-step sample.
        assertEquals(20, rows.getChildCount());
        assertEquals(40, total(rows, 19), 0);
    }

    /** Samples saved while the graph is shown reload its range and bars. */
    @Test
    public void graphFollowsNewSamples() {
        host = new AppHost();
        activity = host.start();
        activity.findViewById(R.id.btn_start_finish).performClick();
        host.idle();
        saveSample(3, 30, 10);
        ViewGroup rows = openGraph(1);
        // With only the sample from 3 days ago, the padded range ends on that day, so it is the
        // last row.
        assertEquals(30, total(rows, 19), 0);

        // Steps are added after the graph is open; finishing the sample saves them, and the graph
        // must pick them up without being reopened.
        host.steps(20, 500_000_000L, 2);
        StepTracker.getInstance(host.app).finishCurrentSample();
        host.idle();
        rows = rows();
        assertEquals(20, rows.getChildCount());
        // The range now ends today: the last row holds the 20 new steps, and the 30-step sample
        // has moved back 3 rows to index 16.
        assertEquals(20, total(rows, 19), 0);
        assertEquals(30, total(rows, 16), 0);
        assertTrue(bar(rows, 19, ChartColors.colorGray) > 0);
    }

    private static double total(ViewGroup rows, int index) {
        return ((GraphView) rows.getChildAt(index)).getTotalValue();
    }

    private void assertWalkDistanceBars(ViewGroup rows, int last) {
        // After choosing walked distance, the green bar two days ago (1600 m) must be taller than
        // today's, and no gray total bar may remain.
        int today = bar(rows, last, ChartColors.colorGreen);
        int earlier = bar(rows, last - 2, ChartColors.colorGreen);
        assertTrue(earlier + " > " + today, earlier > today);
        assertEquals(0, bar(rows, last, ChartColors.colorGray));
    }

    /** Launches the app, taps Start and walks 20 then runs 20 steps, saved by the tracker. */
    private void startWithWorkoutSteps() {
        host = new AppHost();
        activity = host.start();
        activity.findViewById(R.id.btn_start_finish).performClick();
        host.idle();
        host.steps(20, 500_000_000L, 2);
        host.steps(20, 400_000_000L, 3);
        StepTracker.getInstance(host.app).finishCurrentSample();
        host.idle();
    }

    /** A walking sample daysAgo saved by SessionManager. */
    private void saveSample(int daysAgo, int steps, double metres) {
        Sample sample = SessionManager.newSample();
        sample.activityType = ActivityType.walking;
        sample.startTime = new Date(System.currentTimeMillis() - daysAgo * DAY);
        sample.endTime = new Date(sample.startTime.getTime() + 15_000);
        sample.steps = steps;
        sample.duration = 5;
        sample.distance = metres;
        sample.calories = 0.1;
        sample.timeZoneName = TimeZone.getDefault().getID();
        SessionManager store = SessionManager.getInstance(host.app);
        // Saved with a fresh DAO session; idle afterwards so anything reacting to the save runs
        // before the views are read.
        store.saveSample(store.daoMaster.newSession(), sample);
        host.idle();
    }

    /** Navigation -> Graphs -> the category row (0 workouts, 1 activity); returns the day rows. */
    private ViewGroup openGraph(int category) {
        host.navigate(R.id.nav_graphs);
        return pickCategory(category);
    }

    private ViewGroup pickCategory(int category) {
        ListView categories = activity.findViewById(android.R.id.list);
        // Fails early if the category row is disabled.
        assertTrue(categories.getAdapter().isEnabled(category));
        // Clicks the row the way the list would, with both position and id set to the category
        // index.
        categories.performItemClick(categories.getChildAt(category), category, category);
        host.idle();
        return rows();
    }

    /** The toolbar's navigation button: the navigation menu, or Up on a sub-page. */
    private ViewGroup rows() {
        ViewGroup list = activity.findViewById(R.id.list);
        // The day rows are the first child of the first child of R.id.list; that middle view is
        // the scroller checked in the first test.
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    private Spinner spinner(int id) {
        // The spinners are the action views of the toolbar menu items with these ids.
        return (Spinner) ((android.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).getActionView();
    }

    /** Height in pixels of the bar of this colour drawn down the middle of the day's view. */
    private static int bar(ViewGroup rows, int index, int color) {
        View view = rows.getChildAt(index);
        // Draws at the laid-out size; a row with zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int height = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            // Only exact colour matches count, so blended edge pixels are left out of the height.
            if (bitmap.getPixel(bitmap.getWidth() / 2, y) == color) {
                height++;
            }
        }
        return height;
    }
}
