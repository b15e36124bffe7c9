package com.jalsaro.footsteps.greendao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * Stores the autosaved workout count and the workout state at a timestamp, optionally linked to a workout by workoutId.
 */
public class CombometerState extends UuidEntity implements Serializable {

  /** Internal row identifier */
  public Long combometerStateId;

  /** Universal record identifier */
  UUID uuid;

  public int autosavedWorkoutCount;

  public Date timestamp;

  public int workoutState;

  /** Cached related workout. */
  public Workout workout;
  public Long workoutId;

  public CombometerState() {

  }

  public CombometerState(Long combometerStateId, UUID uuid, int autosavedWorkoutCount, Date timestamp, int workoutState, Long workoutId) {
    this.combometerStateId = combometerStateId;
    this.uuid = uuid;
    this.autosavedWorkoutCount = autosavedWorkoutCount;
    this.timestamp = timestamp;
    this.workoutState = workoutState;
    this.workoutId = workoutId;
  }
  
  /** To-one relationship, resolved on first access. */
  public final Workout getWorkout() {
    Long __key = workoutId;
    // Queries again whenever workoutId differs from the last resolved key. While
    // workout__resolvedKey is null, every call queries.
    if (workout__resolvedKey == null || !workout__resolvedKey.equals(__key)) {
      if (session == null) {
        throw new DaoException("Entity is detached from DAO context");
      }
      WorkoutDao targetDao = session.workoutDao;
      Workout workoutNew = targetDao.load(__key);
      // Sets the cached workout and its key together so they stay consistent.
      synchronized (this) {
        workout = workoutNew;
      	workout__resolvedKey = __key;
      }
    }
    return workout;
  }

  public Long workout__resolvedKey;

  /** Used for active entity operations. */
  transient DaoSession session;

  /** Used for active entity operations. */
  public transient CombometerStateDao dao;

  @Override
  public final void setUuid(UUID uuid) {
    this.uuid = uuid;
  }
}
