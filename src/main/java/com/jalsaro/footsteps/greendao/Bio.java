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

  /** Start of the period these values hold for; null when open. */
  public Date fromTime;

  /** End of the period these values hold for; null when open. */
  public Date toTime;

  /** Walking step length. */
  public double walkStepLength;
  /** Running step length. */
  public double runStepLength;
  /** Body weight. */
  public double weight;

  /**
   * Keeps the random UUID assigned by UuidEntity.
   */
  public Bio() {
  }

  /**
   * Replaces the random UUID with the given one, even when that one is null.
   */
  public Bio(Long id, UUID uuid, Date fromTime, Date toTime, double walkStepLength, double runStepLength, double weight) {
    this.bioId = id;
    this.uuid = uuid;
    this.fromTime = fromTime;
    this.toTime = toTime;
    this.walkStepLength = walkStepLength;
    this.runStepLength = runStepLength;
    this.weight = weight;
  }

  @Override
  public final void setUuid(UUID uuid) {
    this.uuid = uuid;
  }

}
