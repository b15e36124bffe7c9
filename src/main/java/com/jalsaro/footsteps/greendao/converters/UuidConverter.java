/*
 * Converts between a UUID and its string form for storage, passing null through in both
 * directions.
 */
package com.jalsaro.footsteps.greendao.converters;

import java.util.UUID;

public final class UuidConverter {

  public static String uuidToString(UUID uuid) {
    return uuid == null ? null : uuid.toString();
  }

  public static UUID stringToUuid(String databaseValue) {
    return databaseValue == null ? null : UUID.fromString(databaseValue);
  }
}
