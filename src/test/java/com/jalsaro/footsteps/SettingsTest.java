/*
 * Drives the Settings screen in Robolectric through AppHost. Each test opens the screen from the
 * navigation and clicks preference rows found by their visible title. It then works the list,
 * value-with-unit or slider control and checks three places: the stored SharedPreferences, the
 * row's summary, and what reaches the pedometer screen, the StepTracker or the service. Every
 * action is followed by host.idle(), so work posted to the main looper has run before the
 * assertions.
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
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.footsteps.view.BufferedPedometerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 13: the Settings screen opened from the navigation, and what its settings reach. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * prefs is the app's default preference store, the one the settings rows write to, so tests
     * read the stored values straight from it.
     */
    private final AppHost host = new AppHost();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);

    /**
     * A depth-first search in child order that returns the first TextView whose whole text equals
     * the given string, or null when none does.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clickable row of the settings screen whose title is shown as given. */
    private View row(String title) {
        // The search stays inside the fragment container that holds the settings list; a title
        // that is not found fails with the title as the message.
        View v = findText(host.activity.get().findViewById(R.id.fragment_container), title);
        assertNotNull(title, v);
        // The title is a TextView inside the row, so the loop climbs through parents until one has
        // a click listener; it relies on such an ancestor existing.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static String summary(View row) {
        return ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
    }

    private void openSettings() {
        host.navigate(R.id.nav_settings);
    }

    /**
     * Opens the row's list dialog and taps the item whose adapter text equals the entry, so the
     * entry must be in the list. The tap goes through the shadow, so the item-click listener runs
     * as it would for a real tap.
     */
    private void pick(String title, String entry) {
        row(title).performClick();
        host.idle();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        int index = 0;
        while (!entry.equals(list.getListView().getAdapter().getItem(index).toString())) {
            index++;
        }
        shadowOf(list.getListView()).performItemClick(index);
        host.idle();
    }

    /** The value-with-unit dialog of the row, filled in with the value and unit and confirmed or not. */
    private AlertDialog valueUnit(String title, String value, String unit, boolean ok) {
        row(title).performClick();
        host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(value);
        Spinner spinner = dialog.findViewById(R.id.spinner);
        // A null unit leaves the spinner as it is, so a later call keeps the unit chosen before;
        // units match when a spinner item equals the label text.
        for (int i = 0; unit != null && i < spinner.getCount(); i++) {
            if (unit.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Without ok the dialog stays open and is returned, so a test can check its buttons or
        // cancel it.
        if (ok) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        host.idle();
        return dialog;
    }

    private TextView text(int id) {
        return host.activity.get().findViewById(id);
    }

    @Test
    public void kilometresShowOnPedometerScreen() {
        host.start();
        openSettings();
        // The list shows the label "kilometers (km)" but stores the value "kilometers"; back on
        // the pedometer screen the unit reads "[km]" in place of the default "[mi]".
        pick("Distance unit", "kilometers (km)");
        assertEquals("kilometers", prefs.getString("pref_distance_unit", null));
        assertEquals("kilometers (km)", summary(row("Distance unit")));
        host.back();
        assertEquals("[km]", text(R.id.distance_unit).getText().toString());
    }

    @Test
    public void colourSchemeRecreatesScreenWithItsTheme() {
        PedometerActivity before = host.start();
        openSettings();
        pick("Colour scheme", "Blue");
        PedometerActivity after = host.activity.get();
        // Changing the colour scheme replaces the activity with a new instance, and the new theme
        // resolves colorAccent to the blue resource.
        assertNotSame(before, after);
        TypedValue accent = new TypedValue();
        after.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        assertEquals(R.color.colorBlueAccent, accent.resourceId);
        assertEquals("Blue", summary(row("Colour scheme")));
        host.back();
        View screen = host.activity.get().findViewById(R.id.count_layout);
        // The pedometer view is an ancestor of count_layout and is reached by climbing through
        // parents.
        while (!(screen instanceof BufferedPedometerView)) {
            screen = (View) screen.getParent();
        }
        assertEquals(ChartColors.ColorScheme.colorSchemeBlue, ((BufferedPedometerView) screen).getColorScheme());
    }

    @Test
    public void workoutsOffCountsWithoutWorkoutAndDetailsOffHidesBreakdown() {
        host.start();
        openSettings();
        row("Use workouts").performClick();
        row("Show details").performClick();
        host.idle();
        // The first child of the row's widget frame is the check box that shows the setting.
        assertFalse(((CheckBox) ((ViewGroup) row("Use workouts").findViewById(android.R.id.widget_frame)).getChildAt(0)).isChecked());
        assertFalse(prefs.getBoolean("pref_use_workouts", true));
        assertFalse(prefs.getBoolean("pref_show_details", true));
        host.back();
        // With workouts off, the Start button is gone, but the service keeps a foreground
        // notification and still counts. 3 walking steps 0.5 s apart plus 3 running steps 0.3 s
        // apart give 6, and with details off the walking breakdown is hidden.
        assertEquals(View.GONE, text(R.id.btn_start_finish).getVisibility());
        assertNotNull(shadowOf(host.service).getLastForegroundNotification());
        host.steps(3, 500_000_000L, 2);
        host.steps(3, 300_000_000L, 3);
        assertEquals("6", text(R.id.step_count).getText().toString());
        assertEquals(View.GONE, text(R.id.step_count_walking).getVisibility());
    }

    @Test
    public void walkStepLengthInCentimetresReachesTracker() {
        host.start();
        openSettings();
        valueUnit("Walking step length", "80", "centimeters (cm)", true);
        // The number and the unit are stored under separate keys, and the tracker turns 80 cm into
        // 0.8 m for walking.
        assertEquals("80", prefs.getString("pref_walk_step_length", null));
        assertEquals("centimeters", prefs.getString("pref_walk_step_unit", null));
        assertEquals("80 centimeters (cm)", summary(row("Walking step length")));
        assertEquals(0.8, StepTracker.getInstance(host.app).getStepLength(ActivityType.walking), 1e-9);
    }

    @Test
    public void resetSensitivityReachesDetectorThroughService() throws Exception {
        host.start();
        // A workout is started before Settings opens, so the service is counting when the
        // sensitivity changes later.
        text(R.id.btn_start_finish).performClick();
        host.idle();
        openSettings();
        SeekBar bar = row("Step sensitivity").findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // The start and stop calls wrap setProgress as a drag would, because the value is stored
        // on release; progress 2 stores a threshold of 0.8 and shows -3.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(2);
        drag.onStopTrackingTouch(bar);
        assertEquals(0.8f, prefs.getFloat("pref_step_threshold", 0), 1e-6);
        assertEquals(2, ((SeekBar) row("Step sensitivity").findViewById(R.id.seekBar)).getProgress());
        assertEquals("-3", ((TextView) row("Step sensitivity").findViewById(R.id.current_value)).getText().toString());
        // the detector stops, as it does when the screen goes off; a refresh starts it again
        host.service.stopNativeCounting();
        row("Reset step sensitivity").performClick();
        host.idle();
        assertEquals(1.10f, prefs.getFloat("pref_step_threshold", 0), 1e-6);
        assertEquals("Standard", ((TextView) row("Step sensitivity").findViewById(R.id.current_value)).getText().toString());
        // checkNativeSession is private, so it is called by reflection; true together with a
        // positive handle shows the reset started the stopped detector again.
        java.lang.reflect.Method counting = BasePedometerService.class.getDeclaredMethod("checkNativeSession");
        counting.setAccessible(true);
        assertTrue((Boolean) counting.invoke(host.service));
        assertTrue(host.service.nativeHandle > 0);
    }

    @Test
    public void valueUnitDialogChecksInputAndWarnsOutsideRange() {
        host.start();
        openSettings();
        // "8o" is not a number, so OK is disabled; "10" enables it, and Cancel leaves the default
        // summary of 30 inches.
        AlertDialog dialog = valueUnit("Walking step length", "8o", null, false);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("10");
        assertTrue(ok.isEnabled());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertEquals("30 inches (in)", summary(row("Walking step length")));

        valueUnit("Walking step length", "10", "centimeters (cm)", true);
        // Values outside the usual range are still accepted, but the summary adds a warning and
        // the row shows its icon. The range is checked in the chosen unit: 10 cm is low, 10 ft is
        // high, and 2 ft, keeping feet from the call before, needs no icon.
        assertEquals("10 centimeters (cm) (unusually low)", summary(row("Walking step length")));
        assertEquals(View.VISIBLE, row("Walking step length").findViewById(android.R.id.icon).getVisibility());
        // the same number in another unit is checked in that unit
        valueUnit("Walking step length", "10", "feet (ft)", true);
        assertEquals("10 feet (ft) (unusually high)", summary(row("Walking step length")));
        valueUnit("Walking step length", "2", null, true);
        assertEquals("2 feet (ft)", summary(row("Walking step length")));
        assertNull(((ImageView) row("Walking step length").findViewById(android.R.id.icon)).getDrawable());
    }

    @Test
    public void sliderStoresOnReleaseAndRunningLevelResets() {
        host.start();
        openSettings();
        View level = row("Running detection level");
        SeekBar bar = level.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(5);
        // While dragging, progress 5 already shows 2 but the stored level stays 4.0 until release
        // stores 6.0. The reset stores 4.0 again and moves the bar back to progress 3.
        assertEquals("2", ((TextView) level.findViewById(R.id.current_value)).getText().toString());
        assertEquals(4.0f, prefs.getFloat("pref_running_indicator_level", 0), 0);
        drag.onStopTrackingTouch(bar);
        assertEquals(6.0f, prefs.getFloat("pref_running_indicator_level", 0), 1e-6);
        row("Reset running detection level").performClick();
        host.idle();
        assertEquals(4.0f, prefs.getFloat("pref_running_indicator_level", 0), 0);
        assertEquals(3, ((SeekBar) row("Running detection level").findViewById(R.id.seekBar)).getProgress());
    }
}
