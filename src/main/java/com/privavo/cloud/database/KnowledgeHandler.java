/*
 * Caches Knowledge entries in a local database through xUtils, with one DbUtils for each instance.
 * Entries are keyed by wiki_id and grouped by iconId. Inserting a new entry first trims its group
 * by deleting the rows with the earliest update_time.
 */
package com.privavo.cloud.database;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.models.Knowledge;

import java.util.List;

public class KnowledgeHandler {
	DbUtils db;

	public KnowledgeHandler(Context context) {
		db = DbUtils.create(context);
	}

	public void saveOrUpdate(Knowledge knowledge) {
		Knowledge obj = get(knowledge.getWiki_id());
		try {
			if (obj == null) {
				// 同一分类超过二十条时删除最旧的数据
				while (getListCount(knowledge.getIconId()) > 20) {
					deleteOld(knowledge.getIconId());
				}
				db.save(knowledge);
				
			} else {
				db.update(knowledge, WhereBuilder.b("wiki_id", "=", knowledge.getWiki_id()));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public Knowledge get(int wiki_id) {
		Knowledge k = null;
		try {
			k = db.findFirst(Selector.from(Knowledge.class).where(WhereBuilder.b("wiki_id", "=", wiki_id)));

		} catch (DbException e) {
			e.printStackTrace();
		}
		return k;
	}
	/**
	 * Counts by loading every row of the group, and yields 0 when there are no rows, the result is
	 * null or the query fails.
	 */
	public int getListCount(int iconId ){
		int count = 0;
		
		try {
			List<Knowledge> list  = db.findAll(Selector.from(Knowledge.class).where(WhereBuilder.b("iconId", "=", iconId)));
			if(list != null && list.size() >0){
				count = list.size();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}
	public Knowledge getOldKnowledge(int iconId){
		Knowledge k =null;
		try {
			// orderBy with false sorts ascending, so the first row is the one with the earliest
			// update_time.
			k = db.findFirst(Selector.from(Knowledge.class).where(WhereBuilder.b("iconId", "=", iconId)).orderBy("update_time", false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return k;
	}
	public void  deleteOld(int iconId){
		Knowledge old =getOldKnowledge(iconId);
		if(old !=null) {
			try {
				db.delete(old);
				System.out.println("删除老数据一次");
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
	}

	public List<Knowledge> getAllKnowledges(int iconId) {
		List<Knowledge> list = null;
		try {
			list = db.findAll(Selector.from(Knowledge.class).where(WhereBuilder.b("iconId", "=", iconId)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

}
