/*
 * Turns glucose readings, grouped by a slot key, into per-slot lists of HealthCurvePoint for a
 * curve view. The constructor fixes today's date and then takes one of three paths: it requests
 * readings from the server, schedules a local retry when offline, or regroups local readings by
 * test time point. Each path feeds a batch to handleGlucoses. That method sorts the batch newest
 * first, merges it into glucosesByMeal and calls buildPoints, which walks day cursors backwards
 * and emits one point set per matched day. getPoint, getPointCount and getMaxValue then serve the
 * drawn curve.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.privavo.cloud.db.TargetDao;
import com.privavo.cloud.models.GlucoseValue;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.HttpHandler;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.SessionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HealthCurveData {
	
	/**
	 * Selects the slots getMaxValue scans. 0 means keys 0, 2 and 4; 1 means keys 1, 3 and 5; 2
	 * means key 7. Any other value yields a maximum of 0.
	 */
	int mode = 0;
 
	
	User currentUser;
	
	/**
	 * Built points per slot key. buildPoints only appends, so each handleGlucoses call adds to the
	 * points of earlier calls.
	 */
	Map<String,List<HealthCurvePoint>> pointsByMeal;
	/**
	 * Every reading merged so far, by slot key. getMaxValue reads this map, not the per-call
	 * batch.
	 */
	Map<String,List<GlucoseValue>> glucosesByMeal;
	
	/**
	 * Month used by retryTask's local query. Month values in this class are 0-based, as
	 * Date.getMonth returns them.
	 */
	int requestYear;
	int requestMonth;
	
	/**
	 * Day cursor for the first pass of buildPoints. It persists across calls, so a later batch
	 * resumes from the last day reached rather than from today.
	 */
	int beforeMealYear;
	int beforeMealMonth;
	int beforeMealDay;
	
	
	/**
	 * Day cursor for the second pass (slots 1, 3, 5), kept the same way.
	 */
	int afterMealYear;
	int afterMealMonth;
	int afterMealDay;
	
	/**
	 * Day cursor for the slot 7 pass.
	 */
	int sleepYear;
	int sleepMonth;
	int sleepDay;
	
	int todayYear;
	int todayMonth;
	int todayDay;
	
	Context context;
	
	SessionManager cacheManager;
	
	HealthCurveView curveView;
	
	/**
	 * True while a server or retry load is in flight. handleGlucoses then refreshes the view's
	 * maximum and clears the flag.
	 */
	boolean loading = false;
	
	
	
	public HealthCurveData(Context context) {
		this.cacheManager = SessionManager.getInstance();
		this.context = context;
		// Date.getYear counts from 1900, hence the addition. getMonth is 0-based, which is why
		// buildPoints compares reading months against cursor month + 1.
		Date date = new Date();
		todayYear = date.getYear()+1900;
		todayMonth = date.getMonth();
		todayDay = date.getDate();
		requestYear = todayYear;
		requestMonth = todayMonth;
		
		beforeMealYear = todayYear;
		beforeMealMonth = todayMonth;
		beforeMealDay = todayDay;
		
		afterMealYear = todayYear;
		afterMealMonth = todayMonth;
		afterMealDay = todayDay;
		
		sleepYear = todayYear;
		sleepMonth = todayMonth;
		sleepDay = todayDay;
		 
		currentUser = cacheManager.getCurrentUser();
		pointsByMeal = new HashMap<String, List<HealthCurvePoint>>();
	if(	cacheManager.getCache("_HealthCurveData_glucoses_")!=null){
		}

		glucosesByMeal = new HashMap<String, List<GlucoseValue>>();
		
		int userID = User.getUserIDOrNO(currentUser);
		
		// Local readings for the current month. They are used only on the userID == -1 branch
		// below.
		Map<String,List<GlucoseValue>> tempGlucosesByMeal = TargetDao.groupGlucoseByDate(userID, todayYear, todayMonth, 1);
		
		
		// The object registered here is the glucosesByMeal map that handleGlucoses later fills in
		// place.
		cacheManager.putCache("_HealthCurveData_glucoses_", glucosesByMeal);
		// With an ID of -1, readings come only from the local database.
		if(userID!=-1){
			if(HttpHandler.isNetworkConnected(context)){
				// loading is set first so that the server callback refreshes the curve's maximum.
				loading = true;
				GlucoseRequest.getMyGlucoseForCurve(30,1,resultListener);
			}else{
				// Offline, a local load runs after 100 ms. handler and retryTask are field
				// initializers, which run before this constructor body, so both exist here.
				handler.postDelayed(retryTask, 100);
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			}
		}else{
			//按测量时间点重新分组
			Map<String,List<GlucoseValue>> tempData = new HashMap<String, List<GlucoseValue>>(tempGlucosesByMeal.size());
			// Each reading is rekeyed by its test time point. For example, a reading with time
			// point 2 lands in list "2", one of the three slots of the first pass in buildPoints.
			Iterator<String> it = tempGlucosesByMeal.keySet().iterator();
			while(it.hasNext()){
				List<GlucoseValue> glucoses = tempGlucosesByMeal.get(it.next());
				for(GlucoseValue glucose:glucoses){
					String key = String.valueOf(glucose.getTesttime_point());
					if(tempData.containsKey(key)){
						tempData.get(key).add(glucose);
					}else{
						List<GlucoseValue> gs = new ArrayList<GlucoseValue>();
						gs.add(glucose);
						tempData.put(key, gs);
					}
				}
			}
			handleGlucoses(tempData);
		}
	
	}
	
	/**
	 * Any code other than 200 shows the server message in a short toast (duration 0 equals
	 * Toast.LENGTH_SHORT). On success, the slot-keyed map under my_glucose_value goes to
	 * handleGlucoses. A missing payload leaves loading set.
	 */
	OnResult resultListener = new OnResult() {
		@Override
		public void onResult(int code, String message,
				Map<String, Object> data) {
			if(code!=200){
				Toast.makeText(context, message,0).show();
			}else if(data!=null&&data.get("my_glucose_value")!=null){
				@SuppressWarnings("unchecked")
				Map<String,List<GlucoseValue>> temp = (Map<String,List<GlucoseValue>>)data.get("my_glucose_value");
				handleGlucoses(temp);
			}
		}
		
	};
	
	/**
	 * Bound to the looper of the thread that constructs this object, so retryTask runs on that
	 * thread.
	 */
	Handler handler = new Handler();
	/**
	 * Queries TargetDao with the request month and flag 0, then passes the result to
	 * handleGlucoses. It reads currentUser's ID directly, so it is only scheduled from the userID
	 * != -1 branch.
	 */
	Runnable retryTask = new Runnable() {
		@Override
		public void run() {
			loading = true;
			Map<String,List<GlucoseValue>> tempGlucosesByMeal = TargetDao.groupGlucoseByDate(currentUser.getUser_id(), requestYear, requestMonth, 0);
			handleGlucoses(tempGlucosesByMeal);
		}
		
	};
		
	/**
	 * Returns null when the slot has no list or the position is past its end.
	 */
	public HealthCurvePoint getPoint(String meal,int position){
		if(pointsByMeal.get(meal)!=null&&pointsByMeal.get(meal).size()>position){
			return pointsByMeal.get(meal).get(position);
		}
		return null;
	}
	
	/**
	 * Returns 0 for a slot that has no list yet.
	 */
	public int getPointCount(String pointsKey){
		if(pointsByMeal.get(pointsKey)!=null){
			return pointsByMeal.get(pointsKey).size();
		}
		return 0;
	}
	
	/**
	 * Sorts each incoming list in place, newest first, then merges it into glucosesByMeal. An
	 * existing slot gets the batch appended after its earlier readings without re-sorting; a new
	 * slot stores the incoming list object itself. Points are built from this batch only:
	 * positions restart at 0, but day cursors carry over. When loading is set, setCurveView must
	 * already have been called.
	 */
	public void handleGlucoses( Map<String,List<GlucoseValue>> tempGlucosesByMeal){
		
		for(String key:tempGlucosesByMeal.keySet()){
			
			Collections.sort(tempGlucosesByMeal.get(key), glucoseComparator);
			if(glucosesByMeal.containsKey(key)){
				glucosesByMeal.get(key).addAll(tempGlucosesByMeal.get(key));
			}else{
				glucosesByMeal.put(key, tempGlucosesByMeal.get(key));
			
			
			}
			
		}
		Log.d("dealResult", "dealResult");
		buildPoints(tempGlucosesByMeal);
		Log.d("glucoses赋值后", glucosesByMeal.toString());
		if(loading){
			curveView.updateMaxValue();
			loading = false;
		}
	}
		
	
	
	/**
	 * Newest-first order lets buildPoints walk each list from index 0 while its day cursor moves
	 * backwards.
	 */
	Comparator<GlucoseValue> glucoseComparator = new Comparator<GlucoseValue>() {

		@Override
		public int compare(GlucoseValue lhs, GlucoseValue rhs) {
			return compareByTestTime(lhs, rhs);
		}

		// Orders newest first: positive when rhs is later, so lhs goes after it. Equal times give 0.
		public int compareByTestTime(GlucoseValue lhs, GlucoseValue rhs) {
			return rhs.getTest_time() > lhs.getTest_time() ? 1 : (rhs.getTest_time() < lhs.getTest_time() ? -1 : 0);
		}
	};
	
	
	public void setCurveView(HealthCurveView curveView) {
		this.curveView = curveView;
	}
	
	/**
	 * Returns the largest value among accumulated readings in the slots chosen by mode. The result
	 * starts at 0 and stays 0 when no reading matches.
	 */
	public float getMaxValue(){
		
		//计算当前模式下曲线的Y轴最大值
		float max = 0;
		for(String key:glucosesByMeal.keySet()){
			if(mode==0){
				if (key.equals("0")||key.equals("2")||key.equals("4")){
					int size = glucosesByMeal.get(key).size();
					for(int i=0;i<size;i++){
						max = max<glucosesByMeal.get(key).get(i).getValue()?glucosesByMeal.get(key).get(i).getValue():max;
					}
				}
			}else if(mode == 1){
				if (key.equals("1")||key.equals("3")||key.equals("5")){
					int size = glucosesByMeal.get(key).size();
					for(int i=0;i<size;i++){
						max = max<glucosesByMeal.get(key).get(i).getValue()?glucosesByMeal.get(key).get(i).getValue():max;
					}
				}
			}else if(mode == 2){
				if (key.equals("7")){
					int size = glucosesByMeal.get(key).size();
					for(int i=0;i<size;i++){
						max = max<glucosesByMeal.get(key).get(i).getValue()?glucosesByMeal.get(key).get(i).getValue():max;
					}
				}
			}
		}
		return max;
	}
	
	//month从0开始
	public static int getDaysInMonth(int year,int month){
		int day = 30;
		boolean leapYear = false;
		switch(month){
		case 0:
		case 2:
		case 4:
		case 6:
		case 7:
		case 9:
		case 11:
			day = 31;break;
		case 3:
		case 5:
		case 8:
		case 10:
			day = 30;break;
		case 1:
			// && binds tighter than ||, so this reads as (not a century and divisible by 4) or
			// divisible by 400.
			leapYear = year%100 != 0 && (year % 4 == 0) || (year % 400 == 0);
			day = leapYear?29:28;break;
			
		}
		return day;
	}
	
	/**
	 * Runs three independent passes, one per slot group (0/2/4, 1/3/5, 7), each with its own day
	 * cursor. The parameter shadows the glucosesByMeal field, so only the batch passed in is
	 * walked. Each outer iteration finds the next day, at or before the cursor, with a reading in
	 * any slot of the group. It then emits one point per slot, with hasData false where a slot has
	 * no reading that day, so the slot lists stay aligned by index.
	 */
	public void buildPoints(Map<String,List<GlucoseValue>> glucosesByMeal){
		boolean keepGoing;
		int breakfastPosition = 0;
		int lunchPosition = 0;
		int dinnerPosition = 0;
		do{
			keepGoing = false;
			boolean foundData = false;
			boolean hasBeforeBreakfast = false;
			boolean hasBeforeLunch = false;
			boolean hasBeforeDinner = false;
			//从当前日期逐日往前查找，直到找到有数据的一天
			do{
				// Next unconsumed reading of slot 0, or null when the slot is missing or used up.
				GlucoseValue breakfastGlucose = (glucosesByMeal.get("0")!=null&&glucosesByMeal.get("0").size()>breakfastPosition)?glucosesByMeal.get("0").get(breakfastPosition):null;
				// Same-day test: reading years are full years, and reading months are compared
				// with cursor month + 1 because the cursor month is 0-based.
				if(breakfastGlucose!=null&&breakfastGlucose.getTest_date().getYear()==beforeMealYear&&breakfastGlucose.getTest_date().getMonth()==beforeMealMonth+1 && breakfastGlucose.getTest_date().getDay()==beforeMealDay){
					keepGoing = true;
					hasBeforeBreakfast = true;
					foundData = true;
				}else if(breakfastGlucose!=null && (breakfastGlucose.getTest_date().getYear()*10000+breakfastGlucose.getTest_date().getMonth()*100+breakfastGlucose.getTest_date().getDay())<(beforeMealYear*10000+(beforeMealMonth+1)*100+beforeMealDay)){
					keepGoing = true;
				}
				GlucoseValue lunchGlucose = (glucosesByMeal.get("2")!=null&&glucosesByMeal.get("2").size()>lunchPosition)?glucosesByMeal.get("2").get(lunchPosition):null;
				if(lunchGlucose!=null&&lunchGlucose.getTest_date().getYear()==beforeMealYear&&lunchGlucose.getTest_date().getMonth()==beforeMealMonth+1 && lunchGlucose.getTest_date().getDay()==beforeMealDay){
					keepGoing = true;
					hasBeforeLunch = true;
					foundData = true;
				}else if(lunchGlucose!=null && (lunchGlucose.getTest_date().getYear()*10000+lunchGlucose.getTest_date().getMonth()*100+lunchGlucose.getTest_date().getDay())<(beforeMealYear*10000+(beforeMealMonth+1)*100+beforeMealDay)){
					keepGoing = true;
				}
				GlucoseValue dinnerGlucose = (glucosesByMeal.get("4")!=null&&glucosesByMeal.get("4").size()>dinnerPosition)?glucosesByMeal.get("4").get(dinnerPosition):null;
			
				if(dinnerGlucose!=null&&dinnerGlucose.getTest_date().getYear()==beforeMealYear&&dinnerGlucose.getTest_date().getMonth()==beforeMealMonth+1 && dinnerGlucose.getTest_date().getDay()==beforeMealDay){
					keepGoing = true;
					hasBeforeDinner  = true;
					foundData = true;
				}else if(dinnerGlucose!=null && (dinnerGlucose.getTest_date().getYear()*10000+dinnerGlucose.getTest_date().getMonth()*100+dinnerGlucose.getTest_date().getDay())<(beforeMealYear*10000+(beforeMealMonth+1)*100+beforeMealDay)){
					keepGoing = true;
					
				}
				// No slot has a reading on or before the cursor (each is null or later), so the
				// pass ends. keepGoing stays false, which also ends the outer loop.
				if(keepGoing==false){
					break;
				}
				// Steps the cursor back one day. At day 0 the month moves back, with month index 0
				// wrapping to 11 of the previous year, and the day becomes that month's last, e.g.
				// 31 for index 11.
				if(foundData==false){
					beforeMealDay--;
					if(beforeMealDay==0){
						beforeMealMonth--;
						if(beforeMealMonth<0){
							beforeMealMonth = 11;
							beforeMealYear --;
						}
						beforeMealDay = getDaysInMonth(beforeMealYear,beforeMealMonth);
					}
				}
			}while(!foundData);
			
			// The cursor does not move after a match. A second reading on the same day in a slot
			// therefore yields another point set for that day on the next iteration.
			if(keepGoing){
				HealthCurvePoint breakfastPoint = new HealthCurvePoint();
				if(hasBeforeBreakfast){
					GlucoseValue breakfastGlucose = glucosesByMeal.get("0").get(breakfastPosition);
					// The label is month/day as stored on the reading, e.g. "3/7".
					breakfastPoint.setLabel(breakfastGlucose.getTest_date().getMonth()+"/"+breakfastGlucose.getTest_date().getDay());
					breakfastPoint.setValue(breakfastGlucose.getValue());
					breakfastPoint.setLevel(breakfastGlucose.getValue_level());
					breakfastPoint.setHasData(true);
					// A reading is consumed only when matched, so older readings wait for their
					// own day.
					breakfastPosition++;
				}else{
					breakfastPoint.setHasData(false);
				}
				if(pointsByMeal.get("0") == null){
					pointsByMeal.put("0", new ArrayList<HealthCurvePoint>());
				}
				pointsByMeal.get("0").add(breakfastPoint);
				Log.d("早餐前", breakfastPoint.toString());
				
				HealthCurvePoint lunchPoint = new HealthCurvePoint();
				if(hasBeforeLunch){
					GlucoseValue lunchGlucose = glucosesByMeal.get("2").get(lunchPosition);
					lunchPoint.setLabel(lunchGlucose.getTest_date().getMonth()+"/"+lunchGlucose.getTest_date().getDay());
					lunchPoint.setValue(lunchGlucose.getValue());
					lunchPoint.setLevel(lunchGlucose.getValue_level());
					lunchPoint.setHasData(true);
					lunchPosition++;
				}else{
					lunchPoint.setHasData(false);
				}
				if(pointsByMeal.get("2") == null){
					pointsByMeal.put("2", new ArrayList<HealthCurvePoint>());
				}
				pointsByMeal.get("2").add(lunchPoint);
				Log.d("午餐前", lunchPoint.toString());
				HealthCurvePoint dinnerPoint = new HealthCurvePoint();
				if(hasBeforeDinner){
					GlucoseValue dinnerGlucose = glucosesByMeal.get("4").get(dinnerPosition);
					dinnerPoint.setLabel(dinnerGlucose.getTest_date().getMonth()+"/"+dinnerGlucose.getTest_date().getDay());
					dinnerPoint.setValue(dinnerGlucose.getValue());
					dinnerPoint.setLevel(dinnerGlucose.getValue_level());
					dinnerPoint.setHasData(true);
					dinnerPosition++;
				}else{
					dinnerPoint.setHasData(false);
				}
				if(pointsByMeal.get("4") == null){
					pointsByMeal.put("4", new ArrayList<HealthCurvePoint>());
				}
				pointsByMeal.get("4").add(dinnerPoint);
				Log.d("晚餐前", dinnerPoint.toString());
			}
		}while(keepGoing);
		
		// Second pass: the same search as above, over slots 1, 3 and 5 with the after-meal cursor.
		int  afterBreakfastPosition  = 0;
		int  afterLunchPosition 	 = 0;
		int  afterDinnerPosition 	 = 0;
	
		do{
			boolean hasBeforeBreakfast = false;
			boolean hasBeforeLunch = false;
			boolean hasBeforeDinner = false;
			boolean foundData = false;
			
			keepGoing = false;
			do{
				GlucoseValue afterBreakfastGlucose = (glucosesByMeal.get("1")!=null&&glucosesByMeal.get("1").size()>afterBreakfastPosition)?glucosesByMeal.get("1").get(afterBreakfastPosition):null;
				if(afterBreakfastGlucose!=null&&afterBreakfastGlucose.getTest_date().getYear()==afterMealYear&&afterBreakfastGlucose.getTest_date().getMonth()==afterMealMonth+1 && afterBreakfastGlucose.getTest_date().getDay()==afterMealDay){
					keepGoing = true;
					hasBeforeBreakfast = true;
					foundData = true;
				}else if(afterBreakfastGlucose!=null && (afterBreakfastGlucose.getTest_date().getYear()*10000+afterBreakfastGlucose.getTest_date().getMonth()*100+afterBreakfastGlucose.getTest_date().getDay())<(afterMealYear*10000+(afterMealMonth+1)*100+afterMealDay)){
					keepGoing = true;
				}
				GlucoseValue afterLunchGlucose = (glucosesByMeal.get("3")!=null&&glucosesByMeal.get("3").size()>afterLunchPosition)?glucosesByMeal.get("3").get(afterLunchPosition):null;
				if(afterLunchGlucose!=null&&afterLunchGlucose.getTest_date().getYear()==afterMealYear&&afterLunchGlucose.getTest_date().getMonth()==afterMealMonth+1 && afterLunchGlucose.getTest_date().getDay()==afterMealDay){
					keepGoing = true;
					hasBeforeLunch = true;
					foundData = true;
				}else if(afterLunchGlucose!=null && (afterLunchGlucose.getTest_date().getYear()*10000+afterLunchGlucose.getTest_date().getMonth()*100+afterLunchGlucose.getTest_date().getDay())<(afterMealYear*10000+(afterMealMonth+1)*100+afterMealDay)){
					keepGoing = true;
				}
				GlucoseValue afterDinnerGlucose = (glucosesByMeal.get("5")!=null&&glucosesByMeal.get("5").size()>afterDinnerPosition)?glucosesByMeal.get("5").get(afterDinnerPosition):null;
			
				if(afterDinnerGlucose!=null&&afterDinnerGlucose.getTest_date().getYear()==afterMealYear&&afterDinnerGlucose.getTest_date().getMonth()==afterMealMonth+1 && afterDinnerGlucose.getTest_date().getDay()==afterMealDay){
					keepGoing = true;
					hasBeforeDinner = true;
					foundData = true;
				}else if(afterDinnerGlucose!=null && (afterDinnerGlucose.getTest_date().getYear()*10000+afterDinnerGlucose.getTest_date().getMonth()*100+afterDinnerGlucose.getTest_date().getDay())<(afterMealYear*10000+(afterMealMonth+1)*100+afterMealDay)){
					keepGoing = true;
				}
				if(keepGoing==false){
					break;
				}
				if(foundData==false){
					afterMealDay--;
					if(afterMealDay==0){
						afterMealMonth--;
						if(afterMealMonth<0){
							afterMealMonth = 11;
							afterMealYear --;
						}
						afterMealDay = getDaysInMonth(afterMealYear,afterMealMonth);
					}
				}
			}while(!foundData);
			

			if(keepGoing){
				HealthCurvePoint breakfastPoint = new HealthCurvePoint();
				if(hasBeforeBreakfast){
					
					GlucoseValue afterBreakfastGlucose = glucosesByMeal.get("1").get(afterBreakfastPosition);
					breakfastPoint.setLabel(afterBreakfastGlucose.getTest_date().getMonth()+"/"+afterBreakfastGlucose.getTest_date().getDay());
					breakfastPoint.setValue(afterBreakfastGlucose.getValue());
					breakfastPoint.setLevel(afterBreakfastGlucose.getValue_level());
					breakfastPoint.setHasData(true);
					afterBreakfastPosition++;
				}else{
					breakfastPoint.setHasData(false);
				}
				if(pointsByMeal.get("1") == null){
					pointsByMeal.put("1", new ArrayList<HealthCurvePoint>());
				}
				pointsByMeal.get("1").add(breakfastPoint);
				Log.d("早餐后", breakfastPoint.toString());
				HealthCurvePoint lunchPoint = new HealthCurvePoint();
				if(hasBeforeLunch){
					GlucoseValue afterLunchGlucose = glucosesByMeal.get("3").get(afterLunchPosition);
					lunchPoint.setLabel(afterLunchGlucose.getTest_date().getMonth()+"/"+afterLunchGlucose.getTest_date().getDay());
					lunchPoint.setValue(afterLunchGlucose.getValue());
					lunchPoint.setLevel(afterLunchGlucose.getValue_level());
					lunchPoint.setHasData(true);
					afterLunchPosition++;
				}else{
					lunchPoint.setHasData(false);
				}
				if(pointsByMeal.get("3") == null){
					pointsByMeal.put("3", new ArrayList<HealthCurvePoint>());
				}
				pointsByMeal.get("3").add(lunchPoint);
				Log.d("午餐后", lunchPoint.toString());
				HealthCurvePoint dinnerPoint = new HealthCurvePoint();
				if(hasBeforeDinner){
					GlucoseValue afterDinnerGlucose = glucosesByMeal.get("5").get(afterDinnerPosition);
					dinnerPoint.setLabel(afterDinnerGlucose.getTest_date().getMonth()+"/"+afterDinnerGlucose.getTest_date().getDay());
					dinnerPoint.setValue(afterDinnerGlucose.getValue());
					dinnerPoint.setLevel(afterDinnerGlucose.getValue_level());
					dinnerPoint.setHasData(true);
					afterDinnerPosition++;
				}else{
					dinnerPoint.setHasData(false);
				}
				if(pointsByMeal.get("5") == null){
					pointsByMeal.put("5", new ArrayList<HealthCurvePoint>());
				}
				pointsByMeal.get("5").add(dinnerPoint);

				Log.d("晚餐后", dinnerPoint.toString());
			}
		}while(keepGoing);
		
		
		
		
		// Third pass, over slot 7 alone. The inner loop only leaves with keepGoing true after a
		// match, so every point here has data.
		int  sleepPosition = 0;
	
		do{
			boolean foundData = false;
			
			keepGoing = false;
			do{
			
				GlucoseValue sleepGlucose = (glucosesByMeal.get("7")!=null&&glucosesByMeal.get("7").size()>sleepPosition)?glucosesByMeal.get("7").get(sleepPosition):null;
				if(sleepGlucose!=null&&sleepGlucose.getTest_date().getYear()==sleepYear&&sleepGlucose.getTest_date().getMonth()==sleepMonth+1 && sleepGlucose.getTest_date().getDay()==sleepDay){
					keepGoing = true;
					foundData = true;
				}else if(sleepGlucose!=null && (sleepGlucose.getTest_date().getYear()*10000+sleepGlucose.getTest_date().getMonth()*100+sleepGlucose.getTest_date().getDay())<(sleepYear*10000+(sleepMonth+1)*100+sleepDay)){
					keepGoing = true;
				}
			
				
			
				
				if(keepGoing==false){
					break;
				}
				if(foundData==false){
					sleepDay--;
					if(sleepDay==0){
					sleepMonth--;
						if(sleepMonth<0){
							sleepMonth = 11;
							sleepYear --;
						}
						sleepDay = getDaysInMonth(sleepYear,sleepMonth);
					}
				}
			}while(!foundData);
			

			if(keepGoing){
				HealthCurvePoint sleepPoint = new HealthCurvePoint();
				
					
					GlucoseValue sleepGlucose = glucosesByMeal.get("7").get(sleepPosition);
					sleepPoint.setLabel(sleepGlucose.getTest_date().getMonth()+"/"+sleepGlucose.getTest_date().getDay());
					sleepPoint.setValue(sleepGlucose.getValue());
					sleepPoint.setLevel(sleepGlucose.getValue_level());
					sleepPoint.setHasData(true);
					sleepPosition++;
			
				
				if(pointsByMeal.get("7") == null){
					pointsByMeal.put("7", new ArrayList<HealthCurvePoint>());
				}
				pointsByMeal.get("7").add(sleepPoint);
				Log.d("睡前", sleepPoint.toString());
				
	
			}
		}while(keepGoing);
		
		
		
	}
	
}
