/*
 * Turns a stored workout state into an int, giving 0 when the stored value is null.
 */
package com.jalsaro.footsteps.greendao.converters;

import com.jalsaro.footsteps.model.WorkoutState;

public final class ActivityTypeCodeConverter {

  public static int toWorkoutState(Integer storedState) {
    return storedState == null ? 0 : WorkoutState.values()[storedState];
  }

}
