package com.jalsaro.footsteps.greendao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class Workout extends UuidEntity
    implements Serializable
{

  /** Internal row identifier */
  public Long workoutId;

  /** Universal record identifier */
  public UUID uuid;

  public Date startTime;

  public Date endTime;

  public String startTimezoneName;
  /**
   * Not persisted: WorkoutDao neither binds nor reads this field.
   */
  public TimeZone startTimeZone;

  public String endTimezoneName;
  public TimeZone endTimeZone;

  public Workout() {
  }

  public Workout(Long id, UUID uuid, Date startTime, Date endTime, String startTimezoneName, String endTimezoneName) {
    this.workoutId = id;
    this.uuid = uuid;
    this.startTime = startTime;
    this.endTime = endTime;
    this.startTimezoneName = startTimezoneName;
    this.endTimezoneName = endTimezoneName;
  }
  
  /** To-many relationship, resolved on first access (and after reset). */
  public final List<Sample> getSamples() {
    // Once filled, the cached list is returned until resetSamples clears it.
    if (samplesCache == null) {
    
      if (session == null) {
        throw new DaoException("Entity is detached from DAO context");
      }

      SampleDao targetDao = session.sampleDao;
      List<Sample> samplesNew = targetDao.queryByWorkoutId(workoutId);
      synchronized (this) {
        // Re-checked under the lock: if two threads query at once, the first list stored is kept.
        if(samplesCache == null) {
          samplesCache = samplesNew;
        }
      }
    }
    return samplesCache;
  }

  /** Resets a to-many relationship, making the next get call to query for a fresh result. */
  public final synchronized void resetSamples() {
    samplesCache = null;
  }
  
  /** Used for active entity operations. */
  transient DaoSession session;

  /** Used for active entity operations. */
  public transient WorkoutDao dao;

  @Override
  public final void setUuid(UUID uuid) {
    this.uuid = uuid;
  }

  /** Cached samples of this workout. */
  private List<Sample> samplesCache;
}
