/*
 * Holds one DAO per entity for one session over a shared database. Each DAO's config is cloned
 * from the DaoMaster map, and its identity scope is set up per session. The DAOs are then
 * registered by entity class. Entities attached through these DAOs reach each other's DAOs through
 * this session, as Workout.getSamples does with sampleDao.
 */
package com.jalsaro.footsteps.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public final class DaoSession extends AbstractDaoSession {

    private final DaoConfig bioDaoConfig;
    private final DaoConfig sampleDaoConfig;
    private final DaoConfig workoutDaoConfig;
    private final DaoConfig combometerStateDaoConfig;

    public final BioDao bioDao;

    public final SampleDao sampleDao;

    public final WorkoutDao workoutDao;

    public final CombometerStateDao combometerStateDao;

  public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
          DaoConfig>daoConfigs) {
    super(db);

    // Cloning keeps this session's identity scope apart from other sessions built from the same
    // config map.
    this.bioDaoConfig = daoConfigs.get(BioDao.class).clone();
    this.bioDaoConfig.initIdentityScope(type);

    this.sampleDaoConfig = daoConfigs.get(SampleDao.class).clone();
    this.sampleDaoConfig.initIdentityScope(type);

    this.workoutDaoConfig = daoConfigs.get(WorkoutDao.class).clone();
    this.workoutDaoConfig.initIdentityScope(type);

    this.combometerStateDaoConfig = daoConfigs.get(CombometerStateDao.class).clone();
    this.combometerStateDaoConfig.initIdentityScope(type);

    // The DAOs are built only after their configs hold an identity scope, so each DAO gets a ready
    // config.
    bioDao = new BioDao(this.bioDaoConfig, this);
    sampleDao = new SampleDao(this.sampleDaoConfig, this);
    workoutDao = new WorkoutDao(this.workoutDaoConfig, this);
    combometerStateDao = new CombometerStateDao(this.combometerStateDaoConfig, this);
    this.registerDao(Bio.class, bioDao);
    this.registerDao(Sample.class, sampleDao);
    this.registerDao(Workout.class, workoutDao);
    this.registerDao(CombometerState.class, combometerStateDao);

  }

  /** Clears the identity scopes of all DAOs. */
  public final void clearIdentityScopes() {
    // Entities already cached by any of the four DAOs are dropped, so later loads build new
    // objects.
    this.bioDaoConfig.getIdentityScope().clear();
    this.sampleDaoConfig.getIdentityScope().clear();
    this.workoutDaoConfig.getIdentityScope().clear();
    this.combometerStateDaoConfig.getIdentityScope().clear();
  }

}
