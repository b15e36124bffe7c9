/*
 * Maps Sample objects to the SAMPLE table for greenDAO's AbstractDao and adds one query that lists
 * a workout's samples. createTable defines twelve columns and an index on START_TIME. bindValues
 * writes slots 1 to 12, and readKey and both readEntity methods read columns 0 to 11 in the same
 * order. Activity types pass through ActivityTypeConverter and UUIDs through UuidConverter, while
 * booleans are stored as 0 or 1 and dates as epoch milliseconds. queryByWorkoutId builds its query
 * once, caches it in workoutQuery under the DAO's lock, then runs a per-thread copy with the
 * workout id as its parameter.
 */
package com.jalsaro.footsteps.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalsaro.footsteps.greendao.converters.ActivityTypeConverter;
import com.jalsaro.footsteps.greendao.converters.UuidConverter;
import com.jalsaro.footsteps.model.ActivityType;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

public class SampleDao extends AbstractDao<Sample, Long> {

    public static final String TABLENAME = "SAMPLE";
    private final UuidConverter uuidConverter = new UuidConverter();
    private final ActivityTypeConverter activityTypeConverter = new ActivityTypeConverter();

    /**
     * Built on the first queryByWorkoutId call and reused afterwards. The null check and the build
     * happen inside synchronized(this).
     */
    private Query<Sample> workoutQuery;

    /**
     * Kept for attachEntity, which hands it to each attached sample together with the session's
     * sampleDao.
     */
    private DaoSession session;

   /** Properties of entity Sample.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "UUID", false, "UUID");
        /**
         * The column is declared as int. The entity holds an ActivityType, which is stored as that
         * enum's value field.
         */
        public final static Property ActivityType = new Property(2, int.class, "activityType", false, "ACTIVITY_TYPE");
        public final static Property StartTime = new Property(3, java.util.Date.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(4, java.util.Date.class, "endTime", false, "END_TIME");
        public final static Property Exclusive = new Property(5, boolean.class, "exclusive", false, "EXCLUSIVE");
        public final static Property StepCount = new Property(6, int.class, "stepCount", false, "STEP_COUNT");
        public final static Property Duration = new Property(7, double.class, "duration", false, "DURATION");
        public final static Property Distance = new Property(8, double.class, "distance", false, "DISTANCE");
        public final static Property CaloriesBurned = new Property(9, double.class, "caloriesBurned", false, "CALORIES_BURNED");
        public final static Property TimezoneName = new Property(10, String.class, "timezoneName", false, "TIMEZONE_NAME");
        /**
         * WORKOUT_ID is the only nullable data column, and it is the column queryByWorkoutId
         * filters on.
         */
        public final static Property WorkoutId = new Property(11, Long.class, "workoutId", false, "WORKOUT_ID");
    };


    public SampleDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("").append("\"SAMPLE\" (");
        sb.append("\"_id\" INTEGER PRIMARY KEY ,");
        sb.append("\"UUID\" TEXT NOT NULL ,");
        sb.append("\"ACTIVITY_TYPE\" INTEGER NOT NULL ,");
        // START_TIME and END_TIME are NOT NULL epoch milliseconds, so both dates must be set on
        // every sample written.
        sb.append("\"START_TIME\" INTEGER NOT NULL ,");
        sb.append("\"END_TIME\" INTEGER NOT NULL ,");
        sb.append("\"EXCLUSIVE\" INTEGER NOT NULL ,");
        sb.append("\"STEP_COUNT\" INTEGER NOT NULL ,");
        sb.append("\"DURATION\" REAL NOT NULL ,");
        sb.append("\"DISTANCE\" REAL NOT NULL ,");
        sb.append("\"CALORIES_BURNED\" REAL NOT NULL ,");
        sb.append("\"TIMEZONE_NAME\" TEXT NOT NULL ,");
        // WORKOUT_ID stays nullable so that samples with no workout can be stored.
        sb.append("\"WORKOUT_ID\" INTEGER);");
        db.execSQL(sb.toString());
        // Only START_TIME gets an index; none of the other columns is indexed here.
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append("").append("smpl_start_time_idx ON SAMPLE (\"START_TIME\");").toString());
    }
    

    /** @inheritdoc */
    @Override
    public final Sample readEntity(Cursor cursor, int offset) {
        // Builds a new Sample from columns 0 to 11 in the order bindValues writes them. The
        // activity integer goes back through activityTypeConverter, and the two millisecond values
        // become Dates.
        Sample sample = new Sample(
            cursor.isNull(0) ? null : cursor.getLong(0), 
            uuidConverter.stringToUuid(cursor.getString(1)),
        	activityTypeConverter.convertToActivityType(Integer.valueOf(cursor.getInt(2))), 
        	new Date(cursor.getLong(3)),  
            new Date(cursor.getLong(4)),  
            cursor.getShort(5) != 0,
            cursor.getInt(6),  
            cursor.getDouble(7),
            cursor.getDouble(8),
            cursor.getDouble(9),
            cursor.getString(10),
            cursor.isNull(11) ? null : cursor.getLong(11) 
        );
        
        return sample;
    }

    
    
    @Override
	protected final void attachEntity(Sample sample) 
	{
		// The base class runs first. Then the sample receives this DAO's session and the session's
		// sampleDao, and with no session dao is set to null.
		super.attachEntity(sample);
		
	    sample.session = this.session;
		sample.dao = (session != null) ? session.sampleDao : null;
	}
    
    
    
	
	/** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Reads the primary key from column 0 and maps NULL to null.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }    
    
    
    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Sample sample) {
        // Slots 1 and 12 are bound only for non-null values. Clearing first makes a skipped slot
        // NULL instead of leaving data from the previous bind.
        stmt.clearBindings();
 
        Long id = sample.sampleId;
        if (id != null) {
            stmt.bindLong(1, id);
        }
        
        stmt.bindString(2, uuidConverter.uuidToString(sample.uuid));

        ActivityType activityType = sample.activityType;
        // The enum's value field is what gets stored, and ActivityTypeConverter maps it back to an
        // ActivityType on read.
        stmt.bindLong(3, (activityType == null ? null : Integer.valueOf(activityType.value)).intValue());

        // Dates are stored as their getTime milliseconds. For example, an instant 1000 ms after
        // the epoch is stored as 1000.
        stmt.bindLong(4, sample.startTime.getTime());
        stmt.bindLong(5, sample.endTime.getTime());
        // exclusive is stored as 1 or 0, and any nonzero value reads back as true.
        stmt.bindLong(6, sample.exclusive ? 1L : 0L);

        // Slots are filled by position. Both read methods take the same positions back, so a
        // round trip restores each field. Any reordering must change the reads and the binds
        // together.
        stmt.bindLong(7, sample.steps);
        stmt.bindDouble(8, sample.duration);
        stmt.bindDouble(9, sample.distance);
        stmt.bindDouble(10, sample.calories);

        // TIMEZONE_NAME is NOT NULL in the schema, so the entity's zone name needs a value before
        // insert.
        stmt.bindString(11, sample.timeZoneName);

        Long workoutId = sample.workoutId;
        if (workoutId != null) 
        {
            stmt.bindLong(12, workoutId);
        }
        
    }
    
    /** @inheritdoc */
    @Override
    public final Long getKey(Sample sample) 
    {
        // A null sample gives a null key.
        return sample != null ? sample.sampleId : null;
    }

    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, Sample sample, int offset) 
    {
          // Refills an existing Sample in place from the same column positions used by the
          // constructor-based readEntity.
          sample.sampleId = cursor.isNull(0) ? null : cursor.getLong(0);
          sample.uuid = uuidConverter.stringToUuid(cursor.getString(1));
          sample.activityType = activityTypeConverter.convertToActivityType(Integer.valueOf(cursor.getInt(2)));
          sample.startTime = new Date(cursor.getLong(3));
          sample.endTime = new Date(cursor.getLong(4));
          sample.exclusive = cursor.getShort(5) != 0;
          sample.steps = cursor.getInt(6);
          sample.duration = cursor.getDouble(7);
          sample.distance = cursor.getDouble(8);
          sample.calories = cursor.getDouble(9);
          sample.timeZoneName = cursor.getString(10);
          sample.workoutId = cursor.isNull(11) ? null : cursor.getLong(11);
    }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Sample entity, long rowId) 
    {
    	// Stores the rowid SQLite assigned, so an inserted sample knows its key.
    	entity.sampleId = rowId;
        return rowId;
    }

    
    
    
    /**
     * Query for "workout"
     * @param workoutId workoutId
     * @return samples for workout id
     * */
    public final List<Sample> queryByWorkoutId(Long workoutId) 
    {
        // The lock covers only the one-time build, and the cached query is not changed afterwards.
        // forCurrentThread then gives each calling thread its own instance on which to set
        // parameters.
        synchronized (this) 
        {
            if (workoutQuery == null) 
            {
            	QueryBuilder<Sample> builder = QueryBuilder.internalCreate(this);
            
                // eq(null) creates parameter slot 0 for the where clause. The actual workout id is
                // supplied on each call through setParameter.
                builder.where(SampleDao.Properties.WorkoutId.eq(null));
                // Samples come back oldest first by START_TIME. T is the table alias in the SELECT
                // that greenDAO generates.
                builder.orderRaw("T.'START_TIME' ASC");
                
                workoutQuery = builder.build();
            }
        }
        
        Query<Sample> pQuery = workoutQuery.forCurrentThread();
        // Index 0 is the single where parameter. For example, passing workoutId 42 lists the
        // samples whose WORKOUT_ID is 42, ordered by start time.
        pQuery.setParameter(0, workoutId);
        
        return pQuery.list();
    }
	
	
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO that stored samples may be updated.
        return true;
    }
}
