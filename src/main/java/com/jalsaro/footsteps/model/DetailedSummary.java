package com.jalsaro.footsteps.model;

/**
 * Adds peak and minimum fields; the inherited summarize still builds a plain StepSummary.
 */
public final class DetailedSummary extends StepSummary {
    public int maxSteps;
    public double peakSpeed;
    public double peakCadence;
    public double maxStride;
    public double totalCalories;
    public double minSpeed;
    public double minCadence;
}
