/*
 * Runs the step-counting background service. Each start command, and each change to the listed
 * tuning preferences, leads to refreshService. It compares the paused flag, the workout
 * preferences and the tracker's workout state with what is running, then starts or stops native
 * counting, the ongoing foreground notification with its wake lock, the metronome thread and the
 * chime sound pool, or stops the service. Native code reports each detected step through f3, which
 * records it in the shared StepTracker and may play the chime. One BroadcastReceiver handles
 * clock, screen and locale system broadcasts as well as the local workout-split and step-limit
 * broadcasts. Subclasses supply startNativeCounting, and onCreate must run first because it sets
 * up the native handle, tracker and wake lock that every other path uses.
 */
package com.jalsaro.footsteps;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.support.v7.preference.PreferenceManager;

import com.jalsaro.footsteps.free.R;
import com.jalsaro.footsteps.manager.SessionManager;
import com.jalsaro.footsteps.model.ActivityType;
import com.jalsaro.footsteps.model.WorkoutState;
import com.jalsaro.footsteps.session.StepTracker;
import com.jalsaro.util.FormatHelper;

import java.util.Date;

/**
 * refreshService and the workout and pause commands are synchronized on the service instance, so
 * they do not interleave with one another.
 */
public abstract class BasePedometerService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Default shared preferences, the same store refreshService re-reads directly; this service is
     * registered on it as a change listener from onCreate to onDestroy.
     */
    private SharedPreferences preferences;
    private SessionManager sessionManager;
    /**
     * Shared step tracker: its sessionMode helps decide whether counting is wanted, and it
     * receives every step from f3.
     */
    private StepTracker tracker;
    /**
     * Partial wake lock, acquired only while the foreground notification is shown and the
     * WAKE_LOCK permission check passes.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * True between showForegroundNotification and stopForegroundNotification; refreshService
     * checks it so that neither is called twice in a row, which their assertions expect.
     */
    private boolean foreground = false;
    /**
     * Raised in onBind and lowered in onUnbind; the workout-split notification is posted only
     * while it is zero.
     */
    private int boundCount = 0;
    private final IBinder binder = new LocalBinder();
    private long lastStepTime = 0L;
    /**
     * One receiver object serves both registrations made in onCreate, so it sees the system
     * actions and the local workout-split and refresh actions alike.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            new StringBuilder("notification:").append(intent.getAction()).append(" mBoundCount:").append(BasePedometerService.this.boundCount);
            switch (intent.getAction()) {
                case "android.intent.action.TIME_SET":
                case "android.intent.action.TIMEZONE_CHANGED":
                    // Step times are taken from the wall clock in f3, and the tracker is reset on
                    // any clock or time zone change.
                    BasePedometerService.this.tracker.reset();
                    break;
                case "android.intent.action.SCREEN_OFF":
                    // The restart happens only when counting is wanted, so a screen-off event
                    // never starts counting for a paused pedometer or a stopped workout.
                    if (BasePedometerService.this.shouldCount()) {
                        // Restart native counting shortly after the screen goes off
                        Runnable restart = new Runnable() {
                            @Override
                            public final void run() {
                                BasePedometerService.this.stopNativeCounting();
                                BasePedometerService.this.startNativeCounting();
                            }
                        };
                        // The Handler attaches to the looper of the thread running onReceive, and
                        // the restart runs there 500 ms later.
                        Handler handler = new Handler();
                        handler.postDelayed(restart, 500L);
                    }
                    break;
                case "android.intent.action.LOCALE_CHANGED":
                    FormatHelper.getInstance();
                    FormatHelper.reset();
                    break;
                case "com.jalsaro.footsteps.Combometer.WorkoutSplitted":
                    // Posted only while boundCount is zero, under notification id 0; tapping it
                    // opens PedometerActivity, reusing an instance already on top, and the
                    // notification then cancels itself.
                    if (BasePedometerService.this.boundCount == 0) {
                        Bitmap largeIcon = BitmapFactory.decodeResource(BasePedometerService.this.getResources(), R.mipmap.ic_launcher6);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(BasePedometerService.this);
                        builder.setContentTitle(BasePedometerService.this.getString(R.string.app_name));
                        builder.setTicker("Footsteps - Workout auto finished, new one started");
                        builder.setContentText("Workout auto finished, new one started");
                        builder.setSmallIcon(R.drawable.ic_feet_notification);
                        builder.mLargeIcon = largeIcon;
                        Intent activityIntent = new Intent(BasePedometerService.this, PedometerActivity.class);
                        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        builder.mContentIntent = PendingIntent.getActivity(BasePedometerService.this, 0, activityIntent, 0);
                        builder.setAutoCancel(true);
                        ((NotificationManager) BasePedometerService.this.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
                    }
                    break;
                // Posts the step-limit warning under id 3, the same id the foreground notification
                // uses, so it replaces that notification's content. Unlike the workout-split
                // notice, it is posted whether or not a client is bound.
                case "refresh": {
                    Bitmap largeIcon = BitmapFactory.decodeResource(BasePedometerService.this.getResources(), R.mipmap.ic_launcher6);
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(BasePedometerService.this);
                    builder.setContentTitle(BasePedometerService.this.getString(R.string.app_name));
                    builder.setTicker("Footsteps - 3000 step limit reached");
                    builder.setContentText("3000 step limit reached");
                    builder.setSmallIcon(R.drawable.ic_warning_white_24dp);
                    builder.mLargeIcon = largeIcon;
                    Intent activityIntent = new Intent(BasePedometerService.this, PedometerActivity.class);
                    activityIntent.putExtra("ln", true);
                    activityIntent.setFlags(536870912);
                    builder.mContentIntent = PendingIntent.getActivity(BasePedometerService.this, 0, activityIntent, 0);
                    builder.setAutoCancel(true);
                    ((NotificationManager) BasePedometerService.this.getSystemService("notification")).notify(3, builder.build());
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Non-null exactly while a metronome thread is meant to run; it is read and written only
     * inside synchronized methods.
     */
    private BasePedometerService.MetronomeThread metronomeThread;
    /**
     * Created when refreshService sees pref_chime_on while counting is wanted, and released when
     * that preference is off; f3 checks it before playing.
     */
    private SoundPool soundPool = null;
    private int chimeSoundId = 0;
    /**
     * Set from be() in onCreate and passed to every native call; refreshService pushes tuning
     * values only while it is above zero.
     */
    protected long nativeHandle;

    /**
     * Does nothing if a thread already exists, so an interval change on a running metronome goes
     * through setMetronomeInterval instead.
     */
    private synchronized void startMetronome(long intervalMs) {
        if (this.metronomeThread == null) {
            this.metronomeThread = new BasePedometerService.MetronomeThread(intervalMs);
            this.metronomeThread.start();
        }
    }

    /**
     * Precondition: not foreground. With workouts enabled the ticker and text are set only during
     * a STARTED workout, so when capturing outside workouts both stay empty. The wake lock is
     * taken only if the permission check passes, so counting can run without it.
     */
    private synchronized void showForegroundNotification(boolean paused, boolean useWorkouts) {
        assert !this.foreground;
        String title = this.getString(R.string.app_name);
        String ticker = "";
        String text = "";
        if (useWorkouts) {
            if (this.tracker.sessionMode == WorkoutState.STARTED) {
                if (paused) {
                    ticker = "Footsteps - Workout paused";
                    text = "Workout paused";
                } else {
                    ticker = "Footsteps - Workout in progress";
                    text = "Workout in progress";
                }
            }
        } else if (paused) {
            ticker = "Footsteps - Pedometer paused";
            text = "Paused";
        } else {
            ticker = "Footsteps - Counting steps";
            text = "Counting steps";
        }

        Intent activityIntent = new Intent(this, PedometerActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, activityIntent, 0);
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher6);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle(title);
        builder.setTicker(ticker);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_feet_notification);
        builder.mLargeIcon = largeIcon;
        builder.mContentIntent = contentIntent;
        builder.setOngoing(true);
        this.startForeground(3, builder.build());
        // Wake locks are reference-counted by default, so acquiring only when not held keeps the
        // single release in stopForegroundNotification or onDestroy enough.
        if (!this.wakeLock.isHeld()) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED) {
                this.wakeLock.acquire();
            }

            new StringBuilder("aquire wake lock: ").append(this.wakeLock.isHeld());
        }

        this.foreground = true;
    }

    private synchronized void setMetronomeInterval(long intervalMs) {
        if (this.metronomeThread != null) {
            // The running thread reads intervalMs before each sleep, so a new value takes effect
            // from the next tick.
            this.metronomeThread.intervalMs = intervalMs;
        }
    }

    private synchronized boolean isMetronomeRunning() {
        return this.metronomeThread != null;
    }

    private synchronized void stopMetronome() {
        if (this.metronomeThread != null) {
            // The thread exits once its current sleep ends. Clearing the field at once lets a
            // later startMetronome create a new thread even while the old one is still sleeping.
            this.metronomeThread.requestStop();
            this.metronomeThread = null;
        }
    }

    private synchronized boolean isSoundPoolReady() {
        return this.soundPool != null;
    }

    /**
     * Builds the chime pool once. On Lollipop and later it has one stream with notification audio
     * attributes; on older versions the legacy constructor gives five streams on the music stream.
     * The chime sample is loaded right away and its id is kept for playChime.
     */
    private synchronized void initSoundPool() {
        if (this.soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(1);
                AudioAttributes attributes = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                builder.setAudioAttributes(attributes);
                this.soundPool = builder.build();
            } else {
                this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            }

            this.chimeSoundId = this.soundPool.load(this, R.raw.chime, 1);
        }
    }

    /**
     * Assumes soundPool is non-null; f3 checks isSoundPoolReady first. Plays once at full volume
     * on both channels, with priority 5, no loop and normal rate.
     */
    private synchronized void playChime() {
        this.soundPool.play(this.chimeSoundId, 1.0F, 1.0F, 5, 0, 1.0F);
    }

    private synchronized void releaseSoundPool() {
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
        }
    }

    /**
     * Counting is wanted when not paused and either workouts are off, capture outside workouts is
     * on, or a workout is STARTED. With default preferences (workouts on, capture off) only a
     * started workout counts.
     */
    private boolean shouldCount() {
        boolean paused = this.preferences.getBoolean("pedometerPaused", false);
        boolean useWorkouts = this.preferences.getBoolean("pref_use_workouts", true);
        boolean captureOutsideWorkouts = this.preferences.getBoolean("pref_capture_outside_workouts", false);
        // Example: with workouts off, any unpaused state counts whatever sessionMode is, while a
        // paused pedometer yields false in every case.
        return !paused && (!useWorkouts || captureOutsideWorkouts || this.tracker.sessionMode == WorkoutState.STARTED);
    }

    private synchronized void stopForegroundNotification() {
        assert this.foreground;
        // Passing true removes the notification as well as leaving the foreground state.
        this.stopForeground(true);
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
            new StringBuilder("release wake lock: ").append(this.wakeLock.isHeld());
        }

        this.foreground = false;
    }

    private synchronized native boolean b(long handle);

    private boolean checkNativeSession() {
        return this.b(this.nativeHandle);
    }

    private synchronized native void f(long handle);

    /**
     * Called unconditionally from onDestroy and before each screen-off restart.
     */
    protected final void stopNativeCounting() {
        this.f(this.nativeHandle);
    }

    /**
     * Implemented by the subclass. refreshService calls it when counting is wanted and
     * checkNativeSession returns false, and the screen-off handler calls it right after
     * stopNativeCounting.
     */
    protected abstract void startNativeCounting();

    private native long be();

    private native void de(long handle);

    /**
     * These tuning setters are fed from preferences in refreshService whenever counting is wanted
     * and the handle is above zero.
     */
    private synchronized native void setStepThreshold(long handle, double threshold);

    private native void setActivityMode(long handle, int mode);

    private native void setRunningIndicatorLevel(long handle, float level);

    /**
     * Brings the running parts in line with preferences and tracker state, and is the only place
     * the service calls stopSelf. It re-reads the default preferences on each call, so values
     * committed just before, as in pausePedometer, are seen. When counting is wanted it starts
     * whatever is missing and adjusts the metronome and chime; otherwise it stops native counting,
     * the metronome and the foreground state, then stops the service.
     */
    private final synchronized void refreshService() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        boolean paused = prefs.getBoolean("pedometerPaused", false);
        boolean useWorkouts = prefs.getBoolean("pref_use_workouts", true);
        boolean metronomeOn = prefs.getBoolean("pref_metronome_on", false);
        // Stored in seconds as a float; the default 0.7 becomes 700 ms.
        long metronomeInterval = (long) (prefs.getFloat("pref_metronome_interval", 0.7F) * 1000.0F);
        boolean chimeOn = prefs.getBoolean("pref_chime_on", false);
        // Checked on every refresh, before shouldCount reads the tracker.
        this.tracker.checkDayRollover(System.currentTimeMillis());
        if (this.shouldCount()) {
            // Native counting starts only when checkNativeSession returns false, so repeated
            // refreshes do not restart it.
            if (!this.checkNativeSession()) {
                this.startNativeCounting();
            }

            if (!this.foreground) {
                this.showForegroundNotification(paused, useWorkouts);
            }

            if (metronomeOn) {
                if (this.isMetronomeRunning()) {
                    this.setMetronomeInterval(metronomeInterval);
                } else {
                    this.startMetronome(metronomeInterval);
                }
            } else if (this.isMetronomeRunning()) {
                this.stopMetronome();
            }

            if (chimeOn) {
                if (!this.isSoundPoolReady()) {
                    this.initSoundPool();
                }
            } else if (this.isSoundPoolReady()) {
                this.releaseSoundPool();
            }

            new StringBuilder("foreground:").append(this.foreground).append(" sessionsRunning:").append(this.shouldCount()).append(" pedometerPaused:").append(paused);
            // Tuning values are sent to native code on every refresh while counting, not only when
            // they change; the defaults are 4.0 for the indicator level and 1.1 for the step
            // threshold.
            if (this.nativeHandle > 0L) {
                float indicatorLevel = prefs.getFloat("pref_running_indicator_level", 4.0F);
                this.setRunningIndicatorLevel(this.nativeHandle, indicatorLevel);
                int activityMode = prefs.getInt("pref_activity_mode", ChartColors.ActivityMode.AUTO_DETECT - 1);
                this.setActivityMode(this.nativeHandle, activityMode);
                float stepThreshold = prefs.getFloat("pref_step_threshold", 1.1F);
                this.setStepThreshold(this.nativeHandle, stepThreshold);
            }
        } else {
            if (this.checkNativeSession()) {
                this.stopNativeCounting();
            }

            if (this.isMetronomeRunning()) {
                this.stopMetronome();
            }

            if (this.foreground) {
                this.stopForegroundNotification();
            }

            new StringBuilder("foreground:").append(this.foreground).append(" sessionsRunning:").append(this.shouldCount()).append(" pedometerPaused:").append(paused).append(", service stopping");
            // By the Android service lifecycle, bound clients keep the service alive past stopSelf
            // until they unbind.
            this.stopSelf();
        }
    }

    /**
     * Starting a workout also clears a pause. If paused, resumePedometer writes the flag and
     * refreshes; otherwise refreshService is called directly, so exactly one refresh follows
     * either way.
     */
    private final synchronized void startWorkout() {
        this.tracker.startWorkout();
        if (this.preferences.getBoolean("pedometerPaused", false)) {
            this.resumePedometer();
        } else {
            this.refreshService();
        }
    }

    private final synchronized void finishWorkout() {
        this.tracker.finishWorkout();
        this.refreshService();
    }

    /**
     * Ends the current session with false, notifies listeners, then resets the tracker. The
     * assertions require that a workout exists beforehand, and that afterwards none remains and
     * the mode is STOPPED.
     */
    private final synchronized void discardWorkout() {
        assert tracker.currentWorkout != null;
        tracker.endSession(false);
        tracker.notifyWorkoutStateChanged();
        assert tracker.currentWorkout == null;
        assert tracker.sessionMode == WorkoutState.STOPPED;
        tracker.reset();
        this.refreshService();
    }

    /**
     * commit writes synchronously, so the refreshService call reads the new flag. pedometerPaused
     * is not among the keys onSharedPreferenceChanged reacts to, so the refresh has to be
     * explicit.
     */
    private final synchronized void pausePedometer() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("pedometerPaused", true);
        editor.commit();
        this.refreshService();
    }

    private final synchronized void resumePedometer() {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("pedometerPaused", false);
        editor.commit();
        this.refreshService();
    }

    // Called from native code when a step is detected
    public void f3(long time, long intervalNanos, int activityType) {
        // now is wall-clock time at delivery, used as the step time in place of the time passed in.
        long now = System.currentTimeMillis();
        new StringBuilder("step time:").append(FormatHelper.getInstance().formatDateTime(new Date(now)));
        // activityType indexes ActivityType.values() by ordinal, so a value outside its range
        // throws ArrayIndexOutOfBoundsException.
        ActivityType type = ActivityType.values()[activityType];
        // The step is recorded exactly once on either branch. The chime plays only if a sound pool
        // exists, onStepDetected returns true and the tracker has a chime pending; the pending
        // flag is then cleared, so each request plays once.
        if (this.isSoundPoolReady()) {
            if (this.tracker.onStepDetected(now, intervalNanos, type) && this.tracker.chimePending) {
                this.playChime();
                this.tracker.chimePending = false;
            }
        } else {
            this.tracker.onStepDetected(now, intervalNanos, type);
        }

        this.lastStepTime = now;
    }

    @Override
    public IBinder onBind(Intent intent) {
        ++this.boundCount;
        return this.binder;
    }

    /**
     * The native handle and tracker are set up before the preference listener and receivers are
     * registered, because those callbacks use both. The wake lock is created here, before any
     * start command can reach showForegroundNotification.
     */
    @Override
    public void onCreate() {
        this.sessionManager = SessionManager.getInstance(this.getApplicationContext());
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.nativeHandle = this.be();
        this.tracker = StepTracker.getInstance(this.getApplicationContext());
        this.tracker.checkDayRollover(System.currentTimeMillis());
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        systemFilter.addAction("android.intent.action.TIME_SET");
        systemFilter.addAction("android.intent.action.SCREEN_OFF");
        systemFilter.addAction("android.intent.action.LOCALE_CHANGED");
        this.registerReceiver(this.eventReceiver, systemFilter);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.jalsaro.footsteps.Combometer.WorkoutSplitted");
        localFilter.addAction("refresh");
        localBroadcastManager.registerReceiver(this.eventReceiver, localFilter);
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Footsteps power lock");
    }

    /**
     * Undoes onCreate: unregisters the listener and both receiver registrations, releases the wake
     * lock if held, and stops native counting before passing the handle to de.
     */
    @Override
    public void onDestroy() {
        this.preferences.unregisterOnSharedPreferenceChangeListener(this);
        this.stopNativeCounting();
        this.unregisterReceiver(this.eventReceiver);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(this.eventReceiver);
        if (this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }

        this.de(this.nativeHandle);
        this.releaseSoundPool();
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        --this.boundCount;
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these tuning keys trigger a refresh; a null key is skipped.
        if (key != null && (key.equals("pref_metronome_on") || key.equals("pref_metronome_interval") || key.equals("pref_chime_on") || key.equals("pref_chime_distance") || key.equals("pref_activity_mode") || key.equals("pref_running_indicator_level") || key.equals("pref_step_threshold"))) {
            this.refreshService();
        }
    }

    public void ba() {
    }

    public void bb() {
    }

    /**
     * Maps each known action to its command, and each of those ends in refreshService. A null
     * intent, which the system delivers when it restarts a START_STICKY service, also just
     * refreshes.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            new StringBuilder("onStartCommand, action:").append(intent.getAction());
            new StringBuilder("instance:").append(this.toString());
            switch (intent.getAction()) {
                case "com.jalsaro.footsteps.BasePedometerService.NONE":
                    refreshService();
                    break;
                case "com.jalsaro.footsteps.BasePedometerService.PAUSE":
                    pausePedometer();
                    break;
                case "com.jalsaro.footsteps.BasePedometerService.RESUME":
                    resumePedometer();
                    break;
                case "com.jalsaro.footsteps.BasePedometerService.START_WORKOUT":
                    startWorkout();
                    break;
                case "com.jalsaro.footsteps.BasePedometerService.FINISH_WORKOUT":
                    finishWorkout();
                    break;
                case "com.jalsaro.footsteps.BasePedometerService.DISCARD_WORKOUT":
                    discardWorkout();
                    break;
                default:
                    assert false;
                    break;
            }
        } else {
            new StringBuilder("instance:").append(this.toString());
            refreshService();
        }

        return START_STICKY;
    }

    /**
     * Plays the metronome tick on its own SoundPool, separate from the chime pool, until
     * requestStop is called or the thread is interrupted.
     */
    private final class MetronomeThread extends Thread {
        long intervalMs;
        private volatile boolean stopped = false;

        public MetronomeThread(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        public final synchronized void requestStop() {
            this.stopped = true;
        }

        @Override
        public final void run() {
            long lastTick = 0L;
            long now = System.currentTimeMillis();
            // A one-element array lets the anonymous load listener set the flag; ticks stay silent
            // until the sample loads with status 0.
            final boolean[] loaded = new boolean[]{false};
            SoundPool pool;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(2);
                AudioAttributes attributes = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();
                builder.setAudioAttributes(attributes);
                pool = builder.build();
            } else {
                pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            }

            pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    if (status == 0) {
                        loaded[0] = true;
                    }
                }
            });
            int tickSoundId = pool.load(BasePedometerService.this, R.raw.metronome_left, 1);

            try {
                // Each pass plays a tick and then sleeps intervalMs, so at 700 ms the ticks come
                // about 700 ms apart plus loop overhead.
                while (!this.stopped) {
                    new StringBuilder("metronome tick:").append(this.intervalMs / 1000.0F).append(" real:").append((now - lastTick) / 1000.0F);
                    if (loaded[0]) {
                        pool.play(tickSoundId, 1.0F, 1.0F, 5, 0, 1.0F);
                    }

                    lastTick = System.currentTimeMillis();
                    Thread.sleep(this.intervalMs);
                    now = System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // The pool is released however the loop ends.
                pool.release();
            }
        }
    }

    /**
     * Hands the bound client this service; binding also counts in boundCount.
     */
    public final class LocalBinder extends Binder {
        public BasePedometerService getService() {
            return BasePedometerService.this;
        }
    }
}
