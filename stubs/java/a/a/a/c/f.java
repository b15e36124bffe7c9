package a.a.a.c;

import a.a.a.a_2;
import a.a.a.d;

import android.database.Cursor;
import android.util.Log;

import java.util.Date;
import java.util.List;

/**
 * Stand-in for greenDAO's Query (ProGuard name a.a.a.c.f): a built select that can be run again with
 * new parameter values. An instance belongs to the thread that made it; b() gives the calling thread
 * its own instance.
 */
public final class f<T> {

    private final a_2<T, ?> dao;
    private final String sql;
    /** The values the query was built with; copies for other threads start from these. */
    private final Object[] initialValues;
    private final Object[] values;
    private final Thread owner = Thread.currentThread();

    f(a_2<T, ?> dao, String sql, Object[] initialValues) {
        this.dao = dao;
        this.sql = sql;
        this.initialValues = initialValues;
        this.values = initialValues.clone();
    }

    /** forCurrentThread: this query on its own thread, otherwise a copy with the built values. */
    public f<T> b() {
        return Thread.currentThread() == owner ? this : new f<>(dao, sql, initialValues);
    }

    /** setParameter: the value of the index-th where parameter, counting from 0. */
    public void a(int index, Object value) {
        if (Thread.currentThread() != owner) {
            throw new d("Query used outside its own thread; call b() first");
        }
        if (index < 0 || index >= values.length) {
            throw new d("No query parameter " + index + " (the query has " + values.length + ")");
        }
        values[index] = value;
    }

    /** list */
    public List<T> c() {
        if (Thread.currentThread() != owner) {
            throw new d("Query used outside its own thread; call b() first");
        }
        Cursor cursor = dao.daoConfig().db.rawQuery(sql, args(values));
        try {
            return dao.readAll(cursor);
        } finally {
            cursor.close();
        }
    }

    /** The values as SQL parameters: dates as epoch milliseconds, booleans as 1 or 0. */
    static String[] args(Object[] values) {
        String[] args = new String[values.length];
        for (int n = 0; n < values.length; n++) {
            Object value = values[n];
            if (value instanceof Date) {
                value = ((Date) value).getTime();
            } else if (value instanceof Boolean) {
                value = (Boolean) value ? 1 : 0;
            }
            args[n] = value == null ? null : value.toString();
        }
        if (g.b) {
            Log.d("greenDAO", "Values: " + java.util.Arrays.toString(args));
        }
        return args;
    }
}
