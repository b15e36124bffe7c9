/*
 * Defines two integer codes that tell history screens whether they list workouts or activity.
 */
package com.jalsaro.footsteps.history;

public final class HistoryType {
    public static final int WORKOUTS = 1;
    public static final int ACTIVITY = 2;
    private static final int[] VALUES = {WORKOUTS, ACTIVITY};

    protected HistoryType() {
    }
}
