package com.jalsaro.footsteps.model;

import com.jalsaro.footsteps.ChartColors;

/**
 * Each status pairs a display label with a ChartColors value; pedometerPaused and
 * workoutNotStarted share one color.
 */
public enum PedometerStatus {
    pedometerPaused("PEDOMETER PAUSED", ChartColors.paused),
    workoutNotStarted("WORKOUT NOT STARTED", ChartColors.paused),
    autoPaused("AUTO-PAUSED", ChartColors.autoPaused),
    walking("WALKING", ChartColors.walking),
    running("RUNNING", ChartColors.running),
    demoLimitReached("3000 STEP DAILY LIMIT REACHED", ChartColors.limitReached);
    public final String label;
    public final int colorRes;
    PedometerStatus(String lab, int colr){
        label = lab;
        colorRes = colr;
    }
}
