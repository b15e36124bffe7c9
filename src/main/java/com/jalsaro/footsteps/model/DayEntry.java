/*
 * One day with steps: its start date and its walking and running step totals.
 */
package com.jalsaro.footsteps.model;

import java.util.Date;

public final class DayEntry {
    public Date date;
    public int walkingSteps;
    public int runningSteps;
}
