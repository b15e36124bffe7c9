package com.jalsaro.footsteps.model;

/**
 * Int constants for a workout's state, as kept in StepTracker.sessionMode and
 * CombometerState.workoutState. Not running and running each go by the names their users give them.
 */
public final class WorkoutState {
    public static final int STOPPED = 1;
    public static final int IDLE = STOPPED;
    public static final int NOT_STARTED = STOPPED;
    public static final int STARTED = 2;
    public static final int ACTIVE = STARTED;
    public static final int IN_PROGRESS = STARTED;
    private static final int[] VALUES = {STOPPED, STARTED};

    public static int[] values() {
        return VALUES.clone();
    }

    private WorkoutState() {
    }
}
