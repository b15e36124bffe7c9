package com.jalsaro.footsteps.greendao;

import com.jalsaro.footsteps.model.ActivityType;

import de.greenrobot.dao.DaoException;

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

  /** Set when the sample was recorded in a workout while steps outside workouts were not captured. */
  public boolean exclusive;

  public int steps;

  /** Seconds. */
  public double duration;

  /** Metres. */
  public double distance;

  public double calories;

  /** The time zone name that {@link #startTime} was in */
  public String timeZoneName;

  /** Id of the related workout, if any. */
  Long workoutId;

  public Sample() {
  }

  public Sample(Long sampleId, UUID uuid, ActivityType activityType, Date startTime, Date endTime, boolean exclusive, int steps, double duration, double distance,
      double calories, String timeZoneName, Long workoutId) {
    this.sampleId = sampleId;
    this.uuid = uuid;
    this.activityType = activityType;
    this.startTime = startTime;
    this.endTime = endTime;
    this.exclusive = exclusive;
    this.steps = steps;
    this.duration = duration;
    this.distance = distance;
    this.calories = calories;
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
        throw new DaoException("Entity is detached from DAO context");
      }
      WorkoutDao targetDao = session.workoutDao;
      Workout workoutNew = targetDao.load(__key);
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
   * @return speed in metres per second, or a default of 1.38582 when either is zero
   */
  public final double getSpeed() {
    // The 1e-9 threshold keeps the division away from zero. For example, distance 600 over
    // duration 400 gives 1.5.
    if (duration > 1e-9 && distance > 1e-9) {
      return distance / duration;
    } else {
      return 1.38582;
    }
  }

  /**
   * Cadence: steps per second.
   */
  public final double getCadence() {
    // The int steps is promoted to double, e.g. 1000 steps over 800 gives 1.25. Returns 0 when
    // duration is at most 1e-9.
    return duration > 1e-9 ? steps / duration : 0d;
  }

  /**
   * Pace: seconds per metre.
   */
  public final double getPace() {
    // Returns duration divided by distance, e.g. 400 over 200 gives 2.0, and 0 when distance is at
    // most 1e-9.
    return distance > 1e-9 ? duration / distance : 0d;
  }
}
