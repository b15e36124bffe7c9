package com.jalsaro.footsteps.greendao;

import a.a.a.b_2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DaoMaster extends b_2 {

  /** Opens the database at schema version 1 and creates all tables on first use. */
  public static abstract class OpenHelper extends SQLiteOpenHelper {

    public OpenHelper(Context context, String name) {
      // Schema version 1. Raising it routes existing databases to onUpgrade, which
      // FootstepsOpenHelper makes throw.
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
    super(db);
    // DaoSession looks up a config for each class registered here, so every DAO it builds needs a
    // matching call.
    a(BioDao.class);
    a(SampleDao.class);
    a(WorkoutDao.class);
    a(CombometerStateDao.class);
  }

  public final DaoSession newSession() {
    return new DaoSession(a_4, a.a.a.a.d.Session, c);
  }

}
