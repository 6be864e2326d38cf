// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils: a small reflection mapping of plain objects
// onto one SQLite database of the app. Each class gets a table named after the class ('.' -> '_'),
// created on first use, with a column per non-static, non-transient field of a simple type
// (numbers, boolean, String, Date; superclass fields too; other types are not stored). The first
// field named "id" or "_id" (the class's own before its superclasses') is the primary key: an
// int/long one is assigned by SQLite (AUTOINCREMENT) and never written on insert or update.
// Every value reaches SQLite as a parameter.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {
    private static final String DB_NAME = "xutils.db";
    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, Table> TABLES = new HashMap<Class<?>, Table>();

    private final SQLiteDatabase db;
    private final Set<String> createdTables = new HashSet<String>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** The app's one database; every caller shares it. */
    public static synchronized DbUtils create(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String path = app.getDatabasePath(DB_NAME).getPath();
        DbUtils utils = INSTANCES.get(path);
        if (utils == null || !utils.db.isOpen()) {
            utils = new DbUtils(app.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
            INSTANCES.put(path, utils);
        }
        return utils;
    }

    public synchronized void save(Object entity) throws DbException {
        Table table = ensureTable(entity.getClass());
        try {
            db.insertOrThrow(table.name, null, table.values(entity, !table.autoId));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Writes every column of entity except an auto id into the rows matching where. */
    public synchronized void update(Object entity, WhereBuilder where) throws DbException {
        Table table = ensureTable(entity.getClass());
        try {
            db.update(table.name, table.values(entity, false), where.getSql(),
                    where.getArgs().toArray(new String[0]));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** Deletes the row of entity, found by its id. */
    public synchronized void delete(Object entity) throws DbException {
        Table table = ensureTable(entity.getClass());
        try {
            Object id = table.id.get(entity);
            WhereBuilder where = WhereBuilder.b(table.id.getName(), "=", id);
            db.delete(table.name, where.getSql(), where.getArgs().toArray(new String[0]));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void delete(Class<?> entityType, WhereBuilder where) throws DbException {
        Table table = ensureTable(entityType);
        try {
            db.delete(table.name, where.getSql(), where.getArgs().toArray(new String[0]));
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void deleteAll(Class<?> entityType) throws DbException {
        Table table = ensureTable(entityType);
        try {
            db.delete(table.name, null, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    /** The first row the selector matches, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T findFirst(Selector selector) throws DbException {
        List<Object> rows = query(selector, "1");
        return rows.isEmpty() ? null : (T) rows.get(0);
    }

    /** Every row the selector matches (an empty list when none). */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        // The table is created on demand, so a class that was never saved gives an empty list
        // here; xUtils's findAll gives null when the table does not exist yet.
        return (List<T>) query(selector, null);
    }

    public synchronized <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    private List<Object> query(Selector selector, String limit) throws DbException {
        Table table = ensureTable(selector.getEntityType());
        List<Object> result = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            cursor = db.query(table.name, null, selector.getWhereSql(), selector.getWhereArgs(), null, null,
                    selector.getOrderBy(), limit);
            while (cursor.moveToNext()) {
                result.add(table.read(cursor));
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private Table ensureTable(Class<?> type) throws DbException {
        Table table = Table.of(type);
        if (!createdTables.contains(table.name)) {
            try {
                db.execSQL(table.createSql());
            } catch (Exception e) {
                throw new DbException(e);
            }
            createdTables.add(table.name);
        }
        return table;
    }

    /** How one class maps to its table. */
    private static final class Table {
        final Class<?> type;
        final String name; // quoted
        final Field id;
        final boolean autoId;
        final List<Field> columns = new ArrayList<Field>();

        static Table of(Class<?> type) throws DbException {
            synchronized (TABLES) {
                Table table = TABLES.get(type);
                if (table == null) {
                    table = new Table(type);
                    TABLES.put(type, table);
                }
                return table;
            }
        }

        private Table(Class<?> type) throws DbException {
            this.type = type;
            this.name = '"' + type.getName().replace('.', '_') + '"';
            Field idField = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || sqlType(f.getType()) == null
                            || f.isSynthetic()) {
                        continue;
                    }
                    f.setAccessible(true);
                    if (idField == null && ("id".equals(f.getName()) || "_id".equals(f.getName()))) {
                        idField = f;
                    } else {
                        columns.add(f);
                    }
                }
            }
            if (idField == null) {
                throw new DbException("field 'id' not found in " + type.getName());
            }
            this.id = idField;
            Class<?> t = idField.getType();
            this.autoId = t == int.class || t == Integer.class || t == long.class || t == Long.class;
        }

        String createSql() {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (\"")
                    .append(id.getName()).append("\" ")
                    .append(autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(id.getType()) + " PRIMARY KEY");
            for (Field f : columns) {
                sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            }
            return sql.append(')').toString();
        }

        ContentValues values(Object entity, boolean withId) throws DbException {
            ContentValues values = new ContentValues();
            try {
                if (withId) {
                    put(values, '"' + id.getName() + '"', id.get(entity));
                }
                for (Field f : columns) {
                    put(values, '"' + f.getName() + '"', f.get(entity));
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
            return values;
        }

        Object read(Cursor cursor) throws Exception {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            set(entity, id, cursor);
            for (Field f : columns) {
                set(entity, f, cursor);
            }
            return entity;
        }

        private static void put(ContentValues values, String column, Object value) {
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Date) {
                values.put(column, ((Date) value).getTime());
            } else if (value instanceof Float || value instanceof Double) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).longValue());
            } else {
                values.put(column, value.toString());
            }
        }

        private static void set(Object entity, Field f, Cursor cursor) throws IllegalAccessException {
            int i = cursor.getColumnIndex(f.getName());
            Class<?> t = f.getType();
            if (i < 0 || (cursor.isNull(i) && !t.isPrimitive())) {
                return;
            }
            if (t == String.class) {
                f.set(entity, cursor.getString(i));
            } else if (t == int.class || t == Integer.class) {
                f.set(entity, cursor.getInt(i));
            } else if (t == long.class || t == Long.class) {
                f.set(entity, cursor.getLong(i));
            } else if (t == short.class || t == Short.class) {
                f.set(entity, cursor.getShort(i));
            } else if (t == byte.class || t == Byte.class) {
                f.set(entity, (byte) cursor.getInt(i));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(entity, cursor.getInt(i) != 0);
            } else if (t == float.class || t == Float.class) {
                f.set(entity, cursor.getFloat(i));
            } else if (t == double.class || t == Double.class) {
                f.set(entity, cursor.getDouble(i));
            } else if (Date.class.isAssignableFrom(t)) {
                long millis = cursor.getLong(i);
                f.set(entity, t == java.sql.Date.class ? new java.sql.Date(millis) : new Date(millis));
            }
        }

        /** The SQLite column type of a field type, or null for a type that is not stored. */
        private static String sqlType(Class<?> t) {
            if (t == String.class) {
                return "TEXT";
            }
            if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                return "REAL";
            }
            if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                    || t == Short.class || t == byte.class || t == Byte.class || t == boolean.class
                    || t == Boolean.class || Date.class.isAssignableFrom(t)) {
                return "INTEGER";
            }
            // Fields of other types, such as char or byte[], are left out of the table in this
            // stub; xUtils stores these through its column converters.
            return null;
        }
    }
}
