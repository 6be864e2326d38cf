/*
 * Keeps a SQLite registry that maps a picture key to a local cached file path, with the time it
 * was last used. Building it with a Context first drops entries not used for seven days, deleting
 * their files before their rows. Every lookup by picture refreshes the entry's time, so expiry
 * counts from the last use rather than from insertion. Row access goes through SQLiteHelper, file
 * removal through FileHandler, and time text through StringHandler.formatDate.
 */
package com.privavo.cloud.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class CacheHandler extends SQLiteOpenHelper {
	private static final String SQL="create table i5suoi_cache_1018(id integer primary key, picture varchar(128) not null, local varchar(256) not null, update_time datetime DEFAULT CURRENT_TIMESTAMP)";
	/**
	 * onUpgrade does nothing, so raising this alone does not change an existing table.
	 */
	private static final int VERSION=1;
	
	/**
	 * Only the single-argument constructor assigns this; objects made through the other
	 * constructors hold null here when they build a FileHandler.
	 */
	private Context context;
	public CacheHandler(Context context, String name,SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public CacheHandler(Context context, String name,int version) {
		this(context, name,null,version);
	}

	public CacheHandler(Context context) {
		this(context,"i5suoi_cache_1018",VERSION);
		// Must be assigned before the cleanup call below, because the cleanup builds a FileHandler
		// from it.
		this.context=context;
		
		//删除过期的缓存
		deleteCachesOverdue();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	//登记缓存资源
	public void insert(Cache cache){
		//先查询，如果已有资源，则不登记新资源
		Cache temp=queryByPicture(cache.getPicture());
		// The lookup also refreshes the time of an existing entry, so re-registering a known
		// picture keeps its old local path and only counts as a use.
		if(temp==null){
			//新增资源登记
			ContentValues values=new ContentValues();
			values.put("picture", cache.getPicture());
			values.put("local", cache.getLocal());
			
			SQLiteHelper.insert(this, "i5suoi_cache_1018", values);
		}
	}
	
	//更新资源登记信息
	public void update(Cache cache){
		ContentValues values=new ContentValues();
		values.put("picture", cache.getPicture());
		values.put("local", cache.getLocal());
		// Rows are matched by id, so the Cache must carry the id returned by queryByPicture.
		values.put("update_time", StringHandler.formatDate(new Date()));
		
		SQLiteHelper.update(this, "i5suoi_cache_1018", values, "id=?",""+cache.getId());
	}
	
	//更新资源时间
	public void updateTime(Cache cache){
		ContentValues values=new ContentValues();
		values.put("update_time", StringHandler.formatDate(new Date()));
		
		SQLiteHelper.update(this, "i5suoi_cache_1018", values, "id=?",""+cache.getId());
	}
	
	//删除过期的缓存
	public void deleteCachesOverdue(){
		Date date=new Date();
		// 24*60*60*1000*7 = 604,800,000 ms, which still fits in an int, so the cutoff is exactly
		// one week before now.
		date.setTime(date.getTime()-24*60*60*1000*7);
		
		//先删除缓存文件
		Cursor cursor=SQLiteHelper.query(this, "i5suoi_cache_1018", new String[]{"local"}, "update_time<?", new String[]{StringHandler.formatDate(date)}, null, null, null);
		FileHandler fh=new FileHandler(context);
		// Files go first while their paths can still be read from the rows; the rows are deleted
		// afterwards with the same cutoff.
		while(cursor.moveToNext()){
			String path=cursor.getString(cursor.getColumnIndex("local"));
			
			fh.deleteFile(path);
		}
		SQLiteHelper.closeQuery(cursor);
		
		//再删除登记信息
		SQLiteHelper.delete(this, "i5suoi_cache_1018", "update_time<?", StringHandler.formatDate(date));
	}
	
	//删除所有缓存
	public void deleteAllCaches(){
		//先删除缓存文件
		Cursor cursor=SQLiteHelper.query(this, "i5suoi_cache_1018", new String[]{"local"}, null, new String[]{}, null, null, null);
		FileHandler fh=new FileHandler(context);
		while(cursor.moveToNext()){
			String path=cursor.getString(cursor.getColumnIndex("local"));
			
			fh.deleteFile(path);
		}
		SQLiteHelper.closeQuery(cursor);
		
		//再删除登记信息
		SQLiteHelper.delete(this, "i5suoi_cache_1018", null);
	}
	
	public Cache queryByPicture(String picture){
		Cache cache=null;
		Cursor cursor=SQLiteHelper.query(this, "i5suoi_cache_1018",new String[]{"id","picture","local","update_time"}, "picture=?", new String[]{picture}, null, null, null);
		// Only the first matching row is used; null is returned when none matches.
		if(cursor.moveToNext()){
			cache=new Cache();
			cache.setId(cursor.getInt(cursor.getColumnIndex("id")));
			cache.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
			cache.setLocal(cursor.getString(cursor.getColumnIndex("local")));
		}
		SQLiteHelper.closeQuery(cursor);
		
		//如果检索到了缓存，则更新缓存时间
		if(cache!=null){
			// This write is the side effect that keeps used entries from expiring.
			updateTime(cache);
		}
		
		return cache;
	}

	public void delete(Cache cache) {
		SQLiteHelper.delete(this, "i5suoi_cache_1018", "id=?", ""+cache.getId());
		
		//删除本地缓存文件
		new FileHandler(context).deleteFile(cache.getLocal());
	}
}
