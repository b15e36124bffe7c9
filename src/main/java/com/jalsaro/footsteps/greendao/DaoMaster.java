/*
 * Defines the database schema at version 1 and the entry point for sessions. OpenHelper creates
 * the Bio, Sample, Workout and CombometerState tables on first open. The DaoMaster constructor
 * registers each DAO class, and newSession hands the same database and config map to a new
 * DaoSession.
 */
package com.jalsaro.footsteps.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public final class DaoMaster extends AbstractDaoMaster {

  /** Opens the database at schema version 1 and creates all tables on first use. */
  public static abstract class OpenHelper extends SQLiteOpenHelper {

    public OpenHelper(Context context, String name) {
      super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      BioDao.createTable(db);
      SampleDao.createTable(db);
      WorkoutDao.createTable(db);
      CombometerStateDao.createTable(db);
    }
  }

  /** Registers the DAO classes of all entities. */
  public DaoMaster(SQLiteDatabase db) {
    // Version 1 must agree with the version passed in OpenHelper.
    super(db, 1);
    registerDaoClass(BioDao.class);
    registerDaoClass(SampleDao.class);
    registerDaoClass(WorkoutDao.class);
    registerDaoClass(CombometerStateDao.class);
  }

  public final DaoSession newSession() {
    // With the Session identity scope, loading the same row twice in one session returns the same
    // object.
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  public final DaoSession newSession(IdentityScopeType type) {
    return new DaoSession(db, type, daoConfigMap);
  }

}
