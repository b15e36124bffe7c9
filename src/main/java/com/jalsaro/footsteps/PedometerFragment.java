/*
 * Shows a pedometer screen with step count, duration, distance, calories, speed and pace for
 * either the current workout or today, all read from the shared StepTracker singleton. Buttons and
 * pickers mostly write shared preferences or send action intents to PedometerService, and the
 * preference-change listener then reloads every setting and redraws the screen. Tracker callbacks
 * and a local "done" broadcast also trigger redraws, and tracker callbacks are routed onto the UI
 * thread first. onCreateView must find the views and load preferences before onStart registers the
 * listeners and binds the service; onResume then applies the preferences to the views. A panel
 * mode swaps the count display for a metronome-interval or chime-distance picker with a fade
 * animation.
 */
package com.jalsaro.footsteps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsaro.footsteps.ChartColors.ActivityMode;
import com.jalsaro.footsteps.ChartColors.ColorScheme;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.footsteps.session.UnitConverter;
import com.jalsaro.footsteps.session.UnitConverter.DisplayFormat;
import com.jalsaro.footsteps.session.UnitConverter.DistanceUnit;
import com.jalsaro.footsteps.session.UnitConverter.PaceUnit;
import com.jalsaro.footsteps.session.UnitConverter.SpeedUnit;
import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.model.PedometerStatus;
import com.jalsaro.footsteps.model.StepSummary;
import com.jalsaro.footsteps.model.WorkoutState;
import com.jalsaro.footsteps.view.BufferedPedometerView;
import com.jalsaro.util.DisplayUtils;
import com.jalsaro.util.FormatHelper;

/**
 * Listens both to shared preference changes and to StepTracker events. Whichever source fires, it
 * ends in the same update methods, which read the model and the preference fields and rewrite the
 * views.
 */
public class PedometerFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener, StepTracker.TrackerListener
{	
		
	/**
	 * Static, so it outlives a recreated fragment. The "workouts turned off" toast therefore
	 * appears once until workouts are switched on again, which resets this flag in
	 * loadPreferences.
	 */
	private static boolean workoutNoticeShown = false;
		
	/**
	 * Integer codes kept in lifecycleState and set by the lifecycle callbacks below.
	 */
	public static final class LifecycleState {
		public static final int CREATED = 1;
		public static final int RESUMED = 2;
		public static final int PAUSED = 3;
		public static final int STOPPED = 4;
		public static final int DESTROYED = 5;
		private static final int[] VALUES = { CREATED, RESUMED, PAUSED, STOPPED, DESTROYED };
	}
	
	/**
	 * The display mode is stored in preferences as its value minus one.
	 * DisplayMode.values()[stored] turns it back: 0 gives WORKOUTS and 1 gives TODAY.
	 */
	public static final class DisplayMode {
		public static final int WORKOUTS = 1;
		public static final int TODAY = 2;
		private static final int[] VALUES = { WORKOUTS, TODAY };
		
		public static int[] values() {
			// Returns a copy so callers cannot alter the shared table.
			return VALUES.clone();
		}
	}
	
	/**
	 * NORMAL shows the counts. METRONOME and CHIME fade the counts out and show the matching
	 * picker. setPanelMode switches between these modes and animates the change.
	 */
	private static final class PanelMode {
		public static final int NORMAL = 1;
		public static final int CHIME = 2;
		public static final int METRONOME = 3;
		public static final int DETAILS = 4;
		private static final int[] VALUES = { NORMAL, CHIME, METRONOME, DETAILS };
		
		public static int[] values() {
			return VALUES.clone();
		}
	}
	
	private int lifecycleState;
	
	// view
	private float dpWidth;
	private float dpHeight;
	/**
	 * True when the screen height is at most 500 dp. It decides whether the metronome and chime
	 * buttons are shifted up while a picker is shown.
	 */
	private boolean smallScreen;
	
	private BufferedPedometerView pedometerView;
	protected TextView combinedStateView;
	
	RelativeLayout countLayout;
	
	protected TextView speedView, paceView;
	private TextView
		speedUnitView, paceUnitView, caloriesUnitView, distanceUnitView,
		speedLabelView, paceLabelView, caloriesLabelView, distanceLabelView, stepCountLabelView, stepCountView,
		stepCountWalkingView, stepCountRunningView, durationLabelView, durationView, durationWalkingView, durationRunningView,
		caloriesView, caloriesWalkingView, caloriesRunningView,
		distanceView, distanceWalkingView, distanceRunningView;
	private int stepCountBottomMargin;

	private Button workoutTodayButton, pauseResumeButton, startFinishButton;
	private FloatingActionButton metronomeButton;
	private TextView metronomeIntervalLabelView;
	private TextView metronomeCaloriesLabelView;
	private TextView metronomeSpeedLabelView;
	private TextView metronomeCaloriesRunLabelView;
	private TextView metronomeSpeedRunLabelView;
	private FloatingActionButton chimeButton;
	private TextView chimeDistanceLabelView;
	
	private LinearLayout buttonLayout;
	
	private TextView totalCountView;
	private Spinner activitySpinner;
	
	// service
	
	StepTracker pedometerModel;
	
	BasePedometerService pedometerService;
	/**
	 * On connect it keeps the service reference and refreshes every part of the screen, since the
	 * model may have changed while no binding existed.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			BasePedometerService.LocalBinder binder = (BasePedometerService.LocalBinder) service;
			pedometerService = binder.getService();
			updateWorkoutButtons();
			updateDuration();
			updateAllViews();
			updatePedometerState();
			updateUnitLabels();
			updateMetronomeAndChime();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only the reference is cleared here; the bound flag stays set so that
			// unbindPedometerService still releases the binding.
			pedometerService = null;
		}
	};
	
	private boolean serviceBound = false;

	/**
	 * The bound flag records what bindService returned, and unbindPedometerService uses it to
	 * decide whether there is anything to release.
	 */
	private synchronized void bindPedometerService() {
		Intent intent = new Intent(getActivity(), PedometerService.class);
        serviceBound = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private synchronized void unbindPedometerService() {
		// Both onStop() and onDestroy() call this; the bound flag makes the second call do nothing, and a
		// binding whose service never connected or has disconnected is still released.
		if (serviceBound) {
			getActivity().unbindService(serviceConnection);
			serviceBound = false;
			pedometerService = null;
		}
	}
	
	/**
	 * Package-visible and overwritten by loadPreferences. When workouts are off it is forced to
	 * TODAY.
	 */
	int displayMode = DisplayMode.WORKOUTS;
	private int activityMode = ActivityMode.AUTO_DETECT;
	private boolean pedometerPaused = false;
	private boolean useWorkouts = true;
	private boolean captureOutsideWorkouts = false;
	private DistanceUnit distanceUnit = DistanceUnit.miles;
	private SpeedUnit velocityUnit = SpeedUnit.milesPerHour;
	private PaceUnit paceUnit = PaceUnit.stepsPerMinute;
	private boolean showDetails = true;
	
	/**
	 * Refreshes only the three duration texts, so that each timer tick can update them without
	 * redrawing everything. It uses the current workout, or today's summary in TODAY mode, and
	 * floors each part the same way updateAllViews does.
	 */
	private void updateDuration() {
		StepSummary summary = pedometerModel.currentSession;
		if (displayMode == DisplayMode.TODAY) summary = pedometerModel.todaySummary;
        FormatHelper formatter = FormatHelper.getInstance();
        double durationWalking = Math.floor(summary.walkingDuration);
        double durationRunning = Math.floor(summary.runningDuration);
        durationView.setText(FormatHelper.formatHoursMinutesSeconds(durationWalking + durationRunning));
        durationWalkingView.setText(FormatHelper.formatHoursMinutesSeconds(durationWalking));
        durationRunningView.setText(FormatHelper.formatHoursMinutesSeconds(durationRunning));
	}

	/**
	 * Set by showDetails and cleared by hideDetails. updateAllViews reads it to decide whether to
	 * start the fade-in or the fade-out of the walking/running breakdown views.
	 */
	private boolean animatingDetails = false;
	
	private boolean metronomeOn = false;
	private boolean chimeOn = false;
	/**
	 * Registered in onResume for local broadcasts with the action "done". It redraws the
	 * total-count visibility and all values.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {   
        	updateTotalCountVisibility();
        	updateAllViews();  
        }  
    }; 
    
    NumberPicker metronomePicker;
	NumberPicker chimePicker;
    /**
     * Current panel. It changes only through setPanelMode, which compares the new value against
     * this one.
     */
    int panelMode = PanelMode.NORMAL;
    android.support.v7.view.ActionMode metronomeActionMode;
    /**
     * Contextual action bar shown while the metronome picker is open. The metronomeActionMode
     * field holds it, so a second long press cannot start another one.
     */
    android.support.v7.view.ActionMode.Callback metronomeActionCallback = new android.support.v7.view.ActionMode.Callback() {

		// Called when the action mode is created
		@Override
		public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
		    MenuInflater inflater = mode.getMenuInflater();
		    inflater.inflate(R.menu.context_menu_pacer_settings, menu);
		    mode.setTitle("Pacer interval");
		    return true;
		}

		@Override
		public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
		    return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
			return false;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
		    metronomeActionMode = null;
		    setPanelMode(PanelMode.NORMAL);
		}
	};
    android.support.v7.view.ActionMode chimeActionMode;
    /**
     * Same role for the chime picker. Its destroy callback likewise returns the panel to NORMAL.
     */
    android.support.v7.view.ActionMode.Callback chimeActionCallback = new android.support.v7.view.ActionMode.Callback() {

		// Called when the action mode is created
		@Override
		public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
		    MenuInflater inflater = mode.getMenuInflater();
		    inflater.inflate(R.menu.context_menu_pacer_settings, menu);
		    mode.setTitle("Chime distance");
		    return true;
		}

		@Override
		public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
		    return false; // Return false if nothing is done
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
			return false;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
		    chimeActionMode = null;
		    setPanelMode(PanelMode.NORMAL);
		}
	};
	private boolean showMetronomeHint = true;
	private boolean showChimeHint = true;
    /**
     * Seconds between metronome beats. It is loaded from "pref_metronome_interval" with 0.7 as the
     * default, which is picker value 35, because picker values are interval × 50.
     */
    float metronomeInterval = 0.7f;
    
    /**
     * Sets visibility and text of the three workout buttons for the current panel and display
     * mode.
     */
    private void updateWorkoutButtons() {
	switch (panelMode) {
			case PanelMode.NORMAL:
				// With workouts off, both workout buttons are GONE and only pause/resume can
				// remain.
				if (useWorkouts) {
					workoutTodayButton.setVisibility(View.VISIBLE);
					if (displayMode == DisplayMode.WORKOUTS) {
						workoutTodayButton.setText("Workout");
						startFinishButton.setVisibility(View.VISIBLE);
						// The label follows the model's session state: "Start" when the workout is
						// stopped, otherwise "Finish".
						startFinishButton.setText(pedometerModel.sessionMode == WorkoutState.STOPPED ? "Start" : "Finish");
					} else {
						workoutTodayButton.setText("Today");
						startFinishButton.setVisibility(View.GONE);
					}
				} else {
					workoutTodayButton.setVisibility(View.GONE);
					startFinishButton.setVisibility(View.GONE);
				}
				pauseResumeButton.setText(pedometerPaused ? "Resume" : "Pause");
				// Pausing only makes sense when steps would be counted. With workouts on and no
				// capture outside them, the button is hidden until a workout is STARTED.
				if (useWorkouts && !captureOutsideWorkouts && pedometerModel.sessionMode != WorkoutState.STARTED) {
					pauseResumeButton.setVisibility(View.GONE);
				} else {
					pauseResumeButton.setVisibility(View.VISIBLE);
				}
				break;
			// While a picker panel is open the buttons become INVISIBLE rather than GONE, so they
			// keep their layout space.
			case PanelMode.METRONOME:
				// fall through
			case PanelMode.CHIME:
				workoutTodayButton.setVisibility(View.INVISIBLE);
				startFinishButton.setVisibility(View.INVISIBLE);
				workoutTodayButton.setVisibility(View.INVISIBLE);
				pauseResumeButton.setVisibility(View.INVISIBLE);
				break;
		}
	}
    
    /**
     * Writes the abbreviated distance, speed and pace unit names in square brackets next to their
     * values.
     */
    private void updateUnitLabels() {
    	distanceUnitView.setText(String.format("[%s]", UnitConverter.getDistanceLabel(getActivity(), distanceUnit, DisplayFormat.ABBREVIATION)));
		speedUnitView.setText(String.format("[%s]",
				UnitConverter.getSpeedLabel(getActivity(), velocityUnit, DisplayFormat.ABBREVIATION)));
		paceUnitView.setText(String.format("[%s]",
				UnitConverter.getPaceLabel(getActivity(), paceUnit, DisplayFormat.ABBREVIATION)));	    	
    }

    /**
     * Sets the metronome and chime icons and their label texts from the on flags and the panel
     * mode. The metronome labels are hidden while the chime picker is open, and the chime label is
     * hidden while the metronome picker is open.
     */
    private void updateMetronomeAndChime() {
        FormatHelper formatter = FormatHelper.getInstance();
        boolean showLabels = false;
        if (metronomeOn) {
        	metronomeButton.setImageResource(R.drawable.ic_metronome_active_24dp);
        } else {
        	metronomeButton.setImageResource(R.drawable.ic_metronome_24dp);
        }
        // Labels show when the metronome is on or its picker is open, except while the chime
        // picker is open.
        if (panelMode != PanelMode.CHIME && (metronomeOn || panelMode == PanelMode.METRONOME)) {
        	showLabels = true;
    	}
        if (showLabels) {
        	String intervalString = String.format("%.2f sec", metronomeInterval);
        	metronomeIntervalLabelView.setText(intervalString);
        	metronomeIntervalLabelView.setVisibility(View.VISIBLE);
        	metronomeCaloriesLabelView.setVisibility(View.VISIBLE);
        	metronomeSpeedLabelView.setVisibility(View.VISIBLE);
        	// While the picker is open, both walking and running estimates are shown in the
        	// walking colour, so the user can compare intervals.
        	if (panelMode == PanelMode.METRONOME) {
	    		double averageTimePerStep = metronomeInterval;
	    		double averageStepLength = pedometerModel.getStepLength(ActivityType.walking);
	    		// One step per beat, so speed is step length over interval. For example, a 0.7 m
	    		// step at a 0.7 s interval gives 1.0 m/s before unit conversion.
	    		double averageSpeed = averageStepLength / averageTimePerStep;
	    		double displaySpeed = UnitConverter.convertSpeed(averageSpeed, SpeedUnit.metersPerSecond, velocityUnit);
	    		metronomeSpeedLabelView.setText(formatter.formatOneDecimal(displaySpeed) +
						" " + UnitConverter.getSpeedLabel(getActivity(), velocityUnit, DisplayFormat.ABBREVIATION));
	    		// The calorie calculator is given 3600.0 as the duration, and the result is
	    		// labelled "Cal/h".
	    		double caloriesPerHour = pedometerModel.calorieCalculator.caloriesBurned(ActivityType.walking, averageSpeed, 3600.0);
	    		metronomeCaloriesLabelView.setText(formatter.formatInteger((int) caloriesPerHour) + " Cal/h");
	    		
	    		averageSpeed = pedometerModel.getStepLength(ActivityType.running) / averageTimePerStep;
	    		displaySpeed = UnitConverter.convertSpeed(averageSpeed, SpeedUnit.metersPerSecond, velocityUnit);
	    		metronomeSpeedRunLabelView.setText(formatter.formatOneDecimal(displaySpeed) +
						" " + UnitConverter.getSpeedLabel(getActivity(), velocityUnit, DisplayFormat.ABBREVIATION));
	    		caloriesPerHour = pedometerModel.calorieCalculator.caloriesBurned(ActivityType.running, averageSpeed, 3600.0);
	    		metronomeCaloriesRunLabelView.setText(formatter.formatInteger((int) caloriesPerHour) + " Cal/h");
	    		int walkingColor = ContextCompat.getColor(getActivity(), R.color.colorCountWalking);
	    		metronomeCaloriesLabelView.setTextColor(walkingColor);
	    		metronomeSpeedLabelView.setTextColor(walkingColor);
	    		metronomeCaloriesRunLabelView.setVisibility(View.VISIBLE);
	    		metronomeSpeedRunLabelView.setVisibility(View.VISIBLE);
    		} else {
    		
    			// Outside the picker only the estimate for the model's current activity type is
    			// shown, in the theme's accent colour, and the running labels are hidden.
    			ActivityType at = pedometerModel.activityType;
	        	double averageTimePerStep = metronomeInterval;
	    		double averageStepLength = pedometerModel.getStepLength(at);
	    		double averageSpeed = averageStepLength / averageTimePerStep;
	    		double displaySpeed = UnitConverter.convertSpeed(averageSpeed, SpeedUnit.metersPerSecond, velocityUnit);
	    		metronomeSpeedLabelView.setText(formatter.formatOneDecimal(displaySpeed) +
						" " + UnitConverter.getSpeedLabel(getActivity(), velocityUnit, DisplayFormat.ABBREVIATION));
	    		double caloriesPerHour = pedometerModel.calorieCalculator.caloriesBurned(at, averageSpeed, 3600.0);
	    	    metronomeCaloriesLabelView.setText(formatter.formatInteger((int) caloriesPerHour)
						+ " Cal/h");
	    		TypedValue value = new TypedValue();
	    	    // Resolves colorAccent from the current theme to a colour resource before reading
	    	    // the colour.
	    	    getActivity().getTheme().resolveAttribute(R.attr.colorAccent, value, true);
	    	    int accentColor = ContextCompat.getColor(getActivity(), value.resourceId);
	    	    metronomeCaloriesLabelView.setTextColor(accentColor);
	    	    metronomeSpeedLabelView.setTextColor(accentColor);
	    	    metronomeCaloriesRunLabelView.setVisibility(View.GONE);
	    	    metronomeSpeedRunLabelView.setVisibility(View.GONE);
	        }
        } else {
        	metronomeIntervalLabelView.setVisibility(View.GONE);
        	metronomeCaloriesLabelView.setVisibility(View.GONE);
        	metronomeSpeedLabelView.setVisibility(View.GONE);
        	metronomeCaloriesRunLabelView.setVisibility(View.GONE);
	    	metronomeSpeedRunLabelView.setVisibility(View.GONE);
        }
        if (chimeOn) {
        	chimeButton.setImageResource(R.drawable.ic_chime_active_24dp);
        } else {
        	chimeButton.setImageResource(R.drawable.ic_chime_24dp);
        }
        
        showLabels = false;
        // Mirror of the metronome rule: the chime label shows when the chime is on or its picker
        // is open, except while the metronome picker is open.
        if (panelMode != PanelMode.METRONOME && (chimeOn || panelMode == PanelMode.CHIME)) {
        	showLabels = true;
    	}
        if (showLabels) {
        	float chimeDistance = pedometerModel.chimeDistance;
        	DistanceUnit chimeUnit = UnitConverter.defaultDistanceUnit(distanceUnit);
        	// A stored distance of 0.5 truncates to 0 and is shown as "½" plus the unit. Whole
        	// values print as integers, so 3.0 shows as "3" plus the unit.
        	int distanceInt = (int) chimeDistance;
        	String unitLabel = UnitConverter.getDistanceLabel(getActivity(), chimeUnit, DisplayFormat.ABBREVIATION);
        	String distanceString;
        	if (distanceInt == 0) distanceString = String.format("\u00BD %s", unitLabel);
        	else {
        		distanceString = String.format("%d %s", distanceInt, unitLabel);
        	}
        	chimeDistanceLabelView.setText(distanceString);
        	chimeDistanceLabelView.setVisibility(View.VISIBLE);
        } else {
        	chimeDistanceLabelView.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Fades in the walking and running breakdown views while they slide into place from a 50 or 70
	 * pixel offset.
	 */
	private synchronized void showDetails() {
		animatingDetails = true;
		
		// Each view starts fully transparent before being made visible, so the first frame does
		// not flash at full opacity.
		caloriesWalkingView.setAlpha(0f);
		caloriesWalkingView.setVisibility(View.VISIBLE);
		caloriesRunningView.setAlpha(0f);
		caloriesRunningView.setVisibility(View.VISIBLE);
		distanceWalkingView.setAlpha(0f);
		distanceWalkingView.setVisibility(View.VISIBLE);
		distanceRunningView.setAlpha(0f);
		distanceRunningView.setVisibility(View.VISIBLE);
		
		stepCountWalkingView.setAlpha(0f);
		stepCountWalkingView.setVisibility(View.VISIBLE);
		stepCountRunningView.setAlpha(0f);
		stepCountRunningView.setVisibility(View.VISIBLE);
		durationWalkingView.setAlpha(0f);
		durationWalkingView.setVisibility(View.VISIBLE);
		durationRunningView.setAlpha(0f);
		durationRunningView.setVisibility(View.VISIBLE);
		
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		        float value = (float) animation.getAnimatedValue();
		        // fade in while sliding the detail views into place
		    	caloriesWalkingView.setAlpha(value);
		    	caloriesWalkingView.setTranslationX((1 - value) * - 50);
		    	caloriesRunningView.setAlpha(value);
		    	caloriesRunningView.setTranslationX((1 - value) * - 50);
		    	distanceWalkingView.setAlpha(value);
		    	distanceWalkingView.setTranslationX((1 - value) * 50);
		    	distanceRunningView.setAlpha(value);
		    	distanceRunningView.setTranslationX((1 - value) * 50);
		    	
		    	stepCountWalkingView.setAlpha(value);
		    	stepCountWalkingView.setTranslationX((1 - value) * 70);
		    	
		    	stepCountRunningView.setAlpha(value);
		    	stepCountRunningView.setTranslationX((1 - value) * -70);
		    	durationWalkingView.setAlpha(value);
		    	durationWalkingView.setTranslationX((1 - value) * 70);
		    	durationRunningView.setAlpha(value);
		    	durationRunningView.setTranslationX((1 - value) * -70);
		    }
		});
		
		animator.start();
	}
	
	/**
	 * Reverse of showDetails, running the animated value from 1 to 0. The views become GONE only
	 * when the animation ends, so they stay in the layout while fading.
	 */
	private synchronized void hideDetails() {
		
		ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		        float value = (float) animation.getAnimatedValue();
		    	caloriesWalkingView.setAlpha(value);
		    	caloriesWalkingView.setTranslationX((1 - value) * -40);
		    	caloriesRunningView.setAlpha(value);
		    	caloriesRunningView.setTranslationX((1 - value) * -40);
		    	distanceWalkingView.setAlpha(value);
		    	distanceWalkingView.setTranslationX((1 - value) * 40);
		    	distanceRunningView.setAlpha(value);
		    	distanceRunningView.setTranslationX((1 - value) * 40);
		    	
		    	stepCountWalkingView.setAlpha(value);
		    	stepCountWalkingView.setTranslationX((1 - value) * 70);
		    	stepCountRunningView.setAlpha(value);
		    	stepCountRunningView.setTranslationX((1 - value) * -70);
		    	durationWalkingView.setAlpha(value);
		    	durationWalkingView.setTranslationX((1 - value) * 70);
		    	durationRunningView.setAlpha(value);
		    	durationRunningView.setTranslationX((1 - value) * -70);
		    }
		});
		
		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) { }

			@Override
			public void onAnimationEnd(Animator animation) {
				caloriesWalkingView.setVisibility(View.GONE);
				caloriesRunningView.setVisibility(View.GONE);
				distanceWalkingView.setVisibility(View.GONE);
				distanceRunningView.setVisibility(View.GONE);
				
				stepCountWalkingView.setVisibility(View.GONE);
				stepCountRunningView.setVisibility(View.GONE);
				durationWalkingView.setVisibility(View.GONE);
				durationRunningView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) { }

			@Override
			public void onAnimationStart(Animator animation) { }
			
		});
		
		animator.start();
		animatingDetails = false;
	}
	
	/**
	 * Reads every setting this screen uses into fields. It does not touch any view;
	 * applyPreferences does that.
	 */
	private void loadPreferences() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    	pedometerPaused = settings.getBoolean("pedometerPaused", false);
    	// The previous value is kept so the "workouts turned off" toast appears only when the
    	// setting goes from on to off.
    	boolean prevUseWorkouts = useWorkouts;
    	useWorkouts = settings.getBoolean("pref_use_workouts", true);
    	captureOutsideWorkouts = settings.getBoolean("pref_capture_outside_workouts", true);
    	if (useWorkouts) {
    		// load saved setting
    		int modeIndex = settings.getInt("displayMode", DisplayMode.WORKOUTS - 1);
        	displayMode = DisplayMode.values()[modeIndex];
        	workoutNoticeShown = false;
    	} else {
    		displayMode = DisplayMode.TODAY;
    	}
    	int activityModeIndex = settings.getInt("pref_activity_mode", ActivityMode.AUTO_DETECT - 1);
    	// Stored as the activity mode minus one and used as an index into
    	// ActivityMode.getValues(). The spinner in onCreateOptionsMenu writes it the same way.
    	activityMode = ActivityMode.getValues()[activityModeIndex];
    	String distanceUnitString = settings.getString("pref_distance_unit", "miles");
    	// The unit strings must match enum constant names exactly, because valueOf is applied to
    	// them directly.
    	distanceUnit = DistanceUnit.valueOf(distanceUnitString);
    	String velocityUnitString = settings.getString("pref_velocity_unit", "milesPerHour");
    	velocityUnit = SpeedUnit.valueOf(velocityUnitString);
    	String paceUnitString = settings.getString("pref_pace_unit", "stepsPerMinute");
    	paceUnit = PaceUnit.valueOf(paceUnitString);
    	
    	showDetails = settings.getBoolean("pref_show_details", true);
    	
    	if (prevUseWorkouts && !useWorkouts && !workoutNoticeShown) {
    		Toast.makeText(getActivity(), "Workouts turned off. (You can turn them on in Settings)",
    			Toast.LENGTH_LONG ).show();
    		workoutNoticeShown = true;
    	}
    	
    	metronomeOn = settings.getBoolean("pref_metronome_on", false);
    	metronomeInterval = settings.getFloat("pref_metronome_interval", 0.7f);
    	chimeOn = settings.getBoolean("pref_chime_on", false);
	}
	
	/**
	 * The total-count line is shown when the application's licenseStatus is 2 or the application
	 * is initialized. updateAllViews fills it only while it is visible.
	 */
	protected synchronized void updateTotalCountVisibility() {
		FootstepsApplication app = FootstepsApplication.getInstance();
		if (app.licenseStatus == 2 || app.initialized) totalCountView.setVisibility(View.VISIBLE);
		else totalCountView.setVisibility(View.GONE);
	}
	
	/**
	 * Builds one label per chime picker value. The minimum is 0 here, so index i equals the picker
	 * value. Index 0 reads "chime every ½ …", indexes 0 and 1 use the singular unit, and higher
	 * ones use the plural.
	 */
	private void updateChimeChoices() {
		// update chime picker display.
		int min = chimePicker.getMinValue();
		int max = chimePicker.getMaxValue();
		DistanceUnit singularUnit = UnitConverter.defaultDistanceUnit(distanceUnit);
		String[] displayedValues = new String[max - min + 1];
		for (int i = 0; i < displayedValues.length; i++) {
			
			String unitLabel;
			if (i > 1) unitLabel = UnitConverter.getDistanceLabel(getActivity(), singularUnit, DisplayFormat.PLURAL);
			else unitLabel = UnitConverter.getDistanceLabel(getActivity(), singularUnit, DisplayFormat.SINGULAR);
			if (i == 0) displayedValues[i] = String.format("chime every \u00BD %s", unitLabel.toLowerCase()); 
			else 
				displayedValues[i] = String.format("chime every %d %s", i, unitLabel.toLowerCase());
		}
		chimePicker.setDisplayedValues(displayedValues);
	}
	
	/**
	 * Pushes the loaded settings into the views. The colour scheme is set only when it differs
	 * from the view's scheme, and then every section is refreshed.
	 */
	private void applyPreferences(SharedPreferences settings) {
		ColorScheme newScheme = ColorScheme.valueOf(
    			settings.getString("pref_color_scheme", ColorScheme.colorSchemeDefault.name()));
    	if (newScheme != pedometerView.getColorScheme()) {
    		pedometerView.setColorScheme(newScheme);
    	}
    	
    	// Chime labels are rebuilt here because they depend on the distance unit, which a
    	// preference change can switch.
    	updateChimeChoices();
		
    	updateWorkoutButtons();
    	updateDuration();
    	updateAllViews();
    	updateUnitLabels();
    	updatePedometerState();
    	updateMetronomeAndChime();
	}
	
	/**
	 * Rewrites every counter from the current workout, or from today's summary in TODAY mode,
	 * together with live speed and pace from the model.
	 */
	protected void updateAllViews() {
		// Choose between current workout and today, populates from session or summary
		FormatHelper formatter = FormatHelper.getInstance();
        StepSummary summary = pedometerModel.currentSession;
		if (displayMode == DisplayMode.TODAY) summary = pedometerModel.todaySummary;
        
        // Each part is floored before summing, so the total matches the shown parts. For example,
        // walking 59.7 s and running 0.6 s show as 59 and 0 with a total of 59, not 60.
        double durationWalking = Math.floor(summary.walkingDuration);
        double durationRunning = Math.floor(summary.runningDuration);
        double totalDuration = durationWalking + durationRunning;
        durationView.setText(FormatHelper.formatHoursMinutesSeconds(totalDuration));
        durationWalkingView.setText(FormatHelper.formatHoursMinutesSeconds(durationWalking));
        durationRunningView.setText(FormatHelper.formatHoursMinutesSeconds(durationRunning));
		
		stepCountView.setText(formatter.formatInteger(summary.totalSteps()));
		stepCountWalkingView.setText(formatter.formatInteger(summary.walkingSteps));
		stepCountRunningView.setText(formatter.formatInteger(summary.runningSteps));
        
        // Only miles and kilometres are passed the suffix flag, for both the flooring and the
        // formatting of distances.
        boolean withSuffix = distanceUnit == DistanceUnit.miles
				|| distanceUnit == DistanceUnit.kilometers;
        double walkingDistance = FormatHelper.floorDecimals(UnitConverter.convertDistance(
        		summary.walkingDistance, DistanceUnit.meters, distanceUnit), withSuffix);
        double runningDistance = FormatHelper.floorDecimals(UnitConverter.convertDistance(
        		summary.runningDistance, DistanceUnit.meters, distanceUnit), withSuffix);
        distanceView.setText(formatter.formatNumber(walkingDistance + runningDistance, withSuffix));
        distanceWalkingView.setText(formatter.formatNumber(walkingDistance, withSuffix));
        distanceRunningView.setText(formatter.formatNumber(runningDistance, withSuffix));
        
        if (totalCountView.getVisibility() == View.VISIBLE) {
        	// The line shows the model's chimeCounter, the same counter updatePedometerState
        	// compares against 3000.
        	int totalToday = pedometerModel.chimeCounter;
        	totalCountView.setText("total today:" + formatter.formatInteger(totalToday));
        }
        
        // Each calorie part is truncated before adding, so 10.9 and 20.9 show as 10 and 20 with a
        // total of 30.
        int calorieCount = ((int) summary.walkingCalories) + (int) summary.runningCalories;
        caloriesView.setText(formatter.formatInteger(calorieCount));
        caloriesWalkingView.setText(formatter.formatInteger((int) summary.walkingCalories));
        caloriesRunningView.setText(formatter.formatInteger((int) summary.runningCalories));
        
        double displaySpeed = pedometerModel.speed.getSpeed(velocityUnit);
        speedView.setText(formatter.formatOneDecimal(displaySpeed));
        
        if (paceUnit == PaceUnit.stepsPerMinute) {
        	// Adding 0.5 before the int cast rounds to the nearest whole step, so 119.6 steps per
        	// minute shows as 120.
        	int cadence = (int) (pedometerModel.cadence.getCadence(paceUnit) + 0.5);
            paceView.setText(formatter.formatInteger(cadence));
        } else {
        	double displayPace =
        			pedometerModel.pace.getPace(paceUnit);
        	paceView.setText(formatter.formatMinutesAsDate(displayPace));
        }
        
        // The walking/running breakdown fades in only when details are enabled and both kinds of
        // steps were counted. The else branch fades it out when details are disabled, or when one
        // of the step counts is zero while the animating flag is set.
        if (showDetails && !animatingDetails && summary.walkingSteps > 0 && summary.runningSteps > 0) {
        	showDetails();
        } else if (!showDetails || (animatingDetails && (summary.walkingSteps == 0 || summary.runningSteps == 0))) {
        	hideDetails();
        }
	}

	// save displayed state to avoid needless updates
	PedometerStatus displayedState = null;
	
	/**
	 * Picks one status in priority order: paused, demo limit, workout not started, auto-paused,
	 * walking, running. So a paused pedometer shows "paused" even when other conditions also hold.
	 */
	protected void updatePedometerState() {
		PedometerStatus state;
		
		StepTracker model = pedometerModel;
		if (pedometerPaused) {
			state = PedometerStatus.pedometerPaused;
		} else if ((model.app.licenseStatus != 0
				&& (model.app.licenseStatus != 1
							|| model.app.initialized)
				&& model.chimeCounter >= 3000)) {
			state = PedometerStatus.demoLimitReached;
		} else if (model.useWorkouts && model.sessionMode != WorkoutState.STARTED) {
			state = PedometerStatus.workoutNotStarted;
		} else if (model.timerState == StepTracker.TimerState.IDLE) {
			state = PedometerStatus.autoPaused;
		} else if (model.activityType == ActivityType.walking) {
			state = PedometerStatus.walking;
		} else {
			state = PedometerStatus.running;
		}
		// The label and color are rewritten only when the state differs from the last one shown.
		if (displayedState != state) {
		    displayedState = state;
			combinedStateView.setText(state.label);
			combinedStateView.setTextColor(state.color);
		}
	}
	
    /**
     * The tracker callbacks below may run on any thread, so each one posts its view updates to the
     * UI thread. Each callback refreshes only the sections its event can change.
     */
    @Override
    public void onTotalsChanged() {
    	getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	updateAllViews();
            	updatePedometerState();
            }
        });
    }
    
    @Override
    public void onTimerTick() {
    	getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	updateDuration();
            	updatePedometerState();
            }
        });
    }
    
    @Override
    public void onTimerStateChanged() {
    	getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	updateWorkoutButtons();
            	updatePedometerState();
            }
        });
    }    
    
    @Override
    public void onWorkoutStateChanged() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	updateWorkoutButtons();
            	updatePedometerState();
            }
        });
    }
    
    /**
     * Asks the service to pause or resume; the paused flag itself is updated through the preferences.
     */
    public void togglePause() {
    	// The action is chosen from the current flag. The updatePedometerState call below still
    	// sees the old flag until the preference change arrives through the listener.
    	String action = pedometerPaused ? "com.jalsaro.footsteps.BasePedometerService.RESUME"
    			: "com.jalsaro.footsteps.BasePedometerService.PAUSE";
    	Intent intent = new Intent(action, null, getActivity(), PedometerService.class); 
        getActivity().startService(intent);
    	updatePedometerState();
    }
    
    /**
     * Wires the three workout buttons. Their actions either write a preference or send an action
     * intent to PedometerService; none of them changes fields of this fragment directly.
     */
    private void setupButtons(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	workoutTodayButton = (Button) pedometerView.findViewById(R.id.btn_workout_today);
        workoutTodayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// switch the stored display mode; the preference listener updates the views
            	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
            	// Writes the index of the other mode: from WORKOUTS it stores TODAY − 1, which is
            	// 1. The commit fires onSharedPreferenceChanged, which reloads and redraws.
            	int displayModeInt = displayMode == DisplayMode.WORKOUTS ? DisplayMode.TODAY - 1 : DisplayMode.WORKOUTS - 1;
		        editor.putInt("displayMode", displayModeInt);
		        editor.commit();
            }
        });
        startFinishButton = (Button) pedometerView.findViewById(R.id.btn_start_finish);
        startFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// From a stopped workout a click starts one through the service. Otherwise it asks
            	// how to finish: save, discard or cancel.
            	if (pedometerModel.sessionMode == WorkoutState.STOPPED) {
            		Intent intent = new Intent("com.jalsaro.footsteps.BasePedometerService.START_WORKOUT", null, getActivity(), PedometerService.class); 
            		getActivity().startService(intent);
            	} else {
            		// finish
            		android.support.v7.app.AlertDialog.Builder builder = ((ToolbarActivity) getActivity()).createAlertDialogBuilder();
        			
        	        builder.setPositiveButton("Finish & Save Workout", new DialogInterface.OnClickListener() {
        	            public void onClick(final DialogInterface dialog, final int id) {
        			        Intent intent = new Intent("com.jalsaro.footsteps.BasePedometerService.FINISH_WORKOUT", null, getActivity(), PedometerService.class); 
        		            getActivity().startService(intent);
        	            }
        	        });
        	        builder.setNegativeButton("Discard Workout", new DialogInterface.OnClickListener() {
        	            public void onClick(final DialogInterface dialog, final int id) {
        			        
        	            	// Discarding a workout of more than 200 steps asks a second
        	            	// confirmation; 150 steps discards at once, 250 asks again.
        	            	if (pedometerModel.currentSession.totalSteps() > 200) {
        			        	// second warning
        			        	android.support.v7.app.AlertDialog.Builder confirmBuilder = new android.support.v7.app.AlertDialog.Builder(
        			        			getActivity());
        			        	confirmBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        						    public void onClick(final DialogInterface dialog,
        						        final int id) {
        						    	Intent intent = new Intent("com.jalsaro.footsteps.BasePedometerService.DISCARD_WORKOUT", null, getActivity(), PedometerService.class); 
		        		            	getActivity().startService(intent);
		        		            	updatePedometerState();
        						    }
        						});
        						confirmBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
        						    public void onClick(final DialogInterface dialog,
        							        final int id) {
        							    } 
        						});
        						confirmBuilder.setTitle("Do you want to discard the current workout?");
        						confirmBuilder.create().show();
        			        } else {
        			        	Intent intent = new Intent("com.jalsaro.footsteps.BasePedometerService.DISCARD_WORKOUT", null, getActivity(), PedometerService.class); 
		        		            getActivity().startService(intent);
		        		            updatePedometerState();
        			        }
        	            }
        	        });
        	        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        	            public void onClick(final DialogInterface dialog, final int id) {
        			        
        	            }
        	        };
        	        // neutral button
        	        builder.P.mNeutralButtonText = "Cancel";
        	        builder.P.mNeutralButtonListener = cancelListener;
        	        builder.create().show();
            	}
            }
        });
    	pauseResumeButton = (Button) pedometerView.findViewById(R.id.btn_pause_resume);
        pauseResumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	PedometerFragment.this.togglePause();
            }
        });
        
    }
    
    /**
     * Wires the metronome and chime buttons and builds both pickers. A short press toggles the
     * matching "…_on" preference, and a long press opens the picker panel. Picker changes are
     * written to preferences, and the preference listener redraws.
     */
    private void setupMetronomeAndChime(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        metronomeButton = (FloatingActionButton) pedometerView.findViewById(R.id.btn_metronome);
        metronomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The long-press hint appears only when switching on from the normal panel with no
            	// picker bar open and the hint flag set.
            	if (!metronomeOn && metronomeActionMode == null && panelMode == PanelMode.NORMAL && showMetronomeHint) Toast.makeText(getActivity(), "Use long press to change interval", Toast.LENGTH_LONG).show();
            	if (metronomeOn) {
            		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
             	    editor.putBoolean("pref_metronome_on", false);
             	    editor.commit();
            	} else {
            		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
             	    editor.putBoolean("pref_metronome_on", true);
             	    editor.commit();
            	}
            }
        });
        metronomeButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				// Returns false when the metronome bar is already open, so the long press is not
				// consumed and no second bar starts.
				if (metronomeActionMode != null) return false;
				if (panelMode == PanelMode.NORMAL) {
					// set up metronome time interval picker
					int metronomeProgress = (int) (50f * metronomeInterval);
					metronomePicker.setValue(metronomeProgress);
					
	        	    setPanelMode(PanelMode.METRONOME);
					
					metronomeActionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(metronomeActionCallback);
				}
				return true;
			}
		});
        
        chimeButton = (FloatingActionButton) pedometerView.findViewById(R.id.btn_chime);
        chimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (!chimeOn && chimeActionMode == null && panelMode == PanelMode.NORMAL && showChimeHint) Toast.makeText(getActivity(), "Use long press to change distance", Toast.LENGTH_LONG).show();
            	if (chimeOn) {
            		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
             	    editor.putBoolean("pref_chime_on", false);
             	    editor.commit();
            	} else {
            		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
             	    editor.putBoolean("pref_chime_on", true);
             	    editor.commit();
            	}
            }
        });
        chimeButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				if (chimeActionMode != null) return false;
				if (panelMode == PanelMode.NORMAL) {
					// set up chime distance picker
					int chimeProgress = (int) pedometerModel.chimeDistance;
					chimePicker.setValue(chimeProgress);
					setPanelMode(PanelMode.CHIME);
					chimeActionMode = ((android.support.v7.app.AppCompatActivity) getActivity()).startSupportActionMode(chimeActionCallback);
				}
				return true;
			}
		});
        metronomePicker = (NumberPicker) pedometerView.findViewById(R.id.picker_metronome);
        // The range 10–100 with interval = value / 50 covers 0.20 s to 2.00 s in 0.02 s steps.
        metronomePicker.setMinValue(10);
        metronomePicker.setMaxValue(100);
        
        int min = metronomePicker.getMinValue();
		int max = metronomePicker.getMaxValue();
		String[] displayedValues = new String[max - min + 1];
		for (int i = 0; i < displayedValues.length; i++) {
			// Entry i belongs to picker value min + i, so index 0 reads "interval 0.20 sec".
			displayedValues[i] = String.format("interval %.2f sec", (metronomePicker.getMinValue() + i) / 50f);
		}
        metronomePicker.setDisplayedValues(displayedValues);
        metronomePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
		        editor.putFloat("pref_metronome_interval", newVal / 50f);
		        editor.commit();
			}
		});
        
        metronomeIntervalLabelView = (TextView) pedometerView.findViewById(R.id.metronome_interval_label);
        metronomeCaloriesLabelView = (TextView) pedometerView.findViewById(R.id.metronome_calories_label);
        metronomeSpeedLabelView = (TextView) pedometerView.findViewById(R.id.metronome_speed_label);
        metronomeCaloriesRunLabelView = (TextView) pedometerView.findViewById(R.id.metronome_calories_run_label);
        metronomeSpeedRunLabelView = (TextView) pedometerView.findViewById(R.id.metronome_speed_run_label);
        chimePicker = (NumberPicker) pedometerView.findViewById(R.id.picker_chime);
        chimePicker.setMinValue(0);
        chimePicker.setMaxValue(10);
        // this update code is also called on applyPreferences.
        updateChimeChoices();
        
        chimePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
		        // Value 0 stands for half a unit and is stored as 0.5. Other values are stored as
		        // whole units.
		        editor.putFloat("pref_chime_distance", newVal != 0 ? newVal : 0.5f);
		        editor.commit();
			}
		});
        
        chimeDistanceLabelView = (TextView) pedometerView.findViewById(R.id.chime_distance_label);
        
        // Excludes the pickers from the state their parent saves and restores, while each picker
        // can still save its own state.
        metronomePicker.setSaveFromParentEnabled(false);
        metronomePicker.setSaveEnabled(true);
        
        chimePicker.setSaveFromParentEnabled(false);
        chimePicker.setSaveEnabled(true);
        
        // Also starts the service with a no-op action, so it keeps running independently of the
        // binding made in onStart().
        Intent intent = new Intent("com.jalsaro.footsteps.BasePedometerService.NONE", null, getActivity(), PedometerService.class); 
        getActivity().startService(intent);
    }
    
    // fades the count views in and the metronome/chime controls out (value 1 = normal panel)
    private void setPanelAlpha(float value, int mode, int prevMode) {
    	caloriesLabelView.setAlpha(value);
    	caloriesUnitView.setAlpha(value);
    	caloriesView.setAlpha(value);
    	caloriesWalkingView.setAlpha(value);
    	caloriesRunningView.setAlpha(value);
    	distanceLabelView.setAlpha(value);
    	distanceUnitView.setAlpha(value);
    	distanceView.setAlpha(value);
    	distanceWalkingView.setAlpha(value);
    	distanceRunningView.setAlpha(value);
    	stepCountLabelView.setAlpha(value);
    	stepCountView.setAlpha(value);
    	stepCountWalkingView.setAlpha(value);
    	stepCountRunningView.setAlpha(value);
    	combinedStateView.setAlpha(value);
    	durationLabelView.setAlpha(value);
    	durationView.setAlpha(value);
    	durationWalkingView.setAlpha(value);
    	durationRunningView.setAlpha(value);
    	speedLabelView.setAlpha(value);
    	speedUnitView.setAlpha(value);
    	speedView.setAlpha(value);
    	paceLabelView.setAlpha(value);
    	paceUnitView.setAlpha(value);
    	paceView.setAlpha(value);
    	
    	metronomePicker.setAlpha(1f - value);
    	chimePicker.setAlpha(1f - value);
    	// A metronome that is on keeps its labels on screen in the normal panel, so they are faded
    	// only when it is off; the chime label follows the same rule.
    	if (!metronomeOn) {
    		metronomeIntervalLabelView.setAlpha(1f - value);
    		metronomeCaloriesLabelView.setAlpha(1f - value);
    		metronomeSpeedLabelView.setAlpha(1f - value);
    	}
    	metronomeCaloriesRunLabelView.setAlpha(1f - value);
    	metronomeSpeedRunLabelView.setAlpha(1f - value);
    	if (!chimeOn) chimeDistanceLabelView.setAlpha(1f - value);
    	
        // Only the button that does not belong to the opened picker is faded. For example, opening
        // the metronome panel fades the chime button.
        if (mode == PanelMode.METRONOME || prevMode == PanelMode.METRONOME) {
        	chimeButton.setAlpha(value);
        }
        if (mode == PanelMode.CHIME || prevMode == PanelMode.CHIME) {
        	metronomeButton.setAlpha(value);
        }
    }
    
    /**
     * Does nothing when the mode is unchanged. Otherwise it records the new mode first, so
     * callbacks that run during the animation see it, and keeps the old one for setPanelAlpha.
     */
    void setPanelMode(final int mode) {
    	if (mode != panelMode) {
    		final int prevMode = panelMode;
    		
    		panelMode = mode;
    		
    		ValueAnimator animator;
        	if (mode == PanelMode.NORMAL) {
        		animator = ValueAnimator.ofFloat(0f, 1f);
        		// Leaving a picker restores zero margins, undoing the upward shift applied on
        		// small screens.
        		if (smallScreen) {
        			RelativeLayout.LayoutParams metronomeParams = (RelativeLayout.LayoutParams) metronomeButton.getLayoutParams();
        			metronomeParams.setMargins(0, 0, 0, 0);
        		    metronomeButton.setLayoutParams(metronomeParams);
        			RelativeLayout.LayoutParams chimeParams = (RelativeLayout.LayoutParams) chimeButton.getLayoutParams();
        			chimeParams.setMargins(0, 0, 0, 0);
        		    chimeButton.setLayoutParams(chimeParams);
        		}
        	} else {
	            animator = ValueAnimator.ofFloat(1f, 0f);
	            
	            if (smallScreen) {
	            	// move the buttons up to make room for the picker
	            	RelativeLayout.LayoutParams metronomeParams = (RelativeLayout.LayoutParams) metronomeButton.getLayoutParams();
	            	// A negative top margin of 60 dp moves each button up to make room for the
	            	// picker.
	            	metronomeParams.setMargins(0, -DisplayUtils.dpToPx(getActivity(), 60.0f), 0, 0);
	    		    metronomeButton.setLayoutParams(metronomeParams);
	    		    RelativeLayout.LayoutParams chimeParams = (RelativeLayout.LayoutParams) chimeButton.getLayoutParams();
	    		    chimeParams.setMargins(0, -DisplayUtils.dpToPx(getActivity(), 60.0f), 0, 0);
	    			chimeButton.setLayoutParams(chimeParams);
	            }
        	}
        	animator.addListener(new AnimatorListenerAdapter() {
		        @Override
		        public void onAnimationEnd(Animator animator) {
		            super.onAnimationEnd(animator);
		            // On return to NORMAL the pickers are hidden only after the fade, and the
		            // label alphas are reset to 1 for the normal panel.
		            if (mode == PanelMode.NORMAL) {
		            	updateMetronomeAndChime();
		            	metronomePicker.setVisibility(View.GONE);
		            	chimePicker.setVisibility(View.GONE);
		            	metronomeIntervalLabelView.setAlpha(1.0f);
		            	metronomeCaloriesLabelView.setAlpha(1.0f);
		            	metronomeSpeedLabelView.setAlpha(1.0f);
		            	chimeDistanceLabelView.setAlpha(1.0f);
		            }
		        }
		        @Override
		        public void onAnimationStart(Animator animator) {
		            super.onAnimationStart(animator);
		            // Entering a picker panel starts from full count opacity, then refreshes the
		            // labels for the new mode and shows the picker for that mode.
		            if (mode != PanelMode.NORMAL) {
		            	// restore opacity
		            	setPanelAlpha(1f, mode, prevMode);
		            	// and reset
		            	updateMetronomeAndChime();

		        		if (mode == PanelMode.METRONOME) {
		        			metronomePicker.setVisibility(View.VISIBLE);
		        		} else {
		        			chimePicker.setVisibility(View.VISIBLE);
		        		}
		            }
		        }
		    });
        	animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			    @Override
			    public void onAnimationUpdate(ValueAnimator animation) {
			        float value = (float) animation.getAnimatedValue();
			        setPanelAlpha(value, mode, prevMode);
			    }
			});
        	animator.start();
        	// Called after the animation starts, so the buttons switch to INVISIBLE or back as
        	// soon as the mode changes.
        	updateWorkoutButtons();
    	}
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	
    	// Figure out the size of the screen
    	DisplayMetrics displaymetrics = container.getContext().getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        dpWidth = DisplayUtils.pxToDp(container.getContext(), screenWidth);
        dpHeight = DisplayUtils.pxToDp(container.getContext(), screenHeight);
        // For example, a screen 480 dp tall counts as small, and one 600 dp tall does not.
        smallScreen = dpHeight <= 500; 
        new StringBuilder("screen size:").append(screenWidth).append(",").append(screenHeight)
        		.append(" dp size:").append(dpWidth).append(",").append(dpHeight);
    	
        lifecycleState = LifecycleState.RESUMED;
        animatingDetails = false;
        ToolbarActivity toolbarActivity = (ToolbarActivity) getActivity();
        toolbarActivity.getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarActivity.getDelegate().getSupportActionBar().b();
        toolbarActivity.getDelegate().getSupportActionBar().d(true);

        toolbarActivity.setSubPageMode(false);
        toolbarActivity.setCheckedNavItem(R.id.nav_pedometer);
        
        // Preferences are loaded before inflation because setupMetronomeAndChime builds the chime
        // labels from the loaded distance unit.
        pedometerModel = StepTracker.getInstance(getActivity().getApplicationContext());
		loadPreferences();
        pedometerView = (BufferedPedometerView) inflater.inflate(R.layout.fragment_pedometer, container, false);
        countLayout = (RelativeLayout) pedometerView.findViewById(R.id.count_layout);
        buttonLayout = (LinearLayout) pedometerView.findViewById(R.id.button_layout);
    	caloriesLabelView = (TextView) pedometerView.findViewById(R.id.calories_label);
    	caloriesUnitView = (TextView) pedometerView.findViewById(R.id.calories_unit);
        caloriesView = (TextView) pedometerView.findViewById(R.id.calories);
        caloriesWalkingView = (TextView) pedometerView.findViewById(R.id.calories_walking);
        caloriesRunningView = (TextView) pedometerView.findViewById(R.id.calories_running);
        distanceLabelView = (TextView) pedometerView.findViewById(R.id.distance_label);
        distanceUnitView = (TextView) pedometerView.findViewById(R.id.distance_unit);
        distanceView = (TextView) pedometerView.findViewById(R.id.distance);
        distanceWalkingView = (TextView) pedometerView.findViewById(R.id.distance_walking);
        distanceRunningView = (TextView) pedometerView.findViewById(R.id.distance_running);
        stepCountLabelView = (TextView) pedometerView.findViewById(R.id.step_count_label);
        stepCountView = (TextView) pedometerView.findViewById(R.id.step_count);
        // Reads the step count's bottom margin from its layout params when the view is built.
        stepCountBottomMargin = ((RelativeLayout.LayoutParams) stepCountView.getLayoutParams()).bottomMargin;
        stepCountWalkingView = (TextView) pedometerView.findViewById(R.id.step_count_walking);
        stepCountRunningView = (TextView) pedometerView.findViewById(R.id.step_count_running);
        durationLabelView = (TextView) pedometerView.findViewById(R.id.duration_label);
        durationView = (TextView) pedometerView.findViewById(R.id.duration);
        durationWalkingView = (TextView) pedometerView.findViewById(R.id.duration_walking);
        durationRunningView = (TextView) pedometerView.findViewById(R.id.duration_running);
        speedLabelView = (TextView) pedometerView.findViewById(R.id.speed_label);
        speedUnitView = (TextView) pedometerView.findViewById(R.id.speed_unit);
        speedView = (TextView) pedometerView.findViewById(R.id.speed);
        paceLabelView = (TextView) pedometerView.findViewById(R.id.pace_label);
    	paceUnitView = (TextView) pedometerView.findViewById(R.id.pace_unit);
        paceView = (TextView) pedometerView.findViewById(R.id.pace);
        
    	combinedStateView = (TextView) pedometerView.findViewById(R.id.combined_state);
    	// Clearing it makes the next updatePedometerState write the status text into the new view.
    	displayedState = null; // a new view has no label yet
    	totalCountView = (TextView) pedometerView.findViewById(R.id.total_count);
        
        setupButtons(inflater, container, savedInstanceState);
        setupMetronomeAndChime(inflater, container, savedInstanceState);
        
        // Buttons appear or reflow at once. Disappearing buttons have no animator, so a button
        // hidden by updateWorkoutButtons vanishes immediately.
        if (buttonLayout.getLayoutTransition() == null) {
            LayoutTransition layoutTransition = new LayoutTransition();

            // Set a zero start delay for all transition types.
            layoutTransition.setStartDelay(LayoutTransition.CHANGING, 0);
            layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
            layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

            // No animation for disappearing views.
            layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
            buttonLayout.setLayoutTransition(layoutTransition);
        }
        
        return pedometerView;
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    }
    
    @Override
    public void onAttach(Context context) {
    	super.onAttach(context);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleState = LifecycleState.CREATED;
		// Needed so that onCreateOptionsMenu is called and the activity spinner appears in the app
		// bar.
		setHasOptionsMenu(true);
	}
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.pedometer_menu, menu);
        // The spinner is the action view of the activity menu item. Its three labels are in the
        // order its listener's position table expects.
        activitySpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.action_activity));
        final String[] items = new String[] { getString(R.string.walking_only),
				getString(R.string.running_only), getString(R.string.auto_detect) };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(((android.support.v7.app.AppCompatActivity)getActivity()).getDelegate().getSupportActionBar().getThemedContext(),
        		R.layout.app_bar_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(adapter);
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Maps a spinner position to an ActivityMode.getValues() index: position 0 (walking
				// only) gives 1, position 1 (running only) gives 2, position 2 (auto detect) gives
				// 0. The item order at the adapter above must match this table. The chosen mode is
				// stored minus one, and loadPreferences reads it back as an index into
				// ActivityMode.getValues().
				int[] modeCodes = new int[] { 1, 2, 0 };
				int mode = ActivityMode.getValues()[modeCodes[position]];
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
				editor.putInt("pref_activity_mode", mode - 1);
				editor.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// relations:
		// walking -> 1
		// running -> 2
		// auto -> 0
		int[] modeCodes = new int[] { 2, 0, 1 };
		
        // Inverse of the listener's table: stored index activityMode − 1 of 0 selects position 2,
        // 1 selects position 0 and 2 selects position 1.
        activitySpinner.setSelection(modeCodes[activityMode - 1]);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	item.getItemId();
    	return super.onOptionsItemSelected(item);
    }
    
	@Override
    public void onStart() {
        super.onStart();
        lifecycleState = LifecycleState.RESUMED;
        // Each registration here is undone in onStop(): the model listener, the service binding and the
        // preference listener.
        pedometerModel.addListener(this);
        
        // Bind to pedometer service
        bindPedometerService();
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        
        sp.registerOnSharedPreferenceChangeListener(this);
        
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onStop() {
        // Undoes what onStart() set up, in the reverse order.
        pedometerModel.removeListener(this);
        lifecycleState = LifecycleState.STOPPED;
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        sp.unregisterOnSharedPreferenceChangeListener(this);
        
        // Unbind from pedometer service
        unbindPedometerService();
        
        super.onStop();
    }
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
    
	@Override
    public void onResume() {
		super.onResume();
		// The preference listener is registered only between onStart and onStop, so settings
		// changed while stopped are reloaded here before being applied.
		loadPreferences();
        // The receiver registered here is unregistered in onPause(), so these two calls must stay
        // paired.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(refreshReceiver,  
                new IntentFilter("done")); 
        
        updateTotalCountVisibility();
		// Applies the just-loaded values to the views. The total count visibility is set first,
		// because updateAllViews fills the line only while it is visible.
		applyPreferences(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()));
    }
    
	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
		loadPreferences();
		applyPreferences(sharedPreferences);
   }
    
	@Override
    public void onPause() {
		lifecycleState = LifecycleState.PAUSED;
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(refreshReceiver);
		super.onPause();
	}
	
	@Override
    public void onDestroy() {
		lifecycleState = LifecycleState.DESTROYED;
		// Harmless after onStop has already unbound, because unbindPedometerService checks the
		// bound flag first.
		unbindPedometerService();
		super.onDestroy();
      }

}
