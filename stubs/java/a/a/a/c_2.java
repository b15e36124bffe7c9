package a.a.a;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for greenDAO's AbstractDaoSession (ProGuard name a.a.a.c_2): the database and the DAO of
 * each entity class, for refreshing an entity without naming its DAO.
 */
public class c_2 {

    /** db */
    public final SQLiteDatabase e;
    private final Map<Class<?>, a_2<?, ?>> daos = new HashMap<>();

    public c_2(SQLiteDatabase db) {
        this.e = db;
    }

    /** registerDao */
    protected void a(Class<?> entityClass, a_2<?, ?> dao) {
        daos.put(entityClass, dao);
    }

    /** refresh: reads the entity's row into it again. */
    @SuppressWarnings("unchecked")
    public void a(Object entity) {
        a_2<Object, ?> dao = (a_2<Object, ?>) daos.get(entity.getClass());
        if (dao == null) {
            throw new d("No DAO registered for " + entity.getClass().getName());
        }
        dao.refresh(entity);
    }
}
