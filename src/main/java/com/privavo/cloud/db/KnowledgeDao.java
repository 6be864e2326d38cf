/*
 * Caches Knowledge entries in a local database through xUtils DbUtils, with each KnowledgeDao
 * holding its own instance. Entries are keyed by wiki_id and grouped by iconId. save updates an
 * existing wiki_id in place, but a new entry first trims its iconId group. Database errors are
 * printed, and reads then return null, or a count of zero.
 */
package com.privavo.cloud.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.models.Knowledge;

import java.util.List;

public class KnowledgeDao {
    DbUtils dbUtils;

    public KnowledgeDao(Context context) {
        dbUtils = DbUtils.create(context);
    }

    public void save(Knowledge data) {

        Knowledge db = findByWikiId(data.getWiki_id());

        try {
            if (db == null) {
                // Trimming runs only for new entries. Each pass deletes one entry of the iconId
                // group while the group holds more than 20, so it has at most 20 before the insert
                // and at most 21 after.
                while (countByIconId(data.getIconId()) > 20) {
                    removeByIconId(data.getIconId());
                }
                dbUtils.save(data);
            } else {
                // An existing wiki_id is updated with every field of data, and no trimming is
                // done.
                dbUtils.update(data, WhereBuilder.b("wiki_id", "=", data.getWiki_id()));
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public Knowledge findByWikiId(int id) {

        try {
            Knowledge brief = dbUtils.findFirst(Selector.from(Knowledge.class).where(
                    WhereBuilder.b("wiki_id", "=", id)));
            return brief;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts by loading every matching row and taking the list size. A failed query or a null
     * result counts as 0.
     */
    public int countByIconId(int parent) {
        int count = 0;
        try {
            List<Knowledge> brief = dbUtils.findAll(Selector.from(Knowledge.class).where(
                    WhereBuilder.b("iconId", "=", parent)));
            if (brief != null && brief.size() > 0) {
                count = brief.size();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    public Knowledge findLatestByIconId(int parent) {

        try {
            // The second argument of orderBy is xUtils' descending flag, so false sorts by
            // update_time ascending. The row returned is therefore the one with the earliest
            // update_time.
            Knowledge brief = dbUtils.findFirst(Selector.from(Knowledge.class).where(
                    WhereBuilder.b("iconId", "=", parent)).orderBy("update_time", false));

            return brief;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void removeByIconId(int parent) {
        // Deletes one entry of the group, the one findLatestByIconId returns, and save calls this
        // in a loop to trim the group.
        Knowledge brief = findLatestByIconId(parent);
        if (brief != null) {
            try {
                dbUtils.delete(brief);
                System.out.println("删除老数据一次");
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Knowledge> findAllByIconId(int id) {

        try {
            List<Knowledge> brief = dbUtils.findAll(Selector.from(Knowledge.class).where(
                    WhereBuilder.b("iconId", "=", id)));
            return brief;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }


}
