/*
 * Opens the database with the tables from DaoMaster.OpenHelper. Any schema version change throws a
 * RuntimeException instead of migrating.
 */
package com.jalsaro.footsteps.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class FootstepsOpenHelper extends DaoMaster.OpenHelper {
  public FootstepsOpenHelper(Context context, String name) {
    super(context, name);
  }

  /** Schema upgrades are not supported. */
  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    throw new RuntimeException("FootstepsOpenHelper.onUpgrade not implemented");
  }


}
