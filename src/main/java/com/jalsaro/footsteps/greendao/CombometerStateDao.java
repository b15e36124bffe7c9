/*
 * Maps CombometerState objects to the COMBOMETER_STATE table for greenDAO's AbstractDao.
 * createTable defines six columns and an index on CREATE_TIME. bindValues writes fields into
 * statement slots 1 to 6, and readKey and both readEntity methods read cursor columns 0 to 5 in
 * that same order. The workout state is stored as an integer: it is shifted down by one on the way
 * in and passed through ActivityTypeCodeConverter on the way out. attachEntity gives each entity
 * the base class attaches this session and its combometerStateDao.
 */
package com.jalsaro.footsteps.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalsaro.footsteps.greendao.converters.ActivityTypeCodeConverter;
import com.jalsaro.footsteps.greendao.converters.UuidConverter;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO to work with the combometer state instances.
*/
public class CombometerStateDao extends AbstractDao<CombometerState, Long> 
{
    public static final String TABLENAME = "COMBOMETER_STATE";
    private final UuidConverter uuidConverter = new UuidConverter();
    /**
     * Turns the stored WORKOUT_STATE integer back into the entity's workout state whenever a row
     * is read.
     */
    private final ActivityTypeCodeConverter workoutStateConverter = new ActivityTypeCodeConverter();

    /**
     * Kept so that entities passed to attachEntity can be linked back to this session.
     */
    private DaoSession session;


    public CombometerStateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // The session is saved for attachEntity, which hands it to every attached entity.
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("").append("\"COMBOMETER_STATE\" (");
        sb.append("\"_id\" INTEGER PRIMARY KEY ,");
        sb.append("\"UUID\" TEXT NOT NULL ,");
        // Every column except _id and WORKOUT_ID is NOT NULL. bindValues must therefore bind the
        // UUID, the count, the create time and the state for every row.
        sb.append("\"AUTOSAVED_WORKOUT_COUNT\" INTEGER NOT NULL ,");
        sb.append("\"CREATE_TIME\" INTEGER NOT NULL ,");
        sb.append("\"WORKOUT_STATE\" INTEGER NOT NULL ,");
        // WORKOUT_ID is nullable, so a state with no linked workout stores NULL here.
        sb.append("\"WORKOUT_ID\" INTEGER);"); // 5: workoutId
        db.execSQL(sb.toString());
        // CREATE_TIME is indexed and holds epoch milliseconds taken from the entity's timestamp
        // field.
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append("").append("cs_create_time_idx ON COMBOMETER_STATE (\"CREATE_TIME\");").toString());
    }

    
    
   /** Properties of entity CombometerState.<br/>
    * Can be used for QueryBuilder and for referencing column names.
    */
   public static class Properties {
       public final static Property Id = new Property(0, Long.class, "id", true, "_id");
       public final static Property Uuid = new Property(1, String.class, "UUID", false, "UUID");
       public final static Property AutosavedWorkoutCount = new Property(2, int.class, "autosavedWorkoutCount", false, "AUTOSAVED_WORKOUT_COUNT");
       /**
        * Property names do not always match the entity's fields. For example, CreateTime maps
        * CREATE_TIME, which readEntity loads into timestamp.
        */
       public final static Property CreateTime = new Property(3, Date.class, "createTime", false, "CREATE_TIME");
       public final static Property WorkoutState = new Property(4, int.class, "workoutState", false, "WORKOUT_STATE");
       public final static Property WorkoutId = new Property(5, Long.class, "workoutId", false, "WORKOUT_ID");
   };
    
    
    /** @inheritdoc */
   @Override
   protected final void attachEntity(CombometerState combometerState) {
       super.attachEntity(combometerState);
       // Each entity gets the session and the session's combometerStateDao. With no session, dao
       // is set to null.
       combometerState.session = session;
       combometerState.dao = session != null ? session.combometerStateDao : null;
   }

    
    
    /** @inheritdoc */
   @Override
   public final Long readKey(Cursor cursor, int offset) 
   {
       // The key comes from column 0, and a NULL id yields null.
       return cursor.isNull(0) ? null : cursor.getLong(0);
   }

   /** @inheritdoc */
   @Override
   public final Long getKey(CombometerState combometerState) 
   {
       return combometerState != null ? combometerState.combometerStateId : null;
   }

   /** @inheritdoc */
   @Override
   public final void readEntity(Cursor cursor, CombometerState combometerState, int offset) 
   {
       combometerState.combometerStateId = cursor.isNull(0) ? null : cursor.getLong(0);
       combometerState.uuid = uuidConverter.stringToUuid(cursor.getString(1));
       combometerState.autosavedWorkoutCount = cursor.getInt(2);
       // CREATE_TIME is NOT NULL, so the timestamp is always built from a stored long, unlike the
       // nullable id and workoutId.
       combometerState.timestamp = new Date(cursor.getLong(3));
       // The stored integer is passed through ActivityTypeCodeConverter before it is assigned to
       // workoutState.
       combometerState.workoutState = workoutStateConverter.toWorkoutState(cursor.getInt(4));
       combometerState.workoutId = cursor.isNull(5) ? null : cursor.getLong(5); //5: workoutId
   }

    /** @inheritdoc */
   @Override
   protected final Long updateKeyAfterInsert(CombometerState entity, long rowId) 
   {
	   // Copies the SQLite rowid into the entity so later updates find the same row.
	   entity.combometerStateId = rowId;
       return rowId;
   }

    /** @inheritdoc */
   @Override
   protected final void bindValues(SQLiteStatement stmt, CombometerState combometerState) 
   {
       // Slots 1 and 6 are bound only when their values are non-null. Clearing first stops them
       // from keeping values from an earlier row bound to this statement.
       stmt.clearBindings();
        
       Long combometerStateId = combometerState.combometerStateId;
       if (combometerStateId != null) {
           stmt.bindLong(1, combometerStateId);
       }
       stmt.bindString(2, uuidConverter.uuidToString(combometerState.uuid));
       stmt.bindLong(3, combometerState.autosavedWorkoutCount);
       // timestamp must be set before any insert or update, because getTime is called on it
       // directly.
       stmt.bindLong(4, combometerState.timestamp.getTime());
 
       // 0 stands for no state; other states are stored one lower
       int workoutState = combometerState.workoutState;
       // Example: a state of 3 is stored as 2.
       stmt.bindLong(5, (workoutState == 0 ? null : Integer.valueOf(workoutState - 1)).intValue());
       
       // A null workoutId leaves slot 6 as NULL after clearBindings.
       Long workoutId = combometerState.workoutId;
       if (workoutId != null) 
       {
           stmt.bindLong(6, workoutId);
       }
   }
    
    
    
    /** @inheritdoc */
    @Override
    public final CombometerState readEntity(Cursor cursor, int offset) 
    {
    	// Creates a fresh entity with the same column mapping as the in-place readEntity, boxing
    	// the state integer before it is converted.
    	CombometerState entity = new CombometerState
        (
        	cursor.isNull(0) ? null : cursor.getLong(0),
        	uuidConverter.stringToUuid(cursor.getString(1)),
        	cursor.getInt(2),
        	new Date(cursor.getLong(3)),
        	workoutStateConverter.toWorkoutState(Integer.valueOf(cursor.getInt(4))),
        	cursor.isNull(5) ? null : cursor.getLong(5)
        );
        
        return entity;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO that rows of this table may be updated.
        return true;
    }
}
