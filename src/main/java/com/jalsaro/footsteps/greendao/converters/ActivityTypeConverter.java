/*
 * Maps a stored integer to the ActivityType whose value field equals it. Null maps to null, and
 * DaoException is thrown when no constant matches.
 */
package com.jalsaro.footsteps.greendao.converters;

import com.jalsaro.footsteps.model.ActivityType;

import de.greenrobot.dao.DaoException;

public final class ActivityTypeConverter {
  public static ActivityType convertToActivityType(Integer databaseValue) {
    if (databaseValue != null) {
      ActivityType[] enumValues = ActivityType.values();
      for (ActivityType enumValue : enumValues) {
        if (enumValue.value == databaseValue) {
          return enumValue;
        }
      }
      throw new DaoException("Can't convert ActivityType from " +
          "database value: " + databaseValue.toString());
    } else {
      return null;
    }
  }
}
