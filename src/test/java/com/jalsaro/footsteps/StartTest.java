/*
 * Launches the app with fresh state and checks the first screen's defaults: zero steps, distance
 * in miles, visible Start and Workout buttons, a shown toolbar, and the default colour scheme on
 * the pedometer view.
 */
package com.jalsaro.footsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.view.BufferedPedometerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsPedometerScreen() {
        PedometerActivity activity = new AppHost().start();
        assertEquals("0", ((TextView) activity.findViewById(R.id.step_count)).getText().toString());
        assertEquals("[mi]", ((TextView) activity.findViewById(R.id.distance_unit)).getText().toString());
        TextView start = activity.findViewById(R.id.btn_start_finish);
        assertEquals("Start", start.getText().toString());
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals("Workout", ((TextView) activity.findViewById(R.id.btn_workout_today)).getText().toString());
        assertTrue(activity.findViewById(R.id.toolbar).isShown());
        View screen = activity.findViewById(R.id.count_layout);
        // The colour scheme belongs to the BufferedPedometerView that contains count_layout, so
        // the loop climbs through parents until it reaches that view.
        while (!(screen instanceof BufferedPedometerView)) {
            screen = (View) screen.getParent();
        }
        assertEquals(ChartColors.ColorScheme.colorSchemeDefault, ((BufferedPedometerView) screen).getColorScheme());
    }
}
