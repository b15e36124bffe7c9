package a.a.a;

import a.a.a.c.i;

/**
 * Stand-in for greenDAO's Property (ProGuard name a.a.a.f): one column of an entity table, and the
 * where conditions on it that the query builder takes.
 */
public class f {

    /** Column position in the table, as the DAOs read and bind it. */
    public final int a;
    public final Class<?> b;
    /** Entity field name. */
    public final String c;
    /** Whether this is the primary key. */
    public final boolean d;
    /** Column name. */
    public final String e;

    public f(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.a = ordinal;
        this.b = type;
        this.c = name;
        this.d = primaryKey;
        this.e = columnName;
    }

    /** eq */
    public i a(Object value) {
        return new i(this, "=?", value);
    }

    /** isNull */
    public i a() {
        return new i(this, " IS NULL");
    }

    /** gt */
    public i b(Object value) {
        return new i(this, ">?", value);
    }

    /** isNotNull */
    public i b() {
        return new i(this, " IS NOT NULL");
    }

    /** lt */
    public i c(Object value) {
        return new i(this, "<?", value);
    }

    /** ge */
    public i d(Object value) {
        return new i(this, ">=?", value);
    }

    /** le */
    public i e(Object value) {
        return new i(this, "<=?", value);
    }
}
