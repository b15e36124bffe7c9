package a.a.a;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for greenDAO's AbstractDaoMaster (ProGuard name a.a.a.b_2, schema version folded): holds
 * the database and one DaoConfig per registered DAO class, from which sessions are made.
 */
public abstract class b_2 {

    /** db */
    protected final SQLiteDatabase a_4;
    /** daoConfigMap */
    protected final Map<Class<? extends a_2<?, ?>>, a.a.a.b.a_2> c = new HashMap<>();

    public b_2(SQLiteDatabase db) {
        this.a_4 = db;
    }

    /** registerDaoClass */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected void a(Class<? extends a_2> daoClass) {
        c.put((Class<? extends a_2<?, ?>>) (Class) daoClass, new a.a.a.b.a_2(a_4, daoClass));
    }
}
