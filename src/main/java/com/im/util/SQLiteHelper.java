/*
 * Static wrappers around an SQLiteOpenHelper that open the database per call and close it
 * afterwards. Each call runs under one process-wide read/write lock: inserts, updates and deletes
 * take the write lock, and reads take the read lock. query() returns a live cursor while still
 * holding the read lock and its database; the caller must pass that cursor to closeQuery(). Errors
 * are logged or printed and reported as 0, -1 or false instead of thrown.
 */
package com.im.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SQLiteHelper {
	
	/**
	 * Shared by every helper and database. A thread holding an open query must call closeQuery
	 * before insert, update or delete: ReentrantReadWriteLock cannot upgrade a held read lock, so
	 * the write would wait forever.
	 */
	public static final ReadWriteLock rwl = new ReentrantReadWriteLock();
	/**
	 * Links each open query cursor to its database so closeQuery can release both.
	 */
	public static final Map<Cursor, SQLiteDatabase> dbs = new HashMap<Cursor, SQLiteDatabase>(); 
	

	/**
	 * insert record.
	 * @param helper
	 * @param table
	 * @param values
	 */
	public static long insert(SQLiteOpenHelper helper, String table, ContentValues values) {
		// Returns the new row id, -1 if SQLite rejects the row, or 0 if an exception was caught.
		long result = 0;
		SQLiteDatabase db = null;
		try {
			rwl.writeLock().lock();
			db = helper.getWritableDatabase();
			if (db != null) {
				result = db.insert(table, null, values);
			}
		} catch (Exception e) {
			Log.e("System.out", e.getMessage());
		} finally {
			if (db != null) db.close();
			rwl.writeLock().unlock();
		}
		
		return result;
	}
	
	/**
	 * update record.
	 * @param helper
	 * @param table
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 */
	public static boolean update(SQLiteOpenHelper helper, String table, ContentValues values, 
			String whereClause, String... whereArgs) {
		// Replaces null arguments with "" in place, which also changes an array the caller passed
		// directly.
		filterWhereArgs(whereArgs);
		
		int result = 0;
		SQLiteDatabase db = null;
		try {
			rwl.writeLock().lock();
			db = helper.getWritableDatabase();
			if (db != null) {
				result = db.update(table, values, whereClause, whereArgs);
			}
		} catch (Exception e) {
			Log.e("System.out", e.getMessage());
		} finally {
			if (db != null) db.close();
			rwl.writeLock().unlock();
		}
		
		return result > 0;
	}
	
	public static boolean insertOrUpdate(SQLiteOpenHelper helper, String table, ContentValues values,
			String whereClause, String... whereArgs) {
		filterWhereArgs(whereArgs);
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		// -1 marks that the read lock is still held; finally uses it to decide whether to unlock.
		int count = -1;
		try {
			rwl.readLock().lock();
			
			db = helper.getReadableDatabase();
			if (db == null) return false;
			
			cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
			if (cursor == null) return false;
			count = cursor.getCount();
			cursor.close(); cursor = null;
			db.close(); db = null;
			// The read lock must be released first, since update and insert take the write lock.
			rwl.readLock().unlock();
			
			if (count > 0) { // execute update.
				return update(helper, table, values, whereClause, whereArgs);
			} else { // execute insert.
				return insert(helper, table, values) > 0;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) cursor.close();
			if (db != null && db.isOpen()) db.close();
			// Covers early returns and failures before count was set, such as a null database or
			// cursor.
			if (count == -1) rwl.readLock().unlock();
		}
		
		return false;

	}
	
	/**
	 * query().
	 * remember closeQuery().
	 * @param helper
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 */
	public static Cursor query(SQLiteOpenHelper helper, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		Cursor cursor = null;
		try {
			
			// The lock is taken before anything can fail, so closeQuery must be called once per
			// query, even when null is returned. closeQuery(null) still unlocks, because HashMap
			// accepts a null key.
			rwl.readLock().lock();
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db != null) {
				filterWhereArgs(selectionArgs);
				cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
				// An extra reference keeps the database usable through the cursor until closeQuery
				// closes it.
				db.acquireReference();
				synchronized (dbs) { dbs.put(cursor, db); }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return cursor;
	}
	
	/**
	 * close query opened cursor and db, release read lock.
	 * @param cursor
	 */
	public static void closeQuery(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) cursor.close();
		
		SQLiteDatabase db;
		synchronized (dbs) { db = dbs.remove(cursor); }
		
		if (db != null) db.close();
		
		// Releases the lock taken in query(); calling this without a matching query would unlock a
		// lock this thread does not hold.
		rwl.readLock().unlock();
	}
	
	public static boolean delete(SQLiteOpenHelper helper, String table, 
			String whereClause, String... whereArgs) {
		// Stays true if no database is returned; otherwise true only when at least one row was
		// deleted.
		boolean result = true;
		
		SQLiteDatabase db = null;
		
		try {
			rwl.writeLock().lock();
			db = helper.getWritableDatabase();
			
			if (db != null) {
				filterWhereArgs(whereArgs);
				result = db.delete(table, whereClause, whereArgs) > 0 ? true : false;
			}
		} catch (SQLException e) {
			result = false;
			e.printStackTrace();
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		} finally {
			if (db != null) db.close();
			
			rwl.writeLock().unlock();
		}
		
		return result;
		
	}
	
	/**
	 * A null array or an empty array is left unchanged; null elements become "".
	 */
	private static void filterWhereArgs(String[] whereArgs) {
		if (whereArgs != null && whereArgs.length > 0) {
			for (int i = 0, j = whereArgs.length; i < j; i ++) {
				if (whereArgs[i] == null) {
					whereArgs[i] = "";
				}
			}
		}
	}
}
