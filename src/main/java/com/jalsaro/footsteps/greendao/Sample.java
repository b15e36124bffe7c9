package com.jalsaro.footsteps.greendao;

import com.jalsaro.footsteps.model.ActivityType;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class Sample extends UuidEntity implements Serializable {
  /** Internal row identifier */
  public Long sampleId;

  /** Universal record identifier */
  public UUID uuid;

  public ActivityType activityType;

  public Date startTime;

  public Date endTime;

  public boolean valid;

  public int steps;

  public double distance;

  public double duration;

  public double speed;

  /** The time zone name that {@link #startTime} was in */
  public String timeZoneName;

  /** Id of the related workout, if any. */
  Long workoutId;

  public Sample() {
  }

  public Sample(Long sampleId, UUID uuid, ActivityType activityType, Date startTime, Date endTime, boolean valid, int steps, double distance, double duration,
      double speed, String timeZoneName, Long workoutId) {
    this.sampleId = sampleId;
    this.uuid = uuid;
    this.activityType = activityType;
    this.startTime = startTime;
    this.endTime = endTime;
    this.valid = valid;
    this.steps = steps;
    this.distance = distance;
    this.duration = duration;
    this.speed = speed;
    this.timeZoneName = timeZoneName;
    this.workoutId = workoutId;
  }
  

  /** To-one relationship, resolved on first access. */
  public final Workout getWorkout() {
    // Queries again whenever workoutId differs from the last resolved key, and on every call while
    // that key is null.
    Long __key = this.workoutId;
    if (workout__resolvedKey == null || !workout__resolvedKey.equals(__key)) {
      if (session == null) {
        throw new a.a.a.d("Entity is detached from DAO context");
      }
      WorkoutDao targetDao = session.workoutDao;
      Workout workoutNew = (Workout) targetDao.c(__key);
      synchronized (this) {
        workout = workoutNew;
      	workout__resolvedKey = __key;
      }
    }
    return workout;
  }

  public final void setWorkout(Workout workout) {
    // Sets workoutId and the resolved key together so getWorkout returns this object without
    // querying. Null clears the link.
    synchronized (this) {
      this.workout = workout;
      workoutId = workout == null ? null : workout.workoutId;
      workout__resolvedKey = workoutId;
    }
  }
  
  /** Used for active entity operations. */
  transient DaoSession session;

  /** Used for active entity operations. */
  public transient SampleDao dao;

  /** Cached related workout. */
  private Workout workout;

  private Long workout__resolvedKey;

  /**
   * @inheritDoc
   */
  @Override
  public final void setUuid(UUID uuid) {
    this.uuid = uuid;
  }

  /**
   * Cached time zone for {@link #timeZoneName}.
   */
  private TimeZone timeZoneCache;

  /** @return TimeZone representation of {@link #timeZoneName} */
  public final TimeZone getTimeZone() {
    if (timeZoneCache == null) {
      // Computed once: later changes to timeZoneName are not reflected. An unknown zone name
      // yields GMT.
      timeZoneCache = TimeZone.getTimeZone(timeZoneName);
    }
    return timeZoneCache;
  }

  /**
   * @return duration per distance, or a default of 1.38582 when either is zero
   */
  public final double getScaleFactor() {
    // The 1e-9 threshold keeps the division away from zero. For example, duration 600 over
    // distance 400 gives 1.5.
    if (distance > 1e-9 && duration > 1e-9) {
      return duration / distance;
    } else {
      return 1.38582;
    }
  }

  /**
   * Steps per distance.
   */
  public final double getCountPerUnit() {
    // The int steps is promoted to double, e.g. 1000 steps over 800 gives 1.25. Returns 0 when
    // distance is at most 1e-9.
    return distance > 1e-9 ? steps / distance : 0d;
  }

  public final double getUnitsPerCount() {
    // Returns distance divided by duration, e.g. 400 over 200 gives 2.0, and 0 when duration is at
    // most 1e-9.
    return duration > 1e-9 ? distance / duration : 0d;
  }
}
