package com.jalsaro.footsteps.model;

/**
 * Adds the largest value of each measure for one activity type on one day; the inherited
 * summarize still builds a plain StepSummary.
 */
public final class DetailedSummary extends StepSummary {
    public int maxSteps;
    public double maxCalories;
    public double maxSpeed;
    public double maxPace;
    public double maxDuration;
    public double maxDistance;
    public double maxCadence;
}
