/*
 * Pedometer states, each paired with its display text and a ChartColors color; the paused and
 * not-started states share gray.
 */
package com.jalsaro.footsteps.model;

import com.jalsaro.footsteps.ChartColors;

public enum PedometerStatus {
    pedometerPaused("PEDOMETER PAUSED", ChartColors.colorGray),
    workoutNotStarted("WORKOUT NOT STARTED", ChartColors.colorGray),
    autoPaused("AUTO-PAUSED", ChartColors.colorYellow),
    walking("WALKING", ChartColors.colorGreen),
    running("RUNNING", ChartColors.colorBlue),
    demoLimitReached("3000 STEP DAILY LIMIT REACHED", ChartColors.colorRed);
    public final String label;
    public final int color;
    PedometerStatus(String label, int color){
        this.label = label;
        this.color = color;
    }
}
