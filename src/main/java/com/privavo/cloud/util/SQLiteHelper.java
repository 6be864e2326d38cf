/*
 * Runs SQLite inserts, updates, deletes and queries through a given SQLiteOpenHelper, all guarded
 * by one static read/write lock. Each write takes the write lock, opens a writable database, runs
 * one statement, then closes the database and releases the lock. query takes the read lock and
 * returns an open cursor while still holding it, and records the cursor's database in dbs;
 * closeQuery later closes both and releases the lock. insertOrUpdate counts matching rows under
 * the read lock, releases it, then delegates to update or insert.
 */
package com.privavo.cloud.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SQLiteHelper {
	/**
	 * One lock for every helper and table passed in, so any write waits for all open query cursors
	 * to be closed through closeQuery.
	 */
	public final static ReadWriteLock rwl = new ReentrantReadWriteLock();
	/**
	 * Lets closeQuery find and close the database a cursor was read from.
	 */
	public final static Map<Cursor, SQLiteDatabase> dbs = Collections
			.synchronizedMap(new HashMap<Cursor, SQLiteDatabase>());

	/**
	 * Returns SQLiteDatabase.insert's row id, which is -1 when the insert fails, or 0 when an
	 * exception is thrown or no database is returned.
	 */
	public static long insert(SQLiteOpenHelper dbHelper, String table, ContentValues values) {
		long rowId = 0;
		SQLiteDatabase db = null;
		try {
			rwl.writeLock().lock();
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				rowId = db.insert(table, null, values);
			}
		} catch (Exception e) {
			Log.e("System.out", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
			rwl.writeLock().unlock();
		}
		return rowId;
	}

	public static boolean update(SQLiteOpenHelper dbHelper, String table, ContentValues values, String whereClause,
			String... whereArgs) {
		int rowAffected = 0;
		// Rewrites the caller's array in place.
		filterWhereArgs(whereArgs);
		SQLiteDatabase db = null;
		try {
			rwl.writeLock().lock();
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				rowAffected = db.update(table, values, whereClause, whereArgs);
			}
		} catch (Exception e) {
			Log.e("System.out", e.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
			rwl.writeLock().unlock();
		}
		// True only when at least one row changed.
		return rowAffected > 0;
	}

	public static boolean insertOrUpdate(SQLiteOpenHelper dbHelper, String table, ContentValues values,
			String whereClause, String... whereArgs) {
		filterWhereArgs(whereArgs);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// -1 means the read lock is still held; the finally block releases it only then, covering
		// early returns and exceptions.
		int count = -1;
		try {
			rwl.readLock().lock();
			db = dbHelper.getReadableDatabase();
			if (db == null)
				return false;
			cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
			if (cursor == null)
				return false;
			count = cursor.getCount();
			// The read lock must be released before update or insert, because
			// ReentrantReadWriteLock cannot upgrade a held read lock and the write lock would then
			// block this thread forever.
			cursor.close();
			db.close();
			rwl.readLock().unlock();
			if (count > 0) {
				return update(dbHelper, table, values, whereClause, whereArgs);
			} else {
				// Both -1 (failed insert) and 0 (exception) give false.
				return insert(dbHelper, table, values) > 0;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			// Already closed on the normal path, so only closed again after an early exit or
			// exception.
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (count == -1) {
				rwl.readLock().unlock();
			}
		}
		return false;
	}

	/**
	 * The read lock stays held even when null is returned, so every result, null included, must be
	 * passed to closeQuery exactly once.
	 */
	public static Cursor query(SQLiteOpenHelper dbHelper, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		Cursor cursor = null;
		try {
			rwl.readLock().lock();
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db != null) {
				// Adds a reference to the shared database object, which the db.close in closeQuery
				// gives back.
				db.acquireReference();
				filterWhereArgs(selectionArgs);
				cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
				dbs.put(cursor, db);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cursor;
	}

	/**
	 * Must run on the thread that called query, since ReentrantReadWriteLock rejects a read unlock
	 * from a thread that holds no read lock.
	 */
	public static void closeQuery(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		SQLiteDatabase db = dbs.remove(cursor);
		if (db != null) {
			db.close();
		}
		rwl.readLock().unlock();
	}

	public static boolean delete(SQLiteOpenHelper dbHelper, String table, String whereClause, String... whereArgs) {
		// Stays true if no database is returned; otherwise true only when a row was deleted.
		boolean isSuccess = true;
		SQLiteDatabase db = null;
		try {
			rwl.writeLock().lock();
			db = dbHelper.getWritableDatabase();
			if (db != null) {
				filterWhereArgs(whereArgs);
				int i = db.delete(table, whereClause, whereArgs);
				if (i > 0) {
					isSuccess = true;
				} else {
					isSuccess = false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			isSuccess = false;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			if (db != null) {
				db.close();
			}
			rwl.writeLock().unlock();
		}
		return isSuccess;
	}

	/**
	 * Replaces null entries with "" so they can be bound, e.g. {"a", null} becomes {"a", ""}; a
	 * null or empty array is left as is.
	 */
	private static void filterWhereArgs(String[] args) {
		if (args != null && args.length > 0) {
			for (int i = 0, j = args.length; i < j; i++) {
				if (args[i] == null)
					args[i] = "";
			}
		}
	}
}
