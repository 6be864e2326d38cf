// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector: which rows of an entity's table
// DbUtils.findFirst/findAll read (conditions and order).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private final List<WhereBuilder> conditions = new ArrayList<WhereBuilder>();
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        conditions.add(where);
        return this;
    }

    public Selector where(String column, String op, Object value) {
        return where(WhereBuilder.b(column, op, value));
    }

    public Selector and(WhereBuilder where) {
        return where(where);
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = '"' + column + '"' + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE clause without the keyword, or null when there is no condition. */
    public String getWhereSql() {
        if (conditions.isEmpty()) {
            return null;
        }
        StringBuilder sql = new StringBuilder();
        for (WhereBuilder w : conditions) {
            sql.append(sql.length() == 0 ? "(" : " AND (").append(w.getSql()).append(')');
        }
        return sql.toString();
    }

    public String[] getWhereArgs() {
        List<String> args = new ArrayList<String>();
        for (WhereBuilder w : conditions) {
            args.addAll(w.getArgs());
        }
        return args.toArray(new String[0]);
    }

    /** The ORDER BY clause without the keywords, or null. */
    public String getOrderBy() {
        return orderBy;
    }
}
