/*
 * Keeps Task rows in a local database through xUtils DbUtils, with each TaskDao holding its own
 * instance. Tasks are keyed by itemId: save inserts a new itemId or overwrites the stored row with
 * the given task. Tasks can also be listed by groupId, listed all at once, or all deleted.
 * Database errors are printed, and findByItemId and findByGroupId then return null.
 */
package com.privavo.cloud.db;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.models.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskDao {
    DbUtils dbUtils;

    public TaskDao(Context context) {
        dbUtils = DbUtils.create(context);
    }
    public Task findByItemId(int id) {

        try {
            Task brief = dbUtils.findFirst(Selector.from(Task.class).where(
                    WhereBuilder.b("itemId", "=", id)));
            return brief;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
    public void save(Task data) {

        // Prints the task's fields to standard output on every save.
        System.out.println(data.getAlready()+","+data.getGroupId()+","+data.getItemId()+","+data.getJump()+","+data.getName()+","+data.getNeed()+","+data.getReward());

        // A lookup that throws gives null, so save then tries an insert.
        Task db = findByItemId(data.getItemId());

        try {
            if (db == null) {

                Log.i("----","存--------");
                dbUtils.save(data);
            } else {
                Log.i("----","更新--------");
                // Every row with this itemId is overwritten with the values from data.
                dbUtils.update(data, WhereBuilder.b("itemId", "=", data.getItemId()));
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<Task> findByGroupId(int groupId) {

        try {
            List<Task> tasks = dbUtils.findAll(Selector.from(Task.class).where(
                    WhereBuilder.b("groupId", "=", groupId)));
            return tasks;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Task> findAll() {
        List<Task> lisst = new ArrayList<Task>();
        try {
            // The query result replaces the empty list set above. If the query throws, that empty
            // list is returned instead.
            lisst = dbUtils.findAll(Selector.from(Task.class));

        } catch (DbException e) {
            e.printStackTrace();
        }
        return lisst;
    }

    public void deleteAll() {
        try {
            // Removes every task, whatever its group.
            dbUtils.deleteAll(Task.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
