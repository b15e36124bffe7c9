package a.a.a.c;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for greenDAO's WhereCondition (ProGuard name a.a.a.c.i): an SQL fragment on the query's
 * table alias T, with its values, which go in as SQL parameters.
 */
public final class i {

    final String sql;
    final List<Object> values;

    /** A condition without a value, such as " IS NULL". */
    public i(a.a.a.f property, String operator) {
        this(column(property) + operator, Collections.emptyList());
    }

    /** A condition with one parameter, such as "=?". */
    public i(a.a.a.f property, String operator, Object value) {
        this(column(property) + operator, Collections.singletonList(value));
    }

    private i(String sql, List<Object> values) {
        this.sql = sql;
        this.values = values;
    }

    /** Both conditions joined with OR. */
    static i or(i first, i second) {
        List<Object> values = new ArrayList<>(first.values);
        values.addAll(second.values);
        return new i("(" + first.sql + " OR " + second.sql + ")", values);
    }

    static String column(a.a.a.f property) {
        return "T.\"" + property.e + "\"";
    }
}
