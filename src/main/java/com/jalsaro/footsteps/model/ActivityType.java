/*
 * Activity kinds with int codes; the negative codes mean none, or walking and running combined.
 */
package com.jalsaro.footsteps.model;

public enum ActivityType {
    noActivity(-2),
    walkingAndRunning(-1),
    walking(0),
    running(1);
    public final int value;
    ActivityType(int val){
        value = val;
    }
}
