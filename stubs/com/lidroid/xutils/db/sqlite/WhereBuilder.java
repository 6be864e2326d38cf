// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder: a WHERE clause of
// "column op ?" terms joined by AND, its values kept apart as SQL parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String column, String op, Object value) {
        return new WhereBuilder().and(column, op, value);
    }

    public WhereBuilder and(String column, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(column).append('"');
        if (value == null && ("=".equals(op) || "!=".equals(op) || "<>".equals(op))) {
            sql.append("=".equals(op) ? " IS NULL" : " IS NOT NULL");
        } else {
            sql.append(' ').append(op).append(" ?");
            args.add(toArg(value));
        }
        return this;
    }

    /** The clause, with one "?" per value of getArgs(). */
    public String getSql() {
        return sql.toString();
    }

    public List<String> getArgs() {
        return args;
    }

    /** A value as SQLite stores it: booleans as 1/0, dates as epoch milliseconds. */
    static String toArg(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return String.valueOf(value);
    }
}
