package a.a.a.c;

import a.a.a.a_2;

import android.database.DatabaseUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for greenDAO's QueryBuilder (ProGuard name a.a.a.c.g): where conditions joined with AND,
 * order, limit and offset over a DAO's table (alias T); builds a Query or counts rows.
 */
public final class g<T> {

    /** LOG_SQL */
    public static boolean a_4;
    /** LOG_VALUES */
    public static boolean b;

    /** orderBuilder; a() makes it ready for the next term. */
    public StringBuilder c;

    private final a_2<T, ?> dao;
    private final List<i> conditions = new ArrayList<>();
    private Integer limit;
    private Integer offset;

    private g(a_2<T, ?> dao) {
        this.dao = dao;
    }

    /** internalCreate */
    public static <E> g<E> a(a_2<E, ?> dao) {
        return new g<>(dao);
    }

    /** where: all the conditions must hold. */
    public g<T> a(i condition, i[] more) {
        conditions.add(condition);
        for (i each : more) {
            conditions.add(each);
        }
        return this;
    }

    /** whereOr: one of the two conditions must hold. */
    public g<T> a(i first, i second) {
        conditions.add(i.or(first, second));
        return this;
    }

    /** limit */
    public g<T> a(int rows) {
        limit = rows;
        return this;
    }

    /** offset */
    public g<T> b(int rows) {
        offset = rows;
        return this;
    }

    /** orderDesc */
    public g<T> a(a.a.a.f... properties) {
        return a(" DESC", properties);
    }

    /** orderAscOrDesc: each property with the given " ASC" or " DESC". */
    public g<T> a(String direction, a.a.a.f... properties) {
        for (a.a.a.f property : properties) {
            a();
            c.append(i.column(property)).append(direction);
        }
        return this;
    }

    /** checkOrderBuilder: creates the order builder, or ends its last term with a comma. */
    public void a() {
        if (c == null) {
            c = new StringBuilder();
        } else if (c.length() > 0) {
            c.append(',');
        }
    }

    /** build */
    public f<T> b() {
        StringBuilder sql = new StringBuilder(dao.selectAllSql());
        List<Object> values = appendWhere(sql);
        if (c != null && c.length() > 0) {
            sql.append(" ORDER BY ").append(c);
        }
        if (limit != null || offset != null) {
            sql.append(" LIMIT ").append(limit != null ? limit : -1);
        }
        if (offset != null) {
            sql.append(" OFFSET ").append(offset);
        }
        log(sql);
        return new f<>(dao, sql.toString(), values.toArray());
    }

    /** count: the number of rows the conditions match. */
    public long c() {
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM \"")
                .append(dao.daoConfig().tableName).append("\" T");
        List<Object> values = appendWhere(sql);
        log(sql);
        return DatabaseUtils.longForQuery(dao.daoConfig().db, sql.toString(), f.args(values.toArray()));
    }

    private List<Object> appendWhere(StringBuilder sql) {
        List<Object> values = new ArrayList<>();
        for (int n = 0; n < conditions.size(); n++) {
            sql.append(n == 0 ? " WHERE " : " AND ").append(conditions.get(n).sql);
            values.addAll(conditions.get(n).values);
        }
        return values;
    }

    private static void log(StringBuilder sql) {
        if (a_4) {
            Log.d("greenDAO", "Built SQL: " + sql);
        }
    }
}
