/*
 * Stores User rows keyed by mobile through a DbUtils opened per instance. saveOrUpdate stamps
 * last_time with the current millisecond time before writing. getLastLoginUser and getAllUsers
 * sort on that column, with true requesting descending order, so the most recently saved user
 * comes first. A DbException is printed and swallowed, giving null or a skipped write.
 */
package com.privavo.cloud.database;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.models.User;

import java.util.List;

public class UserHandler {
    DbUtils db;

    public UserHandler(Context context) {
        db = DbUtils.create(context);
    }

    public User get(String mobile) {
        User user = null;
        try {
            user = db.findFirst(Selector.from(User.class).where(WhereBuilder.b("mobile", "=", mobile)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }

    public void saveOrUpdate(User user) {
        User us = get(user.getMobile());
        try {
            // The stamp is set on the caller's object, for insert and update alike.
            user.setLast_time(System.currentTimeMillis());
            if (us == null) {
                db.save(user);
            } else {
                db.update(user,WhereBuilder.b("mobile","=",user.getMobile()));
            }
        } catch (DbException e) {

            e.printStackTrace();
        }
    }

    public void delete(User user) {
        User us = get(user.getMobile());
        try {
            if (us != null) {
                // Deletes the stored row as loaded, not the caller's object, and does nothing when
                // no user has that mobile.
                db.delete(us);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public User getLastLoginUser() {
        User user = null;
        try {
            user = db.findFirst(Selector.from(User.class).orderBy("last_time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }
    public List<User> getAllUsers() {
        List<User> users = null;
        try {
             users = db.findAll(Selector.from(User.class).orderBy("last_time", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return users;
    }

}
