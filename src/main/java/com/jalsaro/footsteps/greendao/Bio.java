package com.jalsaro.footsteps.greendao;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Combines basic biological data.
 */
public class Bio extends UuidEntity implements Serializable {

  /** Internal row identifier */
  public Long bioId;

  /** Universal record identifier */
  UUID uuid;

  public Date measuredAt;

  public Date recordedAt;

  /** Recorded weight. */
  public double weight;
  /** Recorded height. */
  public double height;
  /** Recorded body fat. */
  public double bodyFat;

  /**
   * Keeps the random UUID assigned by UuidEntity.
   */
  public Bio() {
  }

  /**
   * Replaces the random UUID with the given one, even when that one is null.
   */
  public Bio(Long id, UUID uuid, Date measuredAt, Date recordedAt, double weight, double height, double bodyFat) {
    this.bioId = id;
    this.uuid = uuid;
    this.measuredAt = measuredAt;
    this.recordedAt = recordedAt;
    this.weight = weight;
    this.height = height;
    this.bodyFat = bodyFat;
  }

  @Override
  public final void setUuid(UUID uuid) {
    this.uuid = uuid;
  }

}
