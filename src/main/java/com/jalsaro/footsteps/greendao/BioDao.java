/*
 * Maps Bio objects to and from the SQLite table BIO for greenDAO's AbstractDao, which calls these
 * hooks when it loads, inserts and updates entities. createTable builds the schema and one index
 * on each time column. bindValues writes fields into statement slots 1 to 7, and readKey and both
 * readEntity methods read cursor columns 0 to 6 in the same order as the Properties ordinals.
 * UUIDs are stored as text through UuidConverter and dates as epoch milliseconds, with null dates
 * left as SQL NULL.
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

/** 
 * DAO to work with the user body instances.
*/
public class BioDao extends AbstractDao<Bio, Long> {

    public static final String TABLENAME = "BIO";
    /**
     * A single converter instance is shared by every read and write of the UUID column in this
     * DAO.
     */
    private final UuidConverter uuidConverter = new UuidConverter();

    /**
     * Properties of entity Bio.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal is the cursor column that readEntity reads, so the ordinals must
         * stay in step with the column order in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "UUID", false, "UUID");
        public final static Property FromTime = new Property(2, java.util.Date.class, "fromTime", false, "FROM_TIME");
        public final static Property ToTime = new Property(3, java.util.Date.class, "toTime", false, "TO_TIME");
        public final static Property WalkStepLength = new Property(4, double.class, "walkStepLength", false, "WALK_STEP_LENGTH");
        public final static Property RunStepLength = new Property(5, double.class, "runStepLength", false, "RUN_STEP_LENGTH");
        public final static Property Weight = new Property(6, double.class, "weight", false, "WEIGHT");
    };


    public BioDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("").append("\"BIO\" (");
        // INTEGER PRIMARY KEY makes _id the SQLite rowid, so a row inserted with no bound id gets
        // a generated one, which updateKeyAfterInsert copies back.
        sb.append("\"_id\" INTEGER PRIMARY KEY ,");
        sb.append("\"UUID\" TEXT NOT NULL ,");
        // FROM_TIME and TO_TIME are the only nullable data columns, and they hold epoch
        // milliseconds.
        sb.append("\"FROM_TIME\" INTEGER,");
        sb.append("\"TO_TIME\" INTEGER,");
        sb.append("\"WALK_STEP_LENGTH\" REAL NOT NULL ,");
        sb.append("\"RUN_STEP_LENGTH\" REAL NOT NULL ,");
        sb.append("\"WEIGHT\" REAL NOT NULL );");
        db.execSQL(sb.toString());
        // Each time column gets its own index, created right after the table in the same call.
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append("").append("bio_from_time_idx ON BIO (\"FROM_TIME\");").toString());
        db.execSQL(new StringBuilder().append("CREATE INDEX ").append("").append("bio_to_time_idx ON BIO (\"TO_TIME\");").toString());
    }

    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key is taken from column 0, and a NULL id becomes null.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    @Override
    public final Long getKey(Bio bio) {
        return bio != null ? bio.bioId : null;
    }

    @Override
    public final void readEntity(Cursor cursor, Bio bio, int offset) {
        // Refills an existing Bio in place. A NULL date column becomes a null Date, while a stored
        // 0 becomes the epoch instant.
        bio.bioId = cursor.isNull(0) ? null : cursor.getLong(0);
        bio.uuid = uuidConverter.stringToUuid(cursor.getString(1));
        bio.fromTime = cursor.isNull(2) ? null : new java.util.Date(cursor.getLong(2));
        bio.toTime = cursor.isNull(3) ? null : new java.util.Date(cursor.getLong(3));
        bio.walkStepLength = cursor.getDouble(4);
        bio.runStepLength = cursor.getDouble(5);
        bio.weight = cursor.getDouble(6);
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Bio entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity, so later updates and deletes can
        // find the row by key.
        entity.bioId = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Bio bio) {
        // clearBindings resets every slot to NULL first. Skipping bindLong for a null id or date
        // therefore leaves that slot NULL rather than a value from the previous row.
        stmt.clearBindings();
 
        final Long bioId = bio.bioId;
        if (bioId != null) {
            stmt.bindLong(1, bioId);
        }
        stmt.bindString(2, uuidConverter.uuidToString(bio.uuid));
 
        final Date fromTime = bio.fromTime;
        if (fromTime != null) {
            stmt.bindLong(3, fromTime.getTime());
        }
 
        final Date toTime = bio.toTime;
        if (toTime != null) {
            stmt.bindLong(4, toTime.getTime());
        }
        stmt.bindDouble(5, bio.walkStepLength);
        stmt.bindDouble(6, bio.runStepLength);
        stmt.bindDouble(7, bio.weight);
    }

    /** @inheritdoc */
    @Override
    public final Bio readEntity(Cursor cursor, int offset) {
        // Builds a new Bio through its constructor, using the same column positions as the
        // in-place readEntity.
        Bio entity = new Bio(
        	cursor.isNull(0) ? null : cursor.getLong(0),
        	uuidConverter.stringToUuid(cursor.getString(1)),
        	cursor.isNull(2) ? null : new java.util.Date(cursor.getLong(2)),
        	cursor.isNull(3) ? null : new java.util.Date(cursor.getLong(3)),
        	cursor.getDouble(4),
        	cursor.getDouble(5),
        	cursor.getDouble(6)
        );
        
        return entity;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells greenDAO that existing BIO rows may be updated.
        return true;
    }
}
