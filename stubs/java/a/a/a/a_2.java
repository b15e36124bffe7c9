package a.a.a;

import a.a.a.a.IdentityScope;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for greenDAO's AbstractDao (ProGuard name a.a.a.a_2): insert, update, delete, load and
 * refresh by key over android.database.sqlite, with the session's identity scope. The subclass maps
 * rows to entities through the abstract hooks; statements list all columns in ordinal order, so
 * cursor index n and bind index n + 1 are the property with ordinal n.
 */
public abstract class a_2<T, K> {

    private final a.a.a.b.a_2 config;
    private final SQLiteDatabase db;
    private final IdentityScope scope;
    private final String selectAll;
    private final String insertSql;
    private final String updateSql;
    private final String deleteSql;

    public a_2(a.a.a.b.a_2 config, c_2 session) {
        this.config = config;
        this.db = config.db;
        this.scope = config.j;
        StringBuilder columns = new StringBuilder();
        StringBuilder qualified = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        StringBuilder assignments = new StringBuilder();
        for (f property : config.properties) {
            String sep = columns.length() == 0 ? "" : ",";
            String column = "\"" + property.e + "\"";
            columns.append(sep).append(column);
            qualified.append(sep).append("T.").append(column);
            marks.append(sep).append('?');
            assignments.append(sep).append(column).append("=?");
        }
        String table = "\"" + config.tableName + "\"";
        String byKey = " WHERE \"" + config.pkProperty.e + "\"=?";
        selectAll = "SELECT " + qualified + " FROM " + table + " T";
        insertSql = "INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")";
        updateSql = "UPDATE " + table + " SET " + assignments + byKey;
        deleteSql = "DELETE FROM " + table + byKey;
    }

    /** readKey of the current row. */
    protected abstract K a(Cursor cursor);

    /** readEntity: a new entity from the current row. */
    protected abstract T b(Cursor cursor);

    /** readEntity into an existing entity. */
    protected abstract void a(Cursor cursor, T entity);

    /** bindValues, one parameter per column. */
    protected abstract void a(SQLiteStatement statement, T entity);

    /** updateKeyAfterInsert: stores the new row id in the entity and returns its key. */
    protected abstract K a(T entity, long rowId);

    /** getKey; null when the entity has none. */
    protected abstract K a(T entity);

    /** attachEntity: called for every entity this DAO loads, inserts or updates. */
    protected void b(T entity) {
    }

    /** load: the entity with this key, or null when there is none. */
    public T c(K key) {
        if (key == null) {
            return null;
        }
        if (scope != null) {
            @SuppressWarnings("unchecked")
            T held = (T) scope.get(key);
            if (held != null) {
                return held;
            }
        }
        Cursor cursor = queryByKey(key);
        try {
            return cursor.moveToFirst() ? readRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /** insert: returns the new row id, which is also stored in the entity as its key. */
    public long d(T entity) {
        SQLiteStatement statement = db.compileStatement(insertSql);
        long rowId;
        try {
            a(statement, entity);
            rowId = statement.executeInsert();
        } finally {
            statement.close();
        }
        if (rowId == -1) {
            throw new d("Insert into " + config.tableName + " failed");
        }
        attach(a(entity, rowId), entity);
        return rowId;
    }

    /** update: writes every column of the row with the entity's key. */
    public void g(T entity) {
        K key = keyOf(entity);
        SQLiteStatement statement = db.compileStatement(updateSql);
        try {
            a(statement, entity);
            bindKey(statement, config.properties.length + 1, key);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
        attach(key, entity);
    }

    /** delete: removes the row with the entity's key. */
    public void e(T entity) {
        K key = keyOf(entity);
        SQLiteStatement statement = db.compileStatement(deleteSql);
        try {
            bindKey(statement, 1, key);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
        if (scope != null) {
            scope.remove(key);
        }
    }

    /** Reads the entity's row into it again. */
    public void refresh(T entity) {
        K key = keyOf(entity);
        Cursor cursor = queryByKey(key);
        try {
            if (!cursor.moveToFirst()) {
                throw new d("Entity does not exist in the database anymore: " + entity.getClass().getName()
                        + " with key " + key);
            }
            a(cursor, entity);
        } finally {
            cursor.close();
        }
        attach(key, entity);
    }

    /** The table this DAO works on. */
    public a.a.a.b.a_2 daoConfig() {
        return config;
    }

    /** "SELECT T."col",... FROM "TABLE" T", to which the query builder adds its clauses. */
    public String selectAllSql() {
        return selectAll;
    }

    /** All rows of the cursor as entities, through the identity scope. */
    public List<T> readAll(Cursor cursor) {
        List<T> list = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            list.add(readRow(cursor));
        }
        return list;
    }

    /** The entity of the current row: the one already held for its key, or a new one. */
    private T readRow(Cursor cursor) {
        K key = a(cursor);
        if (scope != null && key != null) {
            @SuppressWarnings("unchecked")
            T held = (T) scope.get(key);
            if (held != null) {
                return held;
            }
            T entity = b(cursor);
            @SuppressWarnings("unchecked")
            T kept = (T) scope.putIfAbsent(key, entity);
            if (kept == entity) {
                b(entity);
            }
            return kept;
        }
        T entity = b(cursor);
        b(entity);
        return entity;
    }

    private void attach(K key, T entity) {
        if (scope != null && key != null) {
            scope.put(key, entity);
        }
        b(entity);
    }

    private K keyOf(T entity) {
        K key = a(entity);
        if (key == null) {
            throw new d("Entity has no key: " + entity);
        }
        return key;
    }

    private Cursor queryByKey(K key) {
        return db.rawQuery(selectAll + " WHERE T.\"" + config.pkProperty.e + "\"=?",
                new String[] {key.toString()});
    }

    private static void bindKey(SQLiteStatement statement, int index, Object key) {
        if (key instanceof Number) {
            statement.bindLong(index, ((Number) key).longValue());
        } else {
            statement.bindString(index, key.toString());
        }
    }
}
