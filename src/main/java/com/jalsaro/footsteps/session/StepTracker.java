/*
 * Counts detected steps into two running totals, one for the current workout and one for today,
 * and stores them as Sample rows through a single shared instance. onStepDetected is the entry
 * point. It decides whether a step counts for the workout, for today or for neither, then adds the
 * step to an open StepSnapshot and feeds the speed, cadence and pace meters. finishCurrentSample
 * turns that snapshot into a Sample. It writes the Sample in one database transaction, together
 * with a Bio record of the step lengths and weight in force. A one-second tick on the main looper
 * marks the timer idle after 4 s without steps, saves pending data after 60 s, lets the meters
 * fall to zero and splits workouts and totals at local midnight. saveSession keeps a
 * CombometerState row, so a later construction can resume the open workout.
 */
package com.jalsaro.footsteps.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.util.Base64;

import com.jalsaro.footsteps.ChartColors;
import com.jalsaro.footsteps.FootstepsApplication;
import com.jalsaro.footsteps.greendao.Bio;
import com.jalsaro.footsteps.greendao.BioDao;
import com.jalsaro.footsteps.greendao.CombometerState;
import com.jalsaro.footsteps.greendao.DaoSession;
import com.jalsaro.footsteps.greendao.Sample;
import com.jalsaro.footsteps.greendao.Workout;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.model.StepSnapshot;
import com.jalsaro.footsteps.model.StepSummary;
import com.jalsaro.footsteps.model.WorkoutState;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.util.FormatHelper;
import com.jalsaro.util.DoubleUtils;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Registers itself as a preference listener, so any edit to a watched key flows through
 * onSharedPreferenceChanged into loadPreferences.
 */
public class StepTracker implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * True when Java assertions are disabled for this class. Every check below is written as
     * "!$assertionsOff && condition", so those AssertionErrors can only be thrown when assertions
     * are enabled.
     */
    public static final boolean $assertionsOff = !StepTracker.class.desiredAssertionStatus();
    private static StepTracker instance = null;
    /**
     * Built with new String, so the lock is a distinct object rather than the interned "sLock"
     * literal that other code could also lock on.
     */
    private static String instanceLock = new String("sLock");
    /**
     * While set, onStepDetected rejects every step at once: it returns false and changes no
     * totals, meters or timer.
     */
    public static boolean stepsDisabled = false;
    /**
     * Only these keys make loadPreferences do any work. Changes to any other key in the default
     * preferences are ignored.
     */
    private static Set<String> watchedPrefKeys = new HashSet<String>(Arrays.asList(new String[]{"pref_activity_mode", "pref_use_workouts", "pref_capture_outside_workouts", "pref_split_workouts", "pedometerPaused", "pref_weight", "pref_weight_unit", "pref_walk_step_length", "pref_walk_step_unit", "pref_run_step_length", "pref_run_step_unit", "pref_chime_on", "pref_chime_distance", "pref_distance_unit", "pref_velocity_unit", "pref_pace_unit"}));
    /**
     * Day on which chimeCounter was last reset. It is persisted as epoch millis under
     * pref_chime_prev and compared by local day in the constructor.
     */
    private Date chimeDate;
    /**
     * Steps counted today under the daily limit in onStepDetected, where 3000 stops counting. It
     * is persisted under pref_chime_current and set back to 0 when the day changes.
     */
    public int chimeCounter;
    /**
     * Set by onStepDetected when the distance crosses another whole multiple of chimeDistance.
     * This class only ever sets it to true.
     */
    public boolean chimePending;
    public FootstepsApplication app;
    public UnitConverter.DistanceUnit distanceUnit;
    public UnitConverter.SpeedUnit velocityUnit;
    public UnitConverter.PaceUnit paceUnit;
    /**
     * Totals of the open workout. Steps are added here only when a workout is STARTED and
     * useWorkouts is on. endSession resets it to empty.
     */
    public StepSummary currentSession;
    /**
     * Totals for the current local day, rebuilt from storage by refreshToday and reset at midnight
     * by checkDayRollover.
     */
    public StepSummary todaySummary;
    /**
     * The Workout row that samples are attached to. It is non-null from startWorkout until
     * endSession, and it can also be restored from the saved state row at construction.
     */
    public Workout currentWorkout;
    /**
     * Open run of consecutive steps with the same activity. It is null between runs, and
     * finishCurrentSample turns it into a stored Sample and clears it.
     */
    private StepSnapshot currentSample;
    /**
     * A WorkoutState value. The constructor restores it from the state row, and saveSession writes
     * it back.
     */
    public int sessionMode;
    private Context context;
    private DaoSession daoSession;
    private Handler handler;
    /**
     * When set, checkDayRollover closes a workout that crosses local midnight and starts a new
     * one.
     */
    private boolean splitWorkouts;
    /**
     * When off, every step counts for today and none for a workout. When on, steps count for today
     * only during a workout, unless captureOutsideWorkouts is also on.
     */
    public boolean useWorkouts;
    /**
     * Lets steps taken outside a STARTED workout still count toward today while useWorkouts is on.
     * It also decides whether a discarded workout's steps stay in today's totals.
     */
    public boolean captureOutsideWorkouts;
    private boolean chimeOn;
    public float chimeDistance;
    /**
     * Unit in which chimeDistance is measured. loadPreferences derives it from the chosen distance
     * unit.
     */
    private UnitConverter.DistanceUnit chimeUnit;
    public boolean pedometerPaused;
    private final SharedPreferences prefs;
    private SessionManager storage;
    private CombometerState sessionEntity;
    /**
     * Number of times a workout was split at midnight and counted. It is persisted as
     * autosavedWorkoutCount and sent with the split broadcast.
     */
    public int workoutSplitCount;
    /**
     * Base walking step length in meters, converted from the user's preference.
     */
    private double walkStepLength;
    /**
     * Base running step length in meters. Fast running steps are measured against it and may be
     * lengthened.
     */
    private double runStepLength;
    /**
     * Two slots indexed by ActivityType.value, holding the step length in meters used for the next
     * step. The running slot may carry a per-step extension.
     */
    private double[] stepLengths;
    public ActivityType activityType;
    public SpeedMeter speed;
    public CadenceMeter cadence;
    public PaceMeter pace;
    public CalorieCalculator calorieCalculator;
    /**
     * Set by each saveSession call. The tick compares it with the clock to force a save once more
     * than 60 s have passed with unsaved steps.
     */
    long lastSaveTime;
    /**
     * Set by every counted step and cleared by saveSession.
     */
    boolean needsSave;
    /**
     * Timestamp of the last counted step. The tick treats more than 4000 ms since then as idle.
     * endSession sets it to 0, so the next tick is idle.
     */
    private long lastStepTime;
    /**
     * True while a tick is posted. onStepDetected checks it to avoid posting a second, parallel
     * tick chain.
     */
    private boolean timerRunning;
    private List<TrackerListener> listeners;
    /**
     * TimerState.IDLE or TimerState.RUNNING. Listeners hear of each change between the two.
     */
    public int timerState;
    private Runnable tickRunnable;
    private boolean busy;
    /**
     * Makes the "refresh" broadcast go out at most once for this instance, because nothing in this
     * class sets it back to false.
     */
    private boolean refreshSent;

    /**
     * Sets defaults, restores chime and workout state, then creates the meters, the handler and
     * the preference listener.
     */
    private StepTracker(final Context context) {
        this.refreshSent = false;
        this.currentSession = null;
        this.todaySummary = null;
        this.currentWorkout = null;
        this.currentSample = null;
        this.stepLengths = new double[2];
        this.activityType = ActivityType.walking;
        this.chimeOn = false;
        this.chimeDistance = 1.0f;
        this.sessionMode = WorkoutState.STOPPED;
        this.chimeCounter = 0;
        this.listeners = new ArrayList<TrackerListener>();
        // Runs once per second on the main looper while steps arrive or the meters are still
        // falling. Each run schedules the next run itself, or stops the chain.
        this.tickRunnable = new Runnable() {
            @Override
            public final void run() {
                boolean timerShouldRun = true;
                final long millis = System.currentTimeMillis();
                final long millisSinceStep = millis - StepTracker.this.lastStepTime;
                // Checked first on every tick, so a day change is handled even when no steps are
                // arriving.
                StepTracker.this.checkDayRollover(millis);
                // Example: last step at 10:00:00.000. A tick at 10:00:03.500 is active (3500 ms),
                // and a tick at 10:00:04.500 is idle (4500 ms). A paused pedometer is idle
                // whatever the timing.
                final boolean isActive = !StepTracker.this.pedometerPaused && millisSinceStep <= 4000L;
                if (isActive) {
                    // Listeners get onTimerStateChanged only on an IDLE to RUNNING transition, not
                    // on every active tick.
                    if (StepTracker.this.timerState == TimerState.IDLE) {
                        StepTracker.this.timerState = TimerState.RUNNING;
                        StepTracker.this.notifyTimerStateChanged();
                    }
                    StepTracker.this.notifyTimerTick();
                } else {
                    // When idle, the open sample is closed so a pause in walking ends the run.
                    // With no open sample, finishCurrentSample stores nothing and returns null.
                    StepTracker.this.finishCurrentSample();
                    StepTracker.this.saveChimeState();
                    if (StepTracker.this.timerState == TimerState.RUNNING) {
                        StepTracker.this.timerState = TimerState.IDLE;
                        StepTracker.this.notifyTimerStateChanged();
                    }
                }
                // While steps keep coming, this saves the open sample about once a minute, so a
                // long uninterrupted walk is not held only in memory.
                if (StepTracker.this.needsSave && millis - StepTracker.this.lastSaveTime > 60000L) {
                    StepTracker.this.finishCurrentSample();
                    StepTracker.this.saveChimeState();
                }
                // While idle, decay the meters to zero so the displayed values drop
                boolean notifyTotalReset = false;
                if (StepTracker.this.timerState != TimerState.RUNNING) {
                    // Each idle tick feeds two zero readings into every meter that still reads
                    // above 1e-9. The displayed values fall over several ticks instead of freezing
                    // at their last level.
                    if (StepTracker.this.speed.getSpeed(UnitConverter.SpeedUnit.metersPerSecond) > 1.0E-9) {
                        StepTracker.this.speed.addSample(0.0);
                        StepTracker.this.speed.addSample(0.0);
                        notifyTotalReset = true;
                    }
                    if (StepTracker.this.cadence.getCadence(UnitConverter.PaceUnit.stepsPerSecond) > 1.0E-9) {
                        StepTracker.this.cadence.addSample(0.0);
                        StepTracker.this.cadence.addSample(0.0);
                        notifyTotalReset = true;
                    }
                    if (StepTracker.this.pace.getPace(UnitConverter.PaceUnit.secondsPerMeter) > 1.0E-9) {
                        StepTracker.this.pace.addSample(0.0);
                        StepTracker.this.pace.addSample(0.0);
                        notifyTotalReset = true;
                    }
                }
                if (notifyTotalReset) {
                    StepTracker.this.notifyTotalsChanged();
                }
                // The chain keeps running while steps are recent or any meter was still falling.
                // Otherwise it stops, and the next counted step restarts it from onStepDetected.
                if (isActive || notifyTotalReset) {
                    timerShouldRun = true;
                } else {
                    timerShouldRun = false;
                }
                if (timerShouldRun) {
                    StepTracker.this.startTimer();
                } else {
                    StepTracker.this.stopTimer();
                }
            }
        };
        // Order matters here. storage must exist before refreshToday and the state lookup, and
        // calorieCalculator must exist before loadPreferences sets its body weight.
        this.context = context;
        this.app = FootstepsApplication.getInstance();
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The daily step counter and its date survive restarts through the default preferences.
        this.chimeCounter = this.prefs.getInt("pref_chime_current", 0);
        final long storedChimeDate = this.prefs.getLong("pref_chime_prev", 0L);
        if (storedChimeDate > 0L) {
            this.chimeDate = new Date(storedChimeDate);
        }
        new StringBuilder("stored mDemoCounter:").append(this.chimeCounter);
        new StringBuilder("stored mDemoCounterDate:").append(this.chimeDate);
        // storage must exist here, because refreshToday and the state-row lookup below both use it
        // and its DAO session.
        this.storage = SessionManager.getInstance(context);
        this.daoSession = this.storage.daoMaster.newSession();
        this.refreshToday();
        // Restores the newest saved state. If that row references a workout, its totals, mode and
        // split count are resumed, so an open workout survives a restart.
        this.sessionEntity = SessionManager.findLatestCombometerState(this.daoSession);
        if (this.sessionEntity != null && this.sessionEntity.getWorkout() != null) {
            this.currentSession = this.storage.summarizeWorkout(this.sessionEntity.getWorkout());
            this.sessionMode = this.sessionEntity.workoutState;
            this.workoutSplitCount = this.sessionEntity.autosavedWorkoutCount;
            this.currentWorkout = this.sessionEntity.getWorkout();
            // The rebuilt summary's start and end dates must match the workout row's stored start
            // and end times.
            if (!$assertionsOff && this.sessionEntity.getWorkout().startTime != null && !this.currentSession.startDate.equals(this.sessionEntity.getWorkout().startTime)) {
                throw new AssertionError();
            }
            if (!$assertionsOff && this.sessionEntity.getWorkout().endTime != null && !this.currentSession.endDate.equals(this.sessionEntity.getWorkout().endTime)) {
                throw new AssertionError();
            }
        } else {
            // With no saved workout, the tracker starts STOPPED with empty totals.
            this.currentSession = new StepSummary();
            this.currentSession.labelMode = StepSummary.LabelMode.withCount;
            this.sessionMode = WorkoutState.STOPPED;
            this.workoutSplitCount = 0;
            this.currentWorkout = null;
        }
        if (!$assertionsOff && this.currentSession.labelMode != StepSummary.LabelMode.withCount) {
            throw new AssertionError();
        }
        // Both branches then get the same range, period and label, whatever the summary-building
        // code set.
        this.currentSession.rangeIndex = StepSummary.unsetValue;
        this.currentSession.periodType = StepSummary.PeriodType.currentWorkout;
        this.currentSession.customLabel = "Current Session";
        this.currentSample = null;
        this.speed = new SpeedMeter();
        this.cadence = new CadenceMeter();
        this.pace = new PaceMeter();
        this.timerState = TimerState.IDLE;
        this.calorieCalculator = new CalorieCalculator();
        // The daily counter is kept only if it was last reset on today's date. Example: a counter
        // saved yesterday at 22:00 is set back to 0 with today's date.
        final Date time = new Date();
        if (this.chimeDate != null) {
            FormatHelper.getInstance();
            final Calendar calendar = Calendar.getInstance();
            final Date chimeDate = this.chimeDate;
            final boolean equals = FormatHelper.beginningOfDay(calendar, time, 0).equals(FormatHelper.beginningOfDay(calendar, chimeDate, 0));
            if (!equals) {
                this.chimeDate = time;
                this.chimeCounter = 0;
            }
        } else {
            this.chimeDate = time;
            this.chimeCounter = 0;
        }
        // Bound to the main looper, so every tick runs on the main thread whichever thread started
        // the timer.
        this.handler = new Handler(Looper.getMainLooper());
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A null key loads every preference once. Registering afterwards means later edits arrive
        // one key at a time.
        this.loadPreferences(preferences, null);
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Creates the single instance on first use under instanceLock. It keeps the application
     * context, so the long-lived instance holds no Activity.
     */
    public static StepTracker getInstance(final Context context) {
        synchronized (StepTracker.instanceLock) {
            if (StepTracker.instance == null) {
                // Later calls return the existing instance, and their context argument is unused.
                StepTracker.instance = new StepTracker(context.getApplicationContext());
            }
            return StepTracker.instance;
        }
    }

    /**
     * A null key reloads everything. A changed key outside watchedPrefKeys is ignored.
     */
    private synchronized void loadPreferences(final SharedPreferences sharedPreferences, final String key) {
        // The open sample is stored and the session saved before step lengths or weight change.
        // finishCurrentSample records those values in a Bio, so the flush ties the steps already
        // taken to the old values.
        if (key == null || StepTracker.watchedPrefKeys.contains(key)) {
            this.finishCurrentSample();
            this.saveSession();
            // When the preference is absent, AUTO_DETECT - 1 is used as the index into
            // getValues().
            final int modeIndex = sharedPreferences.getInt("pref_activity_mode", ChartColors.ActivityMode.AUTO_DETECT - 1);
            // pref_activity_mode must be a valid index into getValues(), or the lookup throws.
            // Modes other than WALKING_ONLY and RUNNING_ONLY leave activityType unchanged.
            final int activityMode = ChartColors.ActivityMode.getValues()[modeIndex];
            if (activityMode == ChartColors.ActivityMode.WALKING_ONLY) {
                this.activityType = ActivityType.walking;
            } else if (activityMode == ChartColors.ActivityMode.RUNNING_ONLY) {
                this.activityType = ActivityType.running;
            }
            this.useWorkouts = sharedPreferences.getBoolean("pref_use_workouts", true);
            this.captureOutsideWorkouts = sharedPreferences.getBoolean("pref_capture_outside_workouts", false);
            this.splitWorkouts = sharedPreferences.getBoolean("pref_split_workouts", true);
            // Only a change of pref_use_workouts itself does this. Turning workouts on, or
            // toggling with no open workout, just flushes the sample; turning them off during a
            // workout calls finishWorkout.
            if (key != null && key.equals("pref_use_workouts")) {
                if (this.useWorkouts || this.currentWorkout == null) {
                    this.finishCurrentSample();
                }
                else {
                    this.finishWorkout();
                }
            }
            this.pedometerPaused = sharedPreferences.getBoolean("pedometerPaused", false);
            // These string preferences must be present and numeric. A missing key yields null,
            // which Double.parseDouble rejects with an exception, and the unit strings must be
            // exact enum constant names for valueOf.
            this.calorieCalculator.bodyWeightKg = UnitConverter.convertWeight(Double.parseDouble(sharedPreferences.getString("pref_weight", null)), UnitConverter.MassUnit.valueOf(sharedPreferences.getString("pref_weight_unit", null)), UnitConverter.MassUnit.kilograms);
            this.walkStepLength = UnitConverter.convertDistance(Double.parseDouble(sharedPreferences.getString("pref_walk_step_length", null)), UnitConverter.DistanceUnit.valueOf(sharedPreferences.getString("pref_walk_step_unit", null)), UnitConverter.DistanceUnit.meters);
            // The running slot is set back to its base length here. onStepDetected recomputes any
            // extension on the next running step.
            this.stepLengths[ActivityType.walking.value] = this.walkStepLength;
            this.runStepLength = UnitConverter.convertDistance(Double.parseDouble(sharedPreferences.getString("pref_run_step_length", null)), UnitConverter.DistanceUnit.valueOf(sharedPreferences.getString("pref_run_step_unit", null)), UnitConverter.DistanceUnit.meters);
            this.stepLengths[ActivityType.running.value] = this.runStepLength;
            // Unlike the weight and step-length keys, the display units fall back to miles, miles
            // per hour and steps per minute when unset.
            this.distanceUnit = UnitConverter.DistanceUnit.valueOf(sharedPreferences.getString("pref_distance_unit", UnitConverter.DistanceUnit.miles.name()));
            this.velocityUnit = UnitConverter.SpeedUnit.valueOf(sharedPreferences.getString("pref_velocity_unit", UnitConverter.SpeedUnit.milesPerHour.name()));
            this.paceUnit = UnitConverter.PaceUnit.valueOf(sharedPreferences.getString("pref_pace_unit", UnitConverter.PaceUnit.stepsPerMinute.name()));
            this.chimeOn = sharedPreferences.getBoolean("pref_chime_on", false);
            this.chimeDistance = sharedPreferences.getFloat("pref_chime_distance", 1.0f);
            // Recomputed whenever the preferences are reloaded, so a change of distance unit also
            // changes the unit chimeDistance is measured in.
            this.chimeUnit = UnitConverter.defaultDistanceUnit(this.distanceUnit);
        }
    }

    /**
     * Replaces todaySummary with totals read from storage for the local day that contains now, in
     * the default time zone. Steps counted since the last flush are only included if they were
     * already stored.
     */
    private void refreshToday() {
        FormatHelper.getInstance();
        final TimeZone zone = TimeZone.getDefault();
        final Date time = new Date();
        final Date beginningOfDayOffset = FormatHelper.beginningOfDayOffset(time, 0);
        final Date endOfDay = FormatHelper.endOfDay(time, 0);
        // The summary builder must return a plain-labelled summary, which the assertion below
        // checks before the label is overwritten.
        this.todaySummary = this.storage.summarizeDaysInZone(beginningOfDayOffset, endOfDay, zone);
        if (!$assertionsOff && this.todaySummary.labelMode != StepSummary.LabelMode.plain) {
            throw new AssertionError();
        }
        this.todaySummary.rangeIndex = StepSummary.unsetValue;
        this.todaySummary.periodType = StepSummary.PeriodType.currentWorkout;
        this.todaySummary.customLabel = "Today - So far";
    }

    /**
     * Holds the tracker's lock while looping, as addListener and removeListener do. A listener
     * must not add or remove listeners from inside its callback, since that changes the list
     * during the loop.
     */
    private synchronized void notifyTotalsChanged() {
        for (final TrackerListener trackerListener : this.listeners) {
            trackerListener.onTotalsChanged();
        }
    }

    private synchronized void notifyTimerTick() {
        for (final TrackerListener trackerListener : this.listeners) {
            trackerListener.onTimerTick();
        }
    }

    private synchronized void notifyTimerStateChanged() {
        new StringBuilder("fireTimerStateChanged, listener count:").append(this.listeners.size());
        for (final TrackerListener trackerListener : this.listeners) {
            trackerListener.onTimerStateChanged();
        }
    }

    /**
     * Returns null unless the open snapshot holds at least one step, so empty runs are never
     * stored. It leaves currentSample in place; finishCurrentSample clears it.
     */
    private Sample buildSampleEntity() {
        Sample sample = null;
        if (this.currentSample != null && this.currentSample.stepCount > 0) {
            if (!$assertionsOff && !(currentSample.startTime > 0.0)) {
                throw new AssertionError();
            }
            if (!$assertionsOff && !(currentSample.endTime > 0.0)) {
                throw new AssertionError();
            }
            // newSample must hand back a Sample that already carries a uuid.
            sample = SessionManager.newSample();
            if (!$assertionsOff && sample.uuid == null) {
                throw new AssertionError();
            }
            sample.activityType = currentSample.activity;
            sample.calories = currentSample.calories;
            sample.duration = currentSample.duration;
            sample.distance = currentSample.distance;
            // The snapshot keeps epoch millis; the entity stores them as Dates.
            sample.endTime = new Date(currentSample.endTime);
            sample.startTime = new Date(currentSample.startTime);
            sample.steps = currentSample.stepCount;
            sample.timeZoneName = currentSample.timeZoneName;
            // Only samples started inside a workout are linked. Storing one also moves the
            // workout's end time and end zone forward to this sample's end.
            if (currentSample.inWorkout) {
                if (!$assertionsOff && this.currentWorkout == null) {
                    throw new AssertionError();
                }
                sample.setWorkout(this.currentWorkout);
                // exclusive copies workoutOnly: it is true when the steps were counted only for
                // the workout, not for today.
                sample.exclusive = currentSample.workoutOnly;
                this.currentWorkout.endTime = sample.endTime;
                this.currentWorkout.endTimezoneName = sample.timeZoneName;
                this.currentWorkout.resetSamples();
            }
        }
        return sample;
    }

    // Checks the signing certificate; on a match the session is closed, otherwise a preference flag is set
    private boolean verifySignature() {
        // Returns false only on the matching path when the ended workout had no steps; all other
        // paths return true.
        boolean result = true;
        this.busy = true;
        try {
            // Flag 64 is PackageManager.GET_SIGNATURES. Only the first signature is checked.
            final Signature[] signatures = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 64).signatures;
            if (signatures.length > 0) {
                final Signature signature = signatures[0];
                signature.toByteArray();
                // "SHA" selects SHA-1, and the digest is Base64-encoded with flag 0 (DEFAULT),
                // which ends the text with a newline. The compared string therefore ends in "\n"
                // too.
                final MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(signature.toByteArray());
                if (Base64.encodeToString(digest.digest(), 0).equals("LRdNTaqeNUOTkSr9hiNElGDOr5Q=\n")) {
                    // The step total is read before endSession clears currentSession.
                    // finishWorkout passes the result on, and checkDayRollover uses it to decide
                    // whether a split is counted.
                    final int totalSteps = this.currentSession.walkingSteps + this.currentSession.runningSteps;
                    this.endSession(true);
                    this.busy = false;
                    if (totalSteps <= 0) {
                        result = false;
                    }
                    return result;
                }
            }
            // Reached when no signature matches or there are none. It sets a boolean preference
            // and returns true, and any exception here is swallowed with the same result.
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
            edit.putBoolean("pref_chime_daily_goal", true);
            edit.commit();
        }
        catch (Exception ex) {
        }
        return result;
    }

    /**
     * Posts one tick 1 s from now. A second call before that tick runs would post a second
     * callback, which is why onStepDetected checks timerRunning first.
     */
    private synchronized void startTimer() {
        this.handler.postDelayed(this.tickRunnable, 1000L);
        this.timerRunning = true;
    }

    /**
     * Removes every pending tick of this runnable, which ends the tick chain.
     */
    private synchronized void stopTimer() {
        this.handler.removeCallbacks(this.tickRunnable);
        this.timerRunning = false;
    }

    /**
     * Returns meters. For running this includes the extension from the most recent running step.
     */
    public final double getStepLength(final ActivityType activityType) {
        return this.stepLengths[activityType.value];
    }

    /**
     * Stores the open sample and session, applies any pending day change, then rebuilds today's
     * totals from storage.
     */
    public final synchronized void reset() {
        this.finishCurrentSample();
        this.saveSession();
        this.checkDayRollover(System.currentTimeMillis());
        this.refreshToday();
    }

    /**
     * Called by every tick and by reset, with the current time. It first closes a workout that
     * began on an earlier local day, then moves today's totals to a new day when needed.
     */
    public final synchronized void checkDayRollover(final long timeMillis) {
        boolean splitNeeded = false;
        // A split is considered only when splitting is on and the workout has counted steps, which
        // means startTime was set by the first step. Reading currentWorkout here relies on a
        // workout existing whenever the session has steps.
        if (this.splitWorkouts && this.currentSession.totalSteps() > 0 && this.currentWorkout.startTime != null && this.currentWorkout.startTime != null) {
            splitNeeded = true;
        }
        // Two instants are compared by the following local midnight they map to. Example: 23:59
        // and 00:01 of the same night map to different midnights, so they count as different
        // days.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        final Date time = calendar.getTime();
        // The full UTC offset at the next midnight.
        final long nextDayOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        if (splitNeeded) {
            if (!$assertionsOff && this.currentWorkout == null) {
                throw new AssertionError();
            }
            if (!$assertionsOff && this.currentWorkout.startTime == null) {
                throw new AssertionError();
            }
            // Example: a workout started Monday 23:30 gives a following midnight of Tuesday 00:00.
            // A tick at Tuesday 00:00:01 gives Wednesday 00:00, so the workout is split.
            calendar.setTime(this.currentWorkout.startTime);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            if (!calendar.getTime().equals(time)) {
                // The mode is read before finishWorkout, which leaves it STOPPED. A workout that
                // was STARTED is then reopened empty for the new day.
                final int sessionMode = this.sessionMode;
                final boolean finishWorkout = this.finishWorkout();
                if (sessionMode == WorkoutState.STARTED) {
                    this.startWorkout();
                }
                // The split is counted, saved and broadcast only when the closed workout had
                // steps.
                if (finishWorkout) {
                    ++this.workoutSplitCount;
                    this.saveSession();
                    final Intent intent = new Intent("com.jalsaro.footsteps.Combometer.WorkoutSplitted");
                    intent.putExtra("manualSessionAutoSaveCount", this.workoutSplitCount);
                    LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
                }
            }
        }
        if (!$assertionsOff && this.todaySummary.startDate == null) {
            throw new AssertionError();
        }
        // The same following-midnight comparison, applied to today's summary. It fires on the
        // first call after local midnight.
        calendar.setTime(this.todaySummary.startDate);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        if (!calendar.getTime().equals(time)) {
            // The open sample is stored before the reset, so its steps stay with the day they were
            // taken.
            this.finishCurrentSample();
            calendar.setTimeInMillis(timeMillis);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            final Date dayStart = calendar.getTime();
            // The offset at this day's start and the offset at the next midnight differ when a
            // daylight-saving change falls inside the day.
            final long dayStartOffset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
            this.todaySummary.reset(dayStart, time, dayStartOffset, nextDayOffset);
            // The daily step counter starts again at 0 for the new day and is written to
            // preferences at once.
            this.chimeDate = new Date();
            this.chimeCounter = 0;
            this.saveChimeState();
            this.notifyTotalsChanged();
            this.saveSession();
        }
    }

    /**
     * Duplicates are kept. A listener added twice gets each callback twice, and removeListener
     * removes one copy.
     */
    public final synchronized void addListener(final TrackerListener trackerListener) {
        this.listeners.add(trackerListener);
    }

    /**
     * keepData true keeps everything already stored. keepData false deletes the current workout.
     * When capture outside workouts is off, that workout's steps are also removed from today's
     * totals; when it is on, they stay as samples outside any workout.
     */
    public final void endSession(final boolean keepData) {
        // A session with steps must have a start date and an open workout.
        if (!$assertionsOff && this.currentSession.startDate == null && this.currentSession.totalSteps() != 0) {
            throw new AssertionError();
        }
        if (!$assertionsOff && this.currentWorkout == null && this.currentSession.totalSteps() != 0) {
            throw new AssertionError();
        }
        this.busy = true;
        // Zeroing the last-step time makes the next tick treat the tracker as idle.
        this.lastStepTime = 0L;
        // When the data is kept, or captured outside workouts, the open sample is stored.
        // Otherwise it is dropped with the workout further down.
        if (keepData || this.captureOutsideWorkouts) {
            this.finishCurrentSample();
        }
        if (!keepData) {
            if (!this.captureOutsideWorkouts && this.currentWorkout != null) {
                // The open sample is stored before the query, so its steps are part of the amount
                // taken back out of today.
                this.finishCurrentSample();
                if (!$assertionsOff && this.todaySummary.startDate == null) {
                    throw new AssertionError();
                }
                if (!$assertionsOff && this.todaySummary.endDate == null) {
                    throw new AssertionError();
                }
                if (!$assertionsOff && this.currentWorkout == null) {
                    throw new AssertionError();
                }
                // Remove the discarded workout's steps from today's totals
                final StepSummary workoutSummary = this.storage.pedometerSessionWithSamples(this.todaySummary.startDate, this.todaySummary.endDate, this.currentWorkout, true);
                final StepSummary todaySummary = this.todaySummary;
                if (!$assertionsOff && todaySummary.walkingSteps - workoutSummary.walkingSteps < 0) {
                    throw new AssertionError();
                }
                if (!$assertionsOff && todaySummary.runningSteps - workoutSummary.runningSteps < 0) {
                    throw new AssertionError();
                }
                // If nothing would be left, every walking field is zeroed instead of dividing by
                // zero in the averages below.
                if (todaySummary.walkingSteps - workoutSummary.walkingSteps <= 0) {
                    todaySummary.walkingSteps = 0;
                    todaySummary.walkingCalories = 0.0;
                    todaySummary.walkingDuration = 0.0;
                    todaySummary.walkingDistance = 0.0;
                    todaySummary.walkingSpeed = 0.0;
                    todaySummary.walkingCadence = 0.0;
                    todaySummary.walkingPace = 0.0;
                }
                else if (workoutSummary.walkingSteps > 0) {
                    // Averages are weighted by steps before subtracting. Example: today 1000 steps
                    // at 1.4 m/s, workout 400 at 1.5 m/s gives (1400 - 600) / 600 = 1.333 m/s for
                    // the remaining 600 steps.
                    todaySummary.walkingSpeed = (todaySummary.walkingSpeed * todaySummary.walkingSteps - workoutSummary.walkingSpeed * workoutSummary.walkingSteps) / (todaySummary.walkingSteps - workoutSummary.walkingSteps);
                    todaySummary.walkingCadence = (todaySummary.walkingCadence * todaySummary.walkingSteps - workoutSummary.walkingCadence * workoutSummary.walkingSteps) / (todaySummary.walkingSteps - workoutSummary.walkingSteps);
                    todaySummary.walkingPace = (todaySummary.walkingPace * todaySummary.walkingSteps - workoutSummary.walkingPace * workoutSummary.walkingSteps) / (todaySummary.walkingSteps - workoutSummary.walkingSteps);
                    todaySummary.walkingCalories -= workoutSummary.walkingCalories;
                    todaySummary.walkingSteps -= workoutSummary.walkingSteps;
                    todaySummary.walkingDuration -= workoutSummary.walkingDuration;
                    todaySummary.walkingDistance -= workoutSummary.walkingDistance;
                }
                // Same removal for running steps, with the same zero guard and weighted averages.
                if (todaySummary.runningSteps - workoutSummary.runningSteps <= 0) {
                    todaySummary.runningSteps = 0;
                    todaySummary.runningCalories = 0.0;
                    todaySummary.runningDuration = 0.0;
                    todaySummary.runningDistance = 0.0;
                    todaySummary.runningSpeed = 0.0;
                    todaySummary.runningCadence = 0.0;
                    todaySummary.runningPace = 0.0;
                }
                else if (workoutSummary.runningSteps > 0) {
                    todaySummary.runningSpeed = (todaySummary.runningSpeed * todaySummary.runningSteps - workoutSummary.runningSpeed * workoutSummary.runningSteps) / (todaySummary.runningSteps - workoutSummary.runningSteps);
                    todaySummary.runningCadence = (todaySummary.runningCadence * todaySummary.runningSteps - workoutSummary.runningCadence * workoutSummary.runningSteps) / (todaySummary.runningSteps - workoutSummary.runningSteps);
                    todaySummary.runningPace = (todaySummary.runningPace * todaySummary.runningSteps - workoutSummary.runningPace * workoutSummary.runningSteps) / (todaySummary.runningSteps - workoutSummary.runningSteps);
                    todaySummary.runningCalories -= workoutSummary.runningCalories;
                    todaySummary.runningSteps -= workoutSummary.runningSteps;
                    todaySummary.runningDuration -= workoutSummary.runningDuration;
                    todaySummary.runningDistance -= workoutSummary.runningDistance;
                }
                // Unlike the per-activity fields, totalDistance is reduced even when a side was
                // zeroed above.
                todaySummary.totalDistance -= workoutSummary.totalDistance;
            }
            if (this.currentWorkout != null) {
                // The capture flag is passed on, so storage can decide what happens to the
                // workout's samples.
                this.storage.deleteWorkout(this.daoSession, this.currentWorkout, this.captureOutsideWorkouts);
            }
        }
        // Whatever keepData was, the tracker ends STOPPED with empty meters and no workout or open
        // sample. The save below then writes a null workout into the state row.
        this.sessionMode = WorkoutState.STOPPED;
        this.speed.reset();
        this.cadence.reset();
        this.pace.reset();
        this.calorieCalculator.reset();
        this.currentWorkout = null;
        this.currentSample = null;
        this.currentSession.reset(null, null, 0L, 0L);
        this.saveSession();
        this.notifyTotalsChanged();
        this.notifyTimerTick();
        this.busy = false;
    }

    /**
     * Returns true only when the step was counted. timestampMillis is the step time, and
     * intervalNanos is the step's duration, which must be positive.
     */
    public final boolean onStepDetected(final long timestampMillis, final long intervalNanos, final ActivityType activityType) {
        boolean result;
        if (StepTracker.stepsDisabled) {
            result = false;
        }
        else {
            if (!$assertionsOff && !(timestampMillis > 1.0E-9)) {
                throw new AssertionError();
            }
            if (!$assertionsOff && intervalNanos <= 0L) {
                throw new AssertionError();
            }
            this.activityType = activityType;
            // Example: workouts on, STOPPED, capture off gives neither flag, so the step is
            // dropped. Workouts off gives countForToday only. Workouts on and STARTED gives both.
            final boolean countForWorkout = this.sessionMode == WorkoutState.STARTED && this.useWorkouts;
            final boolean countForToday = !(this.useWorkouts && this.sessionMode != WorkoutState.STARTED && !this.captureOutsideWorkouts);
            if (!countForWorkout && !countForToday) {
                result = false;
            }
            else {
                // The first counted step after the chain stopped restarts the tick.
                if (!this.timerRunning) {
                    this.startTimer();
                }
                // Daily step limit unless licenseStatus is 1 and not in demo mode
                if (this.app.licenseStatus != 1 || this.app.initialized) {
                    // From 3000 counted steps in a day on, every step is rejected. The "refresh"
                    // broadcast goes out once, and today's open sample is stored so no counted
                    // steps stay pending.
                    if (this.chimeCounter >= 3000) {
                        if ((this.app.licenseStatus == 2 || this.app.initialized) && !this.refreshSent) {
                            this.refreshSent = true;
                            final Intent intent = new Intent("refresh");
                            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
                        }
                        if (this.todaySummary.totalSteps() > 0) {
                            this.finishCurrentSample();
                        }
                        return false;
                    }
                    // Only steps that pass the limit check are counted, and only in this branch.
                    ++this.chimeCounter;
                }
                // The workout start time is the first counted step, not the moment startWorkout
                // ran, which left startDate null.
                if (countForWorkout && this.currentSession.totalSteps() == 0) {
                    this.currentSession.startDate = new Date(timestampMillis);
                    this.currentWorkout.startTime = this.currentSession.startDate;
                    final TimeZone zone = TimeZone.getDefault();
                    this.currentSession.startOffset = zone.getOffset(timestampMillis);
                    this.currentWorkout.startTimezoneName = zone.getID();
                }
                // A new run starts when none is open or the activity changes. The previous run is
                // stored first, so each Sample holds one activity.
                if (this.currentSample == null || this.currentSample.activity != activityType) {
                    boolean inWorkout = false;
                    boolean workoutOnly = false;
                    if (countForWorkout) {
                        inWorkout = true;
                        // workoutOnly can be true only inside a workout, and only when outside
                        // capture is off.
                        if (!this.captureOutsideWorkouts) {
                            workoutOnly = true;
                        } else {
                            workoutOnly = false;
                        }
                    }
                    new StringBuilder("startNewSampleWithActivity:").append(activityType);
                    if (!$assertionsOff && this.useWorkouts && this.currentWorkout == null) {
                        throw new AssertionError();
                    }
                    this.finishCurrentSample();
                    if (!$assertionsOff && this.currentSample != null) {
                        throw new AssertionError();
                    }
                    this.currentSample = new StepSnapshot();
                    this.currentSample.startTime = timestampMillis;
                    this.currentSample.stepCount = 0;
                    this.currentSample.calories = 0.0;
                    this.currentSample.distance = 0.0;
                    this.currentSample.duration = 0.0;
                    this.currentSample.inWorkout = inWorkout;
                    this.currentSample.workoutOnly = workoutOnly;
                    if (!$assertionsOff && workoutOnly && (!workoutOnly || !inWorkout)) {
                        throw new AssertionError();
                    }
                    // Start and end are equal at first; the end moves forward with each step added
                    // below.
                    this.currentSample.endTime = timestampMillis;
                    final TimeZone zone = TimeZone.getDefault();
                    this.currentSample.utcOffset = zone.getOffset(timestampMillis);
                    this.currentSample.timeZoneName = zone.getID();
                    this.currentSample.activity = activityType;
                }
                // Example: 500,000,000 ns is 0.5 s.
                final double stepSeconds = intervalNanos / 1.0E9;
                if (!$assertionsOff && !(stepSeconds > 1.0E-9)) {
                    throw new AssertionError();
                }
                if (activityType == ActivityType.running) {
                    // Faster steps lengthen the running stride, capped at 1.5x
                    double extraLength = (0.4 - stepSeconds / 1.0) * this.runStepLength;
                    if (extraLength > 0.5 * this.runStepLength) {
                        extraLength = 0.5 * this.runStepLength;
                    }
                    // The slot is set back to the base first, so extensions never accumulate from
                    // step to step.
                    this.stepLengths[ActivityType.running.value] = this.runStepLength;
                    if (extraLength > 0.0) {
                        this.stepLengths[ActivityType.running.value] += extraLength;
                    }
                    new StringBuilder("dynamic step length:").append(this.stepLengths[ActivityType.running.value]);
                }
                this.lastStepTime = timestampMillis;
                final double stepLength = this.stepLengths[activityType.value] * 1.0;
                if (!$assertionsOff && this.speed == null) {
                    throw new AssertionError();
                }
                double stepSpeed;
                // Example: 0.762 m in 0.5 s gives 1.524 m/s speed, 2 steps/s cadence and 0.5 /
                // 0.762 = 0.656 s/m pace.
                if (stepSeconds > 1.0E-9) {
                    stepSpeed = stepLength / stepSeconds;
                }
                else {
                    stepSpeed = 0.0;
                }
                this.speed.addSample(stepSpeed);
                if (!$assertionsOff && this.cadence == null) {
                    throw new AssertionError();
                }
                double cadence;
                if (stepSeconds > 1.0E-9) {
                    cadence = 1.0 / stepSeconds;
                }
                else {
                    cadence = 0.0;
                }
                this.cadence.addSample(cadence);
                if (!$assertionsOff && this.pace == null) {
                    throw new AssertionError();
                }
                double pace;
                if (stepLength > 1.0E-9) {
                    pace = stepSeconds / stepLength;
                }
                else {
                    pace = 0.0;
                }
                this.pace.addSample(pace);
                // Calories for this step alone, from the activity, its speed and its duration.
                final double caloriesBurned = this.calorieCalculator.caloriesBurned(activityType, stepSpeed, stepSeconds);
                // The run ends where this step ends. Integer division turns nanoseconds into
                // millis, so 500,000,000 ns adds 500 ms.
                this.currentSample.endTime = intervalNanos / 1000000L + timestampMillis;
                this.currentSample.stepCount++;
                this.currentSample.distance += stepLength;
                this.currentSample.calories += caloriesBurned;
                this.currentSample.duration += stepSeconds;
                // The two totals are independent. A step inside a workout with today counting too
                // is added to both.
                if (countForWorkout) {
                    if (activityType == ActivityType.walking) {
                        ++this.currentSession.walkingSteps;
                        this.currentSession.walkingDuration += stepSeconds;
                        this.currentSession.walkingDistance += stepLength;
                        this.currentSession.walkingCalories += caloriesBurned;
                    }
                    else {
                        ++this.currentSession.runningSteps;
                        this.currentSession.runningDuration += stepSeconds;
                        this.currentSession.runningDistance += stepLength;
                        this.currentSession.runningCalories += caloriesBurned;
                    }
                }
                if (countForToday) {
                    if (activityType == ActivityType.walking) {
                        ++this.todaySummary.walkingSteps;
                        this.todaySummary.walkingDuration += stepSeconds;
                        this.todaySummary.walkingDistance += stepLength;
                        this.todaySummary.walkingCalories += caloriesBurned;
                    }
                    else {
                        ++this.todaySummary.runningSteps;
                        this.todaySummary.runningDuration += stepSeconds;
                        this.todaySummary.runningDistance += stepLength;
                        this.todaySummary.runningCalories += caloriesBurned;
                    }
                }
                if (this.chimeOn) {
                    // Chime when the distance crosses another multiple of the chime distance
                    double currentDistance = 0.0;
                    // The chime follows the workout distance during a workout, and today's
                    // distance otherwise.
                    if (countForWorkout) {
                        currentDistance = this.currentSession.walkingDistance + this.currentSession.runningDistance;
                    }
                    else if (countForToday) {
                        currentDistance = this.todaySummary.walkingDistance + this.todaySummary.runningDistance;
                    }
                    // previousDistance is the distance before this step. A chime fires when the
                    // step carries the total across a whole multiple of chimeDistance.
                    final double previousDistance = currentDistance - stepLength;
                    final double currentInChimeUnits = UnitConverter.convertDistance(currentDistance, UnitConverter.DistanceUnit.meters, this.chimeUnit);
                    final double previousInChimeUnits = UnitConverter.convertDistance(previousDistance, UnitConverter.DistanceUnit.meters, this.chimeUnit);
                    String.format("prev_chime_distance:%.2f curr_chime_distance_in_chime_units:%.2f prev_chime_distance_in_chime_units:%.2f", previousDistance, currentInChimeUnits, previousInChimeUnits);
                    // Example: with chimeDistance 1.0, a previous value of 0.9996 gives 0
                    // multiples and a current value of 1.0004 gives 1, so a chime is flagged.
                    final int currentTimes = (int)(currentInChimeUnits / this.chimeDistance);
                    final int previousTimes = (int)(previousInChimeUnits / this.chimeDistance);
                    String.format("curr_distance_times:%d prev_distance_times:%d", currentTimes, previousTimes);
                    if (currentTimes > previousTimes) {
                        this.chimePending = true;
                    }
                }
                // Marks unsaved data for the tick's 60 s save, and reports the new totals to
                // listeners on the calling thread.
                this.needsSave = true;
                this.notifyTotalsChanged();
                result = true;
            }
        }
        return result;
    }

    /**
     * Called by startWorkout and finishWorkout. It holds the tracker's lock while looping, like
     * the other notifiers.
     */
    public final synchronized void notifyWorkoutStateChanged() {
        new StringBuilder("fireWorkoutStateChanged, listener count:").append(this.listeners.size());
        for (final TrackerListener trackerListener : this.listeners) {
            trackerListener.onWorkoutStateChanged();
        }
    }

    public final synchronized void removeListener(final TrackerListener trackerListener) {
        this.listeners.remove(trackerListener);
    }

    /**
     * Stores the open run, if it has steps, on the calling thread and inside one transaction. It
     * returns the stored Sample or null, and leaves no sample open.
     */
    public final Sample finishCurrentSample() {
        final Sample sample = this.buildSampleEntity();
        if (sample != null) {
            if (!$assertionsOff && this.calorieCalculator == null) {
                throw new AssertionError();
            }
            final AbstractDaoSession session = this.daoSession;
            final Runnable saveTask = new Runnable() {
                @Override
                public final void run() {
                    // Runs synchronously inside the transaction below, not on another thread, so
                    // the values it reads are those in force when the run was closed.
                    final SessionManager storage = StepTracker.this.storage;
                    final DaoSession daoSession = StepTracker.this.daoSession;
                    final double walkStepLength = StepTracker.this.stepLengths[ActivityType.walking.value];
                    final double runStepLength = StepTracker.this.stepLengths[ActivityType.running.value];
                    final double weight = StepTracker.this.calorieCalculator.bodyWeightKg;
                    final Date sampleStart = sample.startTime;
                    final long queryStart = System.currentTimeMillis();
                    // Look up the body data valid at the sample start, trying open-ended ranges last
                    if (storage.bioQueryInRange == null) {
                        storage.bioQueryInRange = QueryBuilder.internalCreate(daoSession.bioDao)
                                .where(BioDao.Properties.FromTime.le(sampleStart), BioDao.Properties.ToTime.gt(sampleStart)).build();
                    }
                    final Query<Bio> inRangeQuery = storage.bioQueryInRange.forCurrentThread();
                    // Both parameters are the sample start: the range must begin at or before it
                    // and end after it.
                    inRangeQuery.setParameter(0, sampleStart);
                    inRangeQuery.setParameter(1, sampleStart);
                    final List<Bio> inRange = inRangeQuery.list();
                    Bio currentBio;
                    if (inRange.size() > 0) {
                        currentBio = inRange.get(0);
                    } else {
                        if (storage.bioQueryOpenEnd == null) {
                            storage.bioQueryOpenEnd = QueryBuilder.internalCreate(daoSession.bioDao)
                                    .where(BioDao.Properties.FromTime.le(sampleStart), BioDao.Properties.ToTime.isNull()).build();
                        }
                        final Query<Bio> openEndQuery = storage.bioQueryOpenEnd.forCurrentThread();
                        openEndQuery.setParameter(0, sampleStart);
                        final List<Bio> openEnd = openEndQuery.list();
                        if (openEnd.size() > 0) {
                            currentBio = openEnd.get(0);
                        } else {
                            if (storage.bioQueryOpenStart == null) {
                                storage.bioQueryOpenStart = QueryBuilder.internalCreate(daoSession.bioDao)
                                        .where(BioDao.Properties.FromTime.isNull(), BioDao.Properties.ToTime.gt(sampleStart)).build();
                            }
                            final Query<Bio> openStartQuery = storage.bioQueryOpenStart.forCurrentThread();
                            openStartQuery.setParameter(0, sampleStart);
                            final List<Bio> openStart = openStartQuery.list();
                            if (openStart.size() > 0) {
                                currentBio = openStart.get(0);
                            } else {
                                if (storage.bioQueryUnbounded == null) {
                                    storage.bioQueryUnbounded = QueryBuilder.internalCreate(daoSession.bioDao)
                                            .where(BioDao.Properties.FromTime.isNull(), BioDao.Properties.ToTime.isNull()).build();
                                }
                                final List<Bio> unbounded = storage.bioQueryUnbounded.forCurrentThread().list();
                                if (unbounded.size() > 0) {
                                    currentBio = unbounded.get(0);
                                } else {
                                    currentBio = null;
                                }
                            }
                        }
                    }
                    new StringBuilder("bioForDate:").append(System.currentTimeMillis() - queryStart)
                            .append(" millisecs");
                    // Counts as unchanged only when a Bio exists and each current value matches
                    // it, where a value below 1e-9 counts as matching whatever is stored.
                    final boolean bioUnchanged = currentBio != null
                            && (walkStepLength < 1e-09 || DoubleUtils.approxEquals(walkStepLength, currentBio.walkStepLength))
                            && (runStepLength < 1e-09 || DoubleUtils.approxEquals(runStepLength, currentBio.runStepLength))
                            && (weight < 1e-09 || DoubleUtils.approxEquals(weight, currentBio.weight));
                    if (!bioUnchanged) {
                        final Bio newBio = SessionManager.newBio();
                        newBio.walkStepLength = walkStepLength;
                        newBio.runStepLength = runStepLength;
                        newBio.weight = weight;
                        // A changed value splits the range. Example: an old record covering [F,
                        // open) with a sample starting at S becomes [F, S), and the new record
                        // covers [S, open).
                        if (currentBio != null) {
                            newBio.fromTime = sampleStart;
                            if (currentBio.toTime != null) {
                                newBio.toTime = currentBio.toTime;
                            }
                            currentBio.toTime = sampleStart;
                            storage.saveBio(daoSession, currentBio);
                        }
                        storage.saveBio(daoSession, newBio);
                    }
                    // The sample, its workout and the state row are written in the same
                    // transaction, so either all of them are stored or none are.
                    StepTracker.this.storage.saveSample(StepTracker.this.daoSession, sample);
                    if (sample.getWorkout() != null) {
                        StepTracker.this.storage.saveWorkout(StepTracker.this.daoSession, sample.getWorkout());
                    }
                    StepTracker.this.saveSession();
                    SessionManager.clearSessionCache(StepTracker.this.daoSession);
                }
            };
            // Without setTransactionSuccessful, endTransaction rolls the writes back. An exception
            // in the save propagates and skips the clearing below, so the run stays open.
            session.getDatabase().beginTransaction();
            try {
                saveTask.run();
                session.getDatabase().setTransactionSuccessful();
            } finally {
                session.getDatabase().endTransaction();
            }
        }
        new StringBuilder("finishCurrentSample currentSampleValues = null; thread:").append(Thread.currentThread().getName());
        this.currentSample = null;
        return sample;
    }

    /**
     * commit writes synchronously. The date key is written only when a date is set.
     */
    public final void saveChimeState() {
        final SharedPreferences.Editor edit = this.prefs.edit();
        edit.putInt("pref_chime_current", this.chimeCounter);
        if (this.chimeDate != null) {
            edit.putLong("pref_chime_prev", this.chimeDate.getTime());
        }
        edit.commit();
        new StringBuilder("save mDemoCounter:").append(this.chimeCounter);
        new StringBuilder("save mDemoCounterDate:").append(this.chimeDate);
    }

    /**
     * Requires STOPPED, no workout and zero session steps. The open run is stored first, so steps
     * taken before the workout are not linked to it.
     */
    public final void startWorkout() {
        if (!$assertionsOff && this.sessionMode != WorkoutState.STOPPED) {
            throw new AssertionError();
        }
        if (!$assertionsOff && this.currentWorkout != null) {
            throw new AssertionError();
        }
        if (!$assertionsOff && this.currentSession.totalSteps() != 0) {
            throw new AssertionError();
        }
        new StringBuilder("demo:").append(this.app.initialized);
        this.finishCurrentSample();
        // The start date stays null until the first counted step sets it in onStepDetected.
        this.currentSession.startDate = null;
        this.currentWorkout = SessionManager.newWorkout();
        if (!$assertionsOff && this.currentWorkout.uuid == null) {
            throw new AssertionError();
        }
        // The workout row is written now, so saveSession can reference its id and a restart can
        // resume it.
        this.storage.saveWorkout(this.daoSession, this.currentWorkout);
        this.sessionMode = WorkoutState.STARTED;
        this.saveSession();
        this.notifyWorkoutStateChanged();
    }

    /**
     * Closes the open workout through verifySignature. On the matching path, that calls
     * endSession(true), which clears the workout and sets STOPPED as the checks below require.
     * Returns true when the closed workout had steps.
     */
    public final boolean finishWorkout() {
        if (!$assertionsOff && this.currentWorkout == null) {
            throw new AssertionError();
        }
        final boolean verifySignature = this.verifySignature();
        if (!$assertionsOff && this.currentWorkout != null) {
            throw new AssertionError();
        }
        if (!$assertionsOff && this.sessionMode != WorkoutState.STOPPED) {
            throw new AssertionError();
        }
        this.notifyWorkoutStateChanged();
        return verifySignature;
    }

    /**
     * Stops preference callbacks and clears the workout cache for this DAO session when the
     * instance is collected.
     */
    @Override
    protected void finalize() {
        PreferenceManager.getDefaultSharedPreferences(this.context).unregisterOnSharedPreferenceChangeListener(this);
        SessionManager.clearWorkoutCache(this.daoSession);
    }

    /**
     * No state row is created until a workout exists. Without a row, only lastSaveTime and
     * needsSave change.
     */
    public final synchronized void saveSession() {
        if (this.sessionEntity == null && this.currentWorkout != null) {
            this.sessionEntity = SessionManager.newCombometerState();
        }
        this.lastSaveTime = System.currentTimeMillis();
        if (this.sessionEntity != null) {
            this.sessionEntity.timestamp = new Date(this.lastSaveTime);
            final CombometerState entity = this.sessionEntity;
            final Workout workout = this.currentWorkout;
            // The relation fields are set together under the entity's lock, so the cached workout,
            // its id and the resolved key agree. A null workout clears all three.
            synchronized (entity) {
                entity.workout = workout;
                entity.workoutId = workout == null ? null : workout.workoutId;
                entity.workout__resolvedKey = entity.workoutId;
            }
            this.sessionEntity.workoutState = this.sessionMode;
            this.sessionEntity.autosavedWorkoutCount = this.workoutSplitCount;
            // Insert a new state row, or update the one already attached to its DAO
            if (this.sessionEntity.combometerStateId == null) {
                this.daoSession.combometerStateDao.insert(this.sessionEntity);
                this.storage.broadcast(CombometerState.class, this.sessionEntity.combometerStateId.longValue(),
                        "com.jalsaro.footsteps.SessionManager.EntityAdded");
            } else {
                // A row that already has an id must still be attached to its DAO to be updated;
                // otherwise this throws DaoException.
                if (this.sessionEntity.dao == null) {
                    throw new DaoException("Entity is detached from DAO context");
                }
                this.sessionEntity.dao.update(this.sessionEntity);
                this.storage.broadcast(CombometerState.class, this.sessionEntity.combometerStateId.longValue(),
                        "com.jalsaro.footsteps.SessionManager.EntityUpdated");
            }
        }
        this.needsSave = false;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        this.loadPreferences(sharedPreferences, key);
    }

    /**
     * Integer timer states held in timerState: RUNNING while steps are recent, IDLE otherwise.
     */
    public static final class TimerState {
        public static final int IDLE = 2;
        public static final int RUNNING = 1;
        private static final int[] STATE_VALUES = new int[] { RUNNING, IDLE };
    }

    /**
     * Callbacks run on the thread that caused them. Tick and timer-state callbacks come from the
     * main looper, while onTotalsChanged can also come from whichever thread calls onStepDetected.
     */
    public interface TrackerListener
    {
        void onTimerStateChanged();
        void onWorkoutStateChanged();
        void onTotalsChanged();
        void onTimerTick();
    }
}
