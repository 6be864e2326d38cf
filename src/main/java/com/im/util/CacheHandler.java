/*
 * Keeps a SQLite table that maps a picture key to a local file path. Each row has an update time,
 * and entries older than seven days are removed along with their files. The one-argument
 * constructor runs that expiry sweep straight away. insert goes through queryByPicture to avoid
 * duplicate rows. The delete methods remove the files through FileHandler, then the rows.
 */
package com.im.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privavo.cloud.util.Cache;
import com.privavo.cloud.util.FileHandler;
import com.privavo.cloud.util.StringHandler;

import java.util.Date;

public class CacheHandler extends SQLiteOpenHelper {
	
	private static final String SQL = "create table i5suoi_cache_1018(id integer primary key, picture varchar(128) not null, local varchar(256) not null, update_time datetime DEFAULT CURRENT_TIMESTAMP)";
	private static final int VERSION = 1;
	private Context context;
	
	public CacheHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	public CacheHandler(Context context, String name, int version){
		this(context, name, null, version);
	}
	public CacheHandler(Context context){
		
		this(context, "i5suoi_cache_1018", VERSION);
		this.context = context;
		this.deleteCachesOverdue();

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(Cache cache){
		// If the picture already exists, nothing is inserted, but queryByPicture still refreshes
		// that row's update_time.
		Cache temp = queryByPicture(cache.getPicture());
		if(temp == null){
			ContentValues value = new ContentValues();
			value.put("picture", cache.getPicture());
			value.put("local", cache.getLocal());
			SQLiteHelper.insert(this, "i5suoi_cache_1018", value);

		}
	}
	public void update(Cache cache){
		ContentValues value = new ContentValues();
		value.put("picture", cache.getPicture());
		value.put("local", cache.getLocal());
		// The column default only fills update_time on insert, so an update must set the time
		// itself.
		value.put("update_time", StringHandler.formatDate(new Date()));
		SQLiteHelper.update(this, "i5suoi_cache_1018", value, "id=?", cache.getId() + "");
	}

	public void updateTime(Cache cache){
		ContentValues value = new ContentValues();
		value.put("update_time", StringHandler.formatDate(new Date()));
		SQLiteHelper.update(this, "i5suoi_cache_1018", value, "id=?", cache.getId() + "");
	}
	//过期缓存删除、文件删除
    public void deleteCachesOverdue(){
        Date date = new Date();
        // 604800000 ms is 7 × 24 × 3600 × 1000, so the cutoff is exactly seven days before now.
        date.setTime(date.getTime()-604800000);
        Cursor cursor = SQLiteHelper.query(this, "i5suoi_cache_1018", new String[]{"local"}, "update_time<?", new String[]{StringHandler.formatDate(date)}, null, null, null);
        FileHandler fh = new FileHandler(this.context);
        // The files are deleted while the matching rows still exist, since their paths are only
        // known from those rows.
        while(cursor.moveToNext()){
            String path = cursor.getString(cursor.getColumnIndex("local"));
            fh.deleteFile(path);
        }
		SQLiteHelper.closeQuery(cursor);
        // The rows are removed with the same cutoff string, so the rows deleted match the files
        // removed above.
        SQLiteHelper.delete(this, "i5suoi_cache_1018", "update_time<?", StringHandler.formatDate(date));
    }
    //所有缓存删除、文件删除
    public void deleteAllCaches()  {
        // With no selection, every row is returned, so every cached file is deleted.
        Cursor cursor = SQLiteHelper.query(this, "i5suoi_cache_1018", new String[]{"local"}, null, new String[0], null, null, null);
		FileHandler fh = new FileHandler(this.context);
        while(cursor.moveToNext()){
            String path = cursor.getString(cursor.getColumnIndex("local"));
            fh.deleteFile(path);
        }
		SQLiteHelper.closeQuery(cursor);
        SQLiteHelper.delete(this, "i5suoi_cache_1018", null);
    }

	public Cache queryByPicture(String picture){
		Cache cache = null;

		Cursor cursor = SQLiteHelper.query(this, "i5suoi_cache_1018", new String[]{"id", "picture", "local", "update_time"}, 
				"picture=?", new String[]{picture}, null, null, null);
		// Only the first matching row is read; any further rows with the same picture are ignored.
		if(cursor.moveToNext()){
			cache = new Cache();
			cache.setId(cursor.getInt(cursor.getColumnIndex("id")));
			cache.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
			cache.setLocal(cursor.getString(cursor.getColumnIndex("local")));
		}
		SQLiteHelper.closeQuery(cursor);
		// A hit refreshes update_time after the cursor is closed, so entries that are looked up
		// keep from expiring.
		if(cache != null) this.updateTime(cache);
		
		return cache;
	}
	public void delete(Cache cache){
		// The row is removed by id first, then the file at the row's local path.
		SQLiteHelper.delete(this, "i5suoi_cache_1018", "id=?", cache.getId() + "");
		FileHandler fh = new FileHandler(this.context);
		fh.deleteFile(cache.getLocal());
	}
	
}
