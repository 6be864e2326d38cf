/*
 * Stores per-user glucose targets and reads glucose readings through one static xUtils DbUtils
 * handle, which init must set before any other method runs. A Target's after-eat, before-eat and
 * before-sleep detail objects live in string columns as JSON: saveTarget serializes them into
 * those columns before inserting or updating by user id, and findByUserId parses them back.
 * groupGlucoseByDate selects one calendar month of readings and buckets them either by test time
 * point or by formatted day. Database errors are printed and swallowed, so callers get null or an
 * empty map instead of an exception.
 */
package com.privavo.cloud.db;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.models.GlucoseValue;
import com.privavo.cloud.models.Target;
import com.privavo.cloud.models.TargetDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TargetDao {
	private static DbUtils db;
	
	public static void init(Context context){
		db = DbUtils.create(context);
	}
	
	/**
	 * Returns the first row whose _user_id matches, or null when none exists or the query fails;
	 * the JSON columns are parsed only when a row was found.
	 */
	public static Target findByUserId(int userId){
		Target target = null;
		try {
			target = db.findFirst(Selector.from(Target.class).where( 
					WhereBuilder.b("_user_id", "=", userId)));
			if (target != null) {
				Gson gson = new Gson();
				target.setAfter_eat(gson.fromJson(target.get_after_eat(), TargetDetail.class));
				target.setBefore_eat(gson.fromJson(target.get_before_eat(), TargetDetail.class));
				target.setBefore_sleep(gson.fromJson(target.get_before_sleep(), TargetDetail.class));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return target;
	}
	
	public static void saveTarget(Target target) {
		// The existing row is fetched only to decide between insert and update by _user_id.
		Target saved = findByUserId(target.get_user_id());
		try {
			Gson gson = new Gson();
			// The JSON strings are written into the object passed in, so saving also changes the
			// caller's target.
			target.set_after_eat(gson.toJson(target.getAfter_eat()));
			target.set_before_eat(gson.toJson(target.getBefore_eat()));
			target.set_before_sleep(gson.toJson(target.getBefore_sleep()));
			if (saved == null)
				db.save(target);
			else 
				db.update(target, WhereBuilder.b("_user_id", "=", target.get_user_id()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * start_month is zero-based as in Calendar, e.g. 11 selects December 1 up to January 1 of the
	 * next year; type 0 keys by testtime_point, type 1 by a yyyy-MM-dd day, and any other type
	 * leaves the key null, which HashMap accepts.
	 */
	public static Map<String, List<GlucoseValue>> groupGlucoseByDate(int user_id, int start_year, int start_month, int type) {
		Map<String, List<GlucoseValue>> result = new HashMap<String, List<GlucoseValue>>();
		Calendar calendar = Calendar.getInstance();
		calendar.set(start_year, start_month, 1, 0, 0, 0);
		// Integer division by 1000 drops the millisecond field that Calendar.set with six
		// arguments leaves untouched, giving whole seconds to compare with test_time.
		long  startTime = calendar.getTimeInMillis()/1000;
		// lenient Calendar rolls month 12 over into January of the next year
		calendar.set(start_year, start_month+1, 1, 0, 0, 0);
		long  endTime = calendar.getTimeInMillis()/1000;
		try {
			Selector query = Selector.from(GlucoseValue.class).where( 
									WhereBuilder.b("user_id", "=", user_id).
									and("test_time", ">=", startTime).
									and("test_time", "<", endTime)
												).orderBy("test_time", false);
			List<GlucoseValue> cachedList = db.findAll(query);
			if (cachedList != null && cachedList.size()>0) {
				Gson gson = new Gson();
				for (GlucoseValue value : cachedList) {
					// test_date is also stored as JSON and must be parsed before a day key can be
					// built from it.
					value.setTest_date(gson.fromJson(value.get_test_date(), GlucoseValue.TestDate.class));
					String key = null;
					if (type == 0) {
						key = value.getTesttime_point() + "";
					}else if(type == 1){
						// One is subtracted because formatDate adds one back, e.g. a TestDate
						// month of 3 becomes 2 and prints as 03.
						key = formatDate(value.getTest_date().getYear(),value.getTest_date().getMonth() - 1, value.getTest_date().getDay()); 
					}
					if (!result.containsKey(key)) {
						result.put(key, new ArrayList<GlucoseValue>());
					}
					result.get(key).add(value);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Expects a zero-based month; month > 8 means month + 1 already has two digits, so
	 * formatDate(y, 8, 5) yields y-09-05 and formatDate(y, 9, 12) yields y-10-12.
	 */
	public static String formatDate(int year,int month,int day){
		String date = year + "-";
		if(month > 8){
			date += (month + 1);
		}else{
			date += "0" + (month + 1);
		}
		
		if(day > 9){
			date += "-" + day;
		}else{
			date += "-0" + day;
		}
		return date;
	}
	
}
