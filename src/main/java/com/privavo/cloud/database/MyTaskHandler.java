/*
 * Keeps Task rows in a local database through xUtils, keyed by itemId and grouped by groupId. It
 * offers lookups, an insert-or-update, a full clear and an existence check.
 */
package com.privavo.cloud.database;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.models.Task;

import java.util.ArrayList;
import java.util.List;

public class MyTaskHandler {
	DbUtils db;
	
	public MyTaskHandler(Context context){
		db = DbUtils.create(context);
	}
	public Task get(int itemId){
		Task t = null;
		try {
			t = db.findFirst(Selector.from(Task.class).where(WhereBuilder.b("itemId", "=", itemId)));
			
		} catch (DbException e) {
			e.printStackTrace();
		}
		return t;
	}
	/**
	 * Upsert by itemId: the update writes the whole incoming task over the matching row.
	 */
	public void saveAndUpdate(Task t) {
		System.out.println(t.getAlready()+","+t.getGroupId()+","+t.getItemId()+","+ t.getJump()+","+
				t.getName() +","+t.getNeed()+","+t.getReward());
		Task oldt = get(t.getItemId());
		try {
			if(oldt == null){
				Log.i("----","存--------");
				this.db.save(t);
			}else{
				Log.i("----","更新--------");
				this.db.update(t, WhereBuilder.b("itemId", "=", t.getItemId()));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<Task> getTasks(int group){
		List<Task> list = null;
		
		try {
			list = db.findAll(Selector.from(Task.class).where(WhereBuilder.b("groupId", "=", group)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public List<Task> getAllTasks(){
		// Starts as an empty list, which is what the caller gets back if the query throws;
		// otherwise the query result replaces it.
		List<Task> list = new ArrayList<Task>();
		try {
			list = db.findAll(Selector.from(Task.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	public void deleteAll(){
		try {
			db.deleteAll(Task.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns true whenever the query returns a non-null list, whatever its size, and false on
	 * null or a query error.
	 */
	public boolean hasTask(){
		try {
			List<Task> list = db.findAll(Task.class);
			if(list !=null){
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
}
