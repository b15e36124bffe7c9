/*
 * Maps Workout entities to the WORKOUT table. bindValues writes fields into insert and update
 * statements, and readEntity builds them from cursor rows. After an insert, the new row id is
 * copied back into workoutId. attachEntity links loaded entities to the session so their sample
 * list can be fetched.
 */
package com.jalsaro.footsteps.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalsaro.footsteps.greendao.converters.UuidConverter;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class WorkoutDao extends AbstractDao<Workout, Long> {

  public static final String TABLENAME = "WORKOUT";

  public static class Properties {
    /**
     * Ordinals match cursor column indexes in readEntity and are one less than the bind indexes in
     * bindValues.
     */
    public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    public final static Property Uuid = new Property(1, String.class, "UUID", false, "UUID");
    public final static Property StartTime = new Property(2, Date.class, "startTime", false, "START_TIME");
    public final static Property EndTime = new Property(3, Date.class, "endTime", false, "END_TIME");
    public final static Property StartTimezoneName = new Property(4, String.class, "startTimezoneName", false, "START_TIMEZONE_NAME");
    public final static Property EndTimezoneName = new Property(5, String.class, "endTimezoneName", false, "END_TIMEZONE_NAME");
      };

    private final UuidConverter uuidConverter = new UuidConverter();

  private DaoSession session;

  public WorkoutDao(DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
    this.session = daoSession;
  }

  /** Creates the underlying database table. */
  public static void createTable(SQLiteDatabase db) {
    String constraint = "";
    db.execSQL("CREATE TABLE " + constraint + "\"WORKOUT\" (" +
        "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
        "\"UUID\" TEXT NOT NULL ," + // 1: uuid
        "\"START_TIME\" INTEGER," + // 2: startTime
        "\"END_TIME\" INTEGER," + // 3: endTime
        "\"START_TIMEZONE_NAME\" TEXT," + // 4: startTimezoneName
        "\"END_TIMEZONE_NAME\" TEXT);"); // 5: endTimezoneName
    // The index on START_TIME serves queries that filter or sort by start time.
    db.execSQL("CREATE INDEX " + constraint + "wrk_start_time_idx ON WORKOUT" +
        " (\"START_TIME\");");
  }

    @Override
    protected final void bindValues(SQLiteStatement statement, Workout entity)
    {

        // Clearing first leaves a skipped null field bound as NULL, instead of a value left over
        // from the previous entity bound to this statement.
        statement.clearBindings();

        Long id = entity.workoutId;
        // When id is null, _id is left NULL, so SQLite assigns the INTEGER PRIMARY KEY on insert.
        if (id != null) {
            statement.bindLong(1, id);
        }
        
        // UUID is always bound because the column is NOT NULL.
        statement.bindString(2, uuidConverter.uuidToString(entity.uuid));
 
        Date startTime = entity.startTime;
        if (startTime != null) {
            // Dates are stored as epoch milliseconds. For example, a Date with getTime() of 1000
            // is written as 1000.
            statement.bindLong(3, startTime.getTime());
        }
 
        Date endTime = entity.endTime;
        if (endTime != null) {
            statement.bindLong(4, endTime.getTime());
        }
 
        String startTimezoneName = entity.startTimezoneName;
        if (startTimezoneName != null) {
            statement.bindString(5, startTimezoneName);
        }
 
        String endTimezoneName = entity.endTimezoneName;
        if (endTimezoneName != null) {
            statement.bindString(6, endTimezoneName);
        }
    }

@Override
  public final Long readKey(Cursor cursor, int offset) {
    // The key is the _id column at index 0, or null when that column is NULL.
    return cursor.isNull(0) ? null : cursor.getLong(0);
  }

    /** @inheritdoc */
    @Override

    public final Workout readEntity(Cursor cursor, int offset)
    {

        // Only the time zone names are read; the startTimeZone and endTimeZone fields stay unset.
        Workout entity = new Workout(
            cursor.isNull(0) ? null : cursor.getLong(0),
            uuidConverter.stringToUuid(cursor.getString(1)),
            cursor.isNull(2) ? null : new java.util.Date(cursor.getLong(2)),
            cursor.isNull(3) ? null : new java.util.Date(cursor.getLong(3)),
            cursor.isNull(4) ? null : cursor.getString(4),
            cursor.isNull(5) ? null : cursor.getString(5));
        return entity;
    }

    /** @inheritdoc */
    @Override

    public final void readEntity(Cursor cursor, Workout entity, int offset)
    {

        // Overwrites the fields of an existing object in place, using the same column order as the
        // constructor form above.
        entity.workoutId = cursor.isNull(0) ? null : cursor.getLong(0);
        
        entity.uuid = uuidConverter.stringToUuid(cursor.getString(1));
 
        entity.startTime = cursor.isNull(2) ? null : new java.util.Date(cursor.getLong(2));
 
        entity.endTime = cursor.isNull(3) ? null : new java.util.Date(cursor.getLong(3));
 
        entity.startTimezoneName = cursor.isNull(4) ? null : cursor.getString(4);
 
        entity.endTimezoneName = cursor.isNull(5) ? null : cursor.getString(5);
    }
 @Override
  protected final Long updateKeyAfterInsert(Workout workout, long rowId) {
    // Keeps the entity's id in step with the row just inserted, so later updates and getKey use
    // it.
    workout.workoutId = rowId;
    return rowId;
  }
  @Override
  public final Long getKey(Workout workout) {
    return workout != null ? workout.workoutId : null;
  }

  @Override
  protected final void attachEntity(Workout workout) {
    // Setting session is what lets getSamples run. Without it, getSamples throws DaoException.
    super.attachEntity(workout);
    workout.session = session;
    workout.dao = session != null ? session.workoutDao : null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
