/*
 * Keeps locally saved accounts keyed by mobile number in an xUtils database, each UserDao opening
 * its own DbUtils handle. saveUser stamps last_time with the current time before inserting or
 * updating, and findLatest and findAllUsers sort by last_time descending, so the most recently
 * saved account comes first. Database errors are printed and the lookups then return null.
 */
package com.privavo.cloud.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.models.User;

import java.util.List;

public class UserDao {
	DbUtils db;
	public UserDao(Context context){
		db = DbUtils.create(context);
	}
	public User findByMobile(String mobile){
		User user = null;
		try {
			user = db.findFirst(Selector.from(User.class).where(WhereBuilder.b("mobile", "=", mobile)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	public void saveUser(User user) {
		User saved = findByMobile(user.getMobile());
		try {
			user.setLast_time(System.currentTimeMillis());
			if (saved == null)
				db.save(user);
			else 
				db.update(user, WhereBuilder.b("mobile", "=", user.getMobile()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delete(User user) {
		// The row found by mobile is deleted rather than the argument; when no row matches,
		// nothing happens.
		User saved = findByMobile(user.getMobile());
		try {
			if (saved != null)
				db.delete(saved);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public User findLatest() {
		User lastUser = null;
		try {
			// The true flag sorts descending, so the largest last_time, the last one saved, is
			// returned.
			lastUser = db.findFirst(Selector.from(User.class).orderBy("last_time", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lastUser;
	}
	
	public List<User> findAllUsers() {
		List<User> lastUser = null;
		try {
			lastUser = db.findAll(Selector.from(User.class).orderBy("last_time", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return lastUser;
	}
}
