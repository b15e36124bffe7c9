package com.jalsaro.footsteps.greendao;

import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public final class DaoSession extends c_2 {

    private final a.a.a.b.a_2 bioDaoConfig;
    private final a.a.a.b.a_2 sampleDaoConfig;
    private final a.a.a.b.a_2 workoutDaoConfig;
    private final a.a.a.b.a_2 combometerStateDaoConfig;

    public final BioDao bioDao;

    public final SampleDao sampleDao;

    public final WorkoutDao workoutDao;

    public final CombometerStateDao combometerStateDao;

  public DaoSession(SQLiteDatabase db, a.a.a.a.d type, Map<Class<? extends a.a.a.a_2<?, ?>>,
          a.a.a.b.a_2>daoConfigs) {
    super(db);

    // A DAO class missing from daoConfigs makes get return null and this line throw
    // NullPointerException.
    this.bioDaoConfig = daoConfigs.get(BioDao.class).a();
    this.bioDaoConfig.a(type);

    this.sampleDaoConfig = daoConfigs.get(SampleDao.class).a();
    this.sampleDaoConfig.a(type);

    this.workoutDaoConfig = daoConfigs.get(WorkoutDao.class).a();
    this.workoutDaoConfig.a(type);

    this.combometerStateDaoConfig = daoConfigs.get(CombometerStateDao.class).a();
    this.combometerStateDaoConfig.a(type);

    // DAOs are built only after all configs exist. Each DAO keeps this session and attaches it to
    // the entities it loads.
    bioDao = new BioDao(this.bioDaoConfig, this);    sampleDao = new SampleDao(this.sampleDaoConfig, this);    workoutDao = new WorkoutDao(this.workoutDaoConfig, this);    combometerStateDao = new CombometerStateDao(this.combometerStateDaoConfig, this);
    // Links each entity class to its DAO in the session.
    this.a(Bio.class, bioDao);
    this.a(Sample.class, sampleDao);
    this.a(Workout.class, workoutDao);
    this.a(CombometerState.class, combometerStateDao);

  }

  /** Clears the identity scopes of all DAOs. */
  public final void clearIdentityScopes() {
    // Covers every config, so a DAO added to the session must also be added here.
    this.bioDaoConfig.j.a();
    this.sampleDaoConfig.j.a();
    this.workoutDaoConfig.j.a();
    this.combometerStateDaoConfig.j.a();
  }

}
