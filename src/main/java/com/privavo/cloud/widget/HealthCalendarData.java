/*
 * Keeps the user's glucose readings as a list of monthly pages, starting at the current month and
 * growing back into earlier months as the view pages back. Each month is first filled from the
 * local store. When online, it is refreshed by a network request whose callback rewrites the
 * matching page through dealResult. The y/m cursor tracks the oldest month loaded, and index marks
 * the page shown. hcv must be set before pages load, because dealResult and setIndex call its
 * calculate method.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.privavo.cloud.database.UtilHandler;
import com.privavo.cloud.models.GlucoseValue;
import com.privavo.cloud.models.Monthly;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.HttpHandler;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HealthCalendarData {
	public List<Monthly> monthlies;

	Session session = Session.getSession();
	public Map<String, List<GlucoseValue>> glucoses;
	int index;
	Context context;
	int y, m;
	int year, month, today;
	User user;
	HealthCalendarView hcv;

	public HealthCalendarData(Context context) {
		this.context = context;
		Date date = new Date();
		// Date.getYear counts from 1900 and getMonth is zero-based, so January is 0.
		year = date.getYear() + 1900;
		month = date.getMonth();

		today = date.getDate();
		y = year;
		m = month;

		user = (User) session.get("USER");

		monthlies = new ArrayList<Monthly>();
	}

	/**
	 * 下一页数据
	 */
	public Monthly getNext() {
		// Index 0 is the current month and higher indexes are older, so the newer page is index-1
		// and none exists at 0.
		if (index == 0)
			return null;

		return monthlies.get(index - 1);
	}
	
	/**网络调用的回调函数，处理返回结果*/
	OnResult onResult = new OnResult() {
		@Override
		public void onResult(int code, String msg, Map<String, Object> data) {
			if (code != 200) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				return;
			}
			if (data == null)
				return;
			// The year and month returned with the data pick which page dealResult updates.
			if (data.get("my_glucose_value") != null) {
				glucoses = (Map<String, List<GlucoseValue>>) data.get("my_glucose_value");
				int _y = (Integer) data.get("year");
				int _m = (Integer) data.get("month");
				dealResult(glucoses, _y, _m);
			}
		}
	};
	
	/**上一页数据*/
	public Monthly getPre() {
		Monthly monthly;
		// Keeps older pages buffered ahead of the one returned. With one page at index 0, three
		// months are appended and the first of them, the previous month, is returned.
		if (index == monthlies.size() - 1) {
			monthly = addMonthly();
			addMonthly();
			addMonthly();
		} else if (index == monthlies.size() - 2) {
			addMonthly();
			addMonthly();
			monthly = monthlies.get(index + 1);
		} else if (index == monthlies.size() - 3) {
			addMonthly();
			monthly = monthlies.get(index + 1);
		} else {
			monthly = monthlies.get(index + 1);
		}
		return monthly;
	}

	/**添加数据*/
	private Monthly addMonthly() {
		// Steps the cursor back one month, turning month 0 of year y into month 11 of year y-1.
		m--;
		if (m < 0) {
			m = 11;
			y--;
		}

		glucoses = UtilHandler.getGlucoseValues(user.getUser_id(), y, m, 1);

		// Day 100 is used for any month that is not the current one, as in dealResult.
		Monthly monthly = new Monthly(glucoses, y, m, 100);
		monthlies.add(monthly);

		// Offline, the local values go straight through dealResult; online, the callback later
		// replaces them with server data.
		if (HttpHandler.isNetworkConnected(context))
			// 发送请求
			GlucoseRequest.getMyGlucose(context.getResources(), y, m, 1, onResult);
		else
			dealResult(glucoses, y, m);

		return monthly;
	}

	/**删除血糖数据*/
	public void delGlucoseValue(GlucoseValue value) {
		// Rebuilds the shown page's day map without any entry whose add time equals the deleted
		// value's, and drops days left empty.
		Map<String, List<GlucoseValue>> map = new HashMap<String, List<GlucoseValue>>();
		Monthly monthlyTemp = monthlies.get(getIndex());
		Map<String, List<GlucoseValue>> glucoses = monthlyTemp.getGlucoses();
		Set<String> keys = glucoses.keySet();	
		List<GlucoseValue> list;
		Log.d("删除前：", getIndex()+":月份集合下标,"+glucoses.keySet().size()+"：有数据天数");
		List<GlucoseValue> temp=new ArrayList<GlucoseValue>();
		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
			String key =  iterator.next();			
			list = glucoses.get(key);
			for(GlucoseValue glucoseValue : list){
				if(glucoseValue.getAdd_time() == value.getAdd_time()){
						temp.add(glucoseValue);
				}
			}
			// Matches are removed after the inner loop, because removing during the for-each would
			// throw ConcurrentModificationException.
			list.removeAll(temp);
			if(list != null&& list.size() != 0){
				map.put(key, list);
			}
			temp.clear();
			Log.d("key:", key);
		}

		
		monthlyTemp.initialize(map, monthlyTemp.getYear(), monthlyTemp.getMonth(), monthlyTemp.getToday());
		monthlies.remove(getIndex());
		monthlies.add(getIndex(), monthlyTemp);
		
		this.glucoses = map;
		dealResult(map, monthlyTemp.getYear(), monthlyTemp.getMonth());
		Log.d("删除后：", map.keySet().size()+"大小,"+monthlyTemp.getYear()+"-"+monthlyTemp.getMonth());
		hcv.calculate();
	}

	/** 当前页数据 */
	public Monthly getCur() {
		Monthly monthly = null;

		// The first call seeds index 0 with the current month, using today as its day; later calls
		// return the page at index.
		if (monthlies.size() == 0) {
			glucoses = UtilHandler.getGlucoseValues(user.getUser_id(), year,
					month, 1);
			monthly = new Monthly(glucoses, year, month, today);
			monthlies.add(monthly);

			if (HttpHandler.isNetworkConnected(this.context))
				// 发送请求
				GlucoseRequest.getMyGlucose(context.getResources(), year, month,
						1, onResult);
			else {
				dealResult(glucoses, year, month);
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			monthly = monthlies.get(index);
		}
		return monthly;
	}

	/*处理网络回调结果*/
	public void dealResult(Map<String, List<GlucoseValue>> glucoses, int _y,int _m) {
		Monthly monthly = null;

		// Finds the page for _y/_m, with the last match winning, and appends a new one if none
		// exists.
		for (Monthly monthlyItem : monthlies) {
			if (monthlyItem.getYear() == _y && monthlyItem.getMonth() == _m) {
				monthly = monthlyItem;
			}
		}
		// Only the current month gets today's date; every other month gets 100.
		int day=100;
		if (_y == year && _m == month)
			day=today;
		
		if (monthly == null) {
			monthly = new Monthly(glucoses, _y, _m,day);
			monthlies.add(monthly);
		} else {
			monthly.initialize(glucoses, _y, _m, day);
			monthly.getSelect();
		}
		
		// The view recalculates only when the updated month is the page on screen.
		if(monthlies.get(index).getYear()==_y && monthlies.get(index).getMonth()==_m)
			hcv.calculate();

		// Once the current month arrives, the cursor steps back one month and loads it. It comes
		// from the session cache if present, otherwise from the server, or offline by recursion on
		// the local values; the recursion stops because that month is not the current one.
		if (_y == year && _m == month) {
			m--;
			if (m < 0) {
				m = 11;
				y--;
			}
			if (session.get("_my_monthly_" + y + "_" + m) == null){
				if (HttpHandler.isNetworkConnected(this.context))
					// 发送请求
					GlucoseRequest.getMyGlucose(context.getResources(), y, m,
							1, onResult);
				else {
					glucoses = UtilHandler.getGlucoseValues(user.getUser_id(),
							y, m, 1);
					dealResult(glucoses, y, m);
				}
			} else {
				monthly = (Monthly) session
						.get("_my_monthly_" + y + "_" + m);
				monthlies.add(monthly);
			}
		} else {
			// Older months are cached in the session under a key built from year and month.
			session.put("_my_monthly_" + _y + "_" + _m, monthly);
		}

		
	}

	public int getIndex() {
		return index;
	}

	/** 具体页的下标 */
	public void setIndex(int index) {
		// Every page change triggers a recalculation, so hcv must already be set.
		this.index = index;
		hcv.calculate();
	}

	public void setHcv(HealthCalendarView hcv) {
		this.hcv = hcv;
	}

	/**
	 * Builds yyyy-MM-dd from a zero-based month: month 8 gives 09, month 9 gives 10, and day 5
	 * gives 05.
	 */
	public String getKey(int year, int month, int day) {
		String key = "";
		key += year + "-";

		// 月份
		if (month > 8) 
			key += (month + 1);
		else 
			key += ("0" + (month + 1));

		// 天
		if (day > 9) 
			key += "-" + day;
		else 
			key += "-0" + day;
		
		return key;
	}

	public static String getFirstDay(int year,int month){
		String key="";
		key += year + "-";
		
		// 月份
		if (month > 8)
			key += (month + 1);
		else
			key += ("0" + (month + 1));

		return key+"-01";
	}
	
	public static String getLastDay(int year,int month){
		String key="";
		key += year + "-";

		// 月份
		if (month > 8)
			key += (month + 1);
		else
			key += ("0" + (month + 1));

		//天数
		int days=30;
		// Zero-based months 0, 2, 4, 6, 7, 9 and 11 have 31 days. February follows the Gregorian
		// leap rule, so a year divisible by 100 but not by 400 gets 28 days.
		if(month==0 || month==2 || month==4 || month==6 || month==7 || month==9 || month==11)
			days=31;
		else if(month==1){
			//闰年
			if(year%100!=0 && year%4==0 || year%400==0)
				days=29;
			else
				days=28;
		}
			
		return key+"-"+days;
	}
}
