package com.jalsaro.footsteps.model;

/**
 * Mutable value holder; numeric fields start at zero, activity and timeZoneName at null.
 */
public final class StepSnapshot {
    public boolean inWorkout;
    public boolean workoutOnly;
    public long startTime = 0L;
    public long endTime = 0L;
    public long utcOffset = 0L;
    public double distance = 0.0D;
    public double duration = 0.0D;
    public double calories = 0.0D;
    public int stepCount = 0;
    public ActivityType activity;
    public String timeZoneName;
}
