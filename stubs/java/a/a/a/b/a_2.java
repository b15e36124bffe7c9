package a.a.a.b;

import a.a.a.a.IdentityScope;
import a.a.a.d;
import a.a.a.f;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for greenDAO's DaoConfig (ProGuard name a.a.a.b.a_2): the table a DAO class works on,
 * read by reflection from its static TABLENAME and the Property constants of its nested Properties
 * class, plus the identity scope of one session.
 */
public final class a_2 implements Cloneable {

    public final SQLiteDatabase db;
    public final String tableName;
    /** All properties, in column order (by ordinal). */
    public final f[] properties;
    public final f pkProperty;
    /** identityScope; null when the scope type is None. */
    public IdentityScope j;

    public a_2(SQLiteDatabase db, Class<?> daoClass) {
        this.db = db;
        try {
            tableName = (String) daoClass.getField("TABLENAME").get(null);
            Class<?> propertiesClass = Class.forName(daoClass.getName() + "$Properties", true,
                    daoClass.getClassLoader());
            List<f> found = new ArrayList<>();
            for (Field field : propertiesClass.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == f.class) {
                    found.add((f) field.get(null));
                }
            }
            found.sort(Comparator.comparingInt(p -> p.a));
            properties = found.toArray(new f[0]);
        } catch (ReflectiveOperationException e) {
            throw new d("Cannot read the table of " + daoClass.getName() + ": " + e);
        }
        f pk = null;
        for (f property : properties) {
            if (property.d) {
                pk = property;
            }
        }
        if (pk == null) {
            throw new d(daoClass.getName() + " has no primary key property");
        }
        pkProperty = pk;
    }

    /** clone: the same table, with no identity scope yet. */
    public a_2 a() {
        try {
            a_2 copy = (a_2) super.clone();
            copy.j = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** initIdentityScope */
    public void a(a.a.a.a.d type) {
        j = type == a.a.a.a.d.Session ? new IdentityScope() : null;
    }
}
