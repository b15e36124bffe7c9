/*
 * Two int codes for whether a workout is running, plus a copy of both codes.
 */
package com.jalsaro.footsteps.model;

/**
 * Int constants for a workout's state, as kept in StepTracker.sessionMode and
 * CombometerState.workoutState.
 */
public final class WorkoutState {
    public static final int STOPPED = 1;
    public static final int STARTED = 2;
    private static final int[] VALUES = {STOPPED, STARTED};

    public static int[] values() {
        // A copy is returned, so a caller that changes the array cannot alter VALUES.
        return VALUES.clone();
    }

    private WorkoutState() {
    }
}
