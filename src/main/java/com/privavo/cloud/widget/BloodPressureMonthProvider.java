/*
 * Supplies month-by-month blood pressure data for a calendar, keyed by "yyyy-MM" in the inherited
 * monthlies map. getCurrent works out the shown month as baseTime plus index months and makes sure
 * requestMonth has put an entry for it. requestMonth stores an empty placeholder and, when logged
 * in, asks the server. The reply reaches resultCallback and then onMonthLoaded, which fills the
 * placeholder and calls the listener only if that month is still the one shown. getNextEmpty and
 * getPrevEmpty build empty neighbouring months and send no request.
 */
package com.privavo.cloud.widget;

import android.content.Context;
import android.widget.Toast;

import com.privavo.cloud.models.BloodPressureValue;
import com.privavo.cloud.models.Monthly;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.SessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class BloodPressureMonthProvider extends MonthlyProvider<BloodPressureValue> {

    public BloodPressureMonthProvider(Context context) {
        super(context);
    }

    @Override
    public Monthly getNextEmpty() {
        LogUtil.debug(HealthCalendarView.TAG, "getNextEmpty");
        // plusMonths rolls over the year, so if the shown month is December, the next month is
        // January of the following year.
        DateTime nextMonth = baseTime.plusMonths(index).plusMonths(1);
        return new Monthly<BloodPressureValue>(new HashMap<String, List<BloodPressureValue>>(), nextMonth.getYear(), nextMonth.getMonthOfYear());
    }

    @Override
    public Monthly getPrevEmpty() {
        LogUtil.debug(HealthCalendarView.TAG, "getNextEmpty");
        // As in getNextEmpty, minusMonths(1) from January gives December of the year before.
        DateTime prevMonth = baseTime.plusMonths(index).minusMonths(1);
        return new Monthly<BloodPressureValue>(new HashMap<String, List<BloodPressureValue>>(), prevMonth.getYear(), prevMonth.getMonthOfYear());
    }

    @Override
    public void markChanged(String formatTime) {

    }

    @Override
    public Monthly getCurrent() {
        LogUtil.debug(HealthCalendarView.TAG, "getCur");
        DateTime currentTime = baseTime.plusMonths(index);
        requestMonth(currentTime);
        // requestMonth always leaves an entry under this key, so this is not null, but it may be
        // an empty placeholder until the server replies.
        return monthlies.get(currentTime.toString("yyyy-MM"));
    }

    private void requestMonth(DateTime currentTime) {
        LogUtil.debug(HealthCalendarView.TAG, "currentTime:" + currentTime + currentTime.getYear() + currentTime.getMonthOfYear());
        String key = currentTime.toString("yyyy-MM");
        // Memory is reused only once the server has filled the month. An entry that is still a
        // placeholder is replaced and asked for again.
        if (monthlies.containsKey(key) && monthlies.get(key).isHadGetFromServer()) {
            Monthly result = monthlies.get(key);
            LogUtil.debug(HealthCalendarView.TAG, "from memory");
            return;
        }
        Monthly<BloodPressureValue> placeHolder=new Monthly<BloodPressureValue>(new HashMap<String, List<BloodPressureValue>>(), currentTime.getYear(), currentTime.getMonthOfYear());
        // The placeholder must be in the map before the request, because onMonthLoaded only fills
        // months whose key already exists. Without it the reply would be dropped and the listener
        // never called.
        monthlies.put(key,placeHolder);
        // When logged out, the placeholder stays empty and is never marked as loaded, so each
        // later getCurrent builds a new one.
        if (SessionManager.getInstance().isLoggedIn()) {
            LogUtil.debug(HealthCalendarView.TAG,"from server:"+currentTime.getYear()+currentTime.getMonthOfYear());
            GlucoseRequest.getMyBloodPressure(currentTime.getYear(), currentTime.getMonthOfYear(),resultCallback);
        }
    }

    OnResult resultCallback = new OnResult() {

        @SuppressWarnings("unchecked")
        @Override
        public void onResult(int status, String info, Map<String, Object> map) {
            // On a non-200 status the info text is shown as a toast and the month keeps its empty
            // placeholder.
            if (status != 200) {
                Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            } else {
                if (map == null || map.get("my_glucose_value") == null) {
                    return;
                }
                Map<String, List<BloodPressureValue>> glucoses = (Map<String, List<BloodPressureValue>>) map.get("my_glucose_value");
                // The reply must carry year and month. Unboxing a missing value throws.
                int year = (Integer) map.get("year");
                int month = (Integer) map.get("month");
                // A null value list is turned into an empty map, so the month is still marked as
                // loaded, with no readings.
                if ( glucoses == null ) {
                    glucoses = new HashMap<String, List<BloodPressureValue>>();
                }
                onMonthLoaded(glucoses, year, month);

            }
        }


    };

    public void onMonthLoaded(Map<String,List<BloodPressureValue>> glucoses,int year,int month){
        Monthly result=null;
        // The key is rebuilt in the same "yyyy-MM" form that requestMonth used, so the reply finds
        // its placeholder.
        String key=new DateTime(year,month,1,0,0).toString("yyyy-MM");
        if (monthlies.containsKey(key)){
            result=monthlies.get(key);
            result.setHadGetFromServer(true);
            result.setGlucoses(glucoses);
        }
        // If the user has paged to another month, the data is still stored but the listener is not
        // told.
        if (isCurrentMonth(result)){
            LogUtil.debug(HealthCalendarView.TAG,"call back:"+result.getYear()+" month:"+result.getMonth());
            listener.onMonthlyLoaded(result);
        }
    }

    /**
     * Both checks recompute baseTime plus index, so a reply counts as current only for the month
     * shown at the time it arrives.
     */
    private boolean isCurrentMonth(Monthly<BloodPressureValue> monthly) {
        return monthly!=null&&monthly.getYear()==baseTime.plusMonths(index).getYear()&&monthly.getMonth()==baseTime.plusMonths(index).getMonthOfYear();
    }
}
