/*
 * Supplies blood glucose data for a calendar one month at a time, caching a Monthly under a
 * "yyyy-MM" key in the inherited map. For the month at baseTime plus index, loadMonth starts a
 * server request, reloads from the local database, or keeps the cached copy, depending on login
 * state and the cached entry's flags. A server reply goes through resultCallback to
 * applyServerData. On a new thread, applyServerData replaces that month's database rows, fills the
 * cached entry and, only if the month is still the one shown, hands it to the listener.
 * Neighbouring months are offered as empty placeholders that load nothing.
 */
package com.privavo.cloud.widget;

import android.content.Context;

import com.privavo.cloud.db.GlucoseRecordManager;
import com.privavo.cloud.models.Monthly;
import com.privavo.cloud.models.User;
import com.privavo.cloud.net.GlucoseRequest;
import com.privavo.cloud.net.OnResult;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.ToastUtils;
import com.valvidor.tangguoyun.dao.GlucoseRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class GlucoseMonthlyProvider extends MonthlyProvider<GlucoseRecord> {

    public GlucoseMonthlyProvider(Context context) {
        super(context);
    }

    /**
     * Handles replies from getMyGlucoseHistory. Any code other than 200 logs and shows a short
     * toast, and leaves the cached month unfetched, so the next load while logged in asks again. A
     * 200 reply with null data does nothing. Otherwise the reply must carry year and month as
     * Integer, and a missing glucose map counts as an empty month, so that month's stored rows are
     * still cleared.
     */
    OnResult resultCallback = new OnResult() {
        @Override
        public void onResult(int resultCode, String message, Map<String, Object> data) {
            if (resultCode != 200) {
                LogUtil.d(HealthCalendarView.TAG, "from server fail" + message + DateTime.now().toString("HH:mm:ss:SSS"));
                ToastUtils.showShortToast("获取数据失败");
            } else {
                LogUtil.d(HealthCalendarView.TAG, "from server success" + DateTime.now().toString("HH:mm:ss:SSS"));
                if (data != null) {
                    int year = (Integer) data.get("year");
                    int month = (Integer) data.get("month");
                    LogUtil.d(HealthCalendarView.TAG, "from server success: year:" + year + " month:" + month);
                    Map<String, List<GlucoseRecord>> glucoses = null;
                    if (data.get("my_glucose_value") != null) {
                        glucoses = (Map<String, List<GlucoseRecord>>) data.get("my_glucose_value");
                    }
                    if (glucoses == null) {
                        glucoses = new HashMap<>();
                    }

                    applyServerData(glucoses, year, month);
                }
            }
        }
    };

    /**
     * A cached month is requested from the server again while logged in and not yet fetched. It is
     * read again from the database when marked changed, and otherwise left as it is. Database
     * reads here run on the calling thread.
     */
    private void loadMonth(DateTime dateTime) {
        LogUtil.d(HealthCalendarView.TAG, "currentTime:" + dateTime + dateTime.getYear() + dateTime.getMonthOfYear());
        String key = dateTime.toString("yyyy-MM");
        if (monthlies.containsKey(key)) {
            Monthly<GlucoseRecord> monthly = monthlies.get(key);
            if (SessionManager.getInstance().isLoggedIn() && !monthly.isHadGetFromServer()) {
                LogUtil.d(HealthCalendarView.TAG, "from server start:" + dateTime.getYear() + dateTime.getMonthOfYear() + DateTime.now().toString("HH:mm:ss:SSS"));
                GlucoseRequest.getMyGlucoseHistory(dateTime.getYear(), dateTime.getMonthOfYear(), resultCallback);
            } else if (monthly.isChanged()) {
                LogUtil.d(HealthCalendarView.TAG, "from DB start:" + DateTime.now().toString("HH:mm:ss:SSS"));
                Map<String, List<GlucoseRecord>> glucoses = GlucoseRecordManager.loadMonthGrouped(User.getUserIDOrNO(user), dateTime.getYear(), dateTime.getMonthOfYear(), 1);
                monthly.setGlucoses(glucoses);
                LogUtil.d(HealthCalendarView.TAG, "from DB end:" + DateTime.now().toString("HH:mm:ss:SSS"));
            } else {
                LogUtil.d(HealthCalendarView.TAG, "from memory");
            }
        } else {
            // The entry is cached with null data before any load, so applyServerData can find it
            // by key when the reply arrives.
            Monthly<GlucoseRecord> monthly = new Monthly<>(null, dateTime.getYear(), dateTime.getMonthOfYear());
            monthlies.put(key, monthly);
            if (SessionManager.getInstance().isLoggedIn()) {
                LogUtil.d(HealthCalendarView.TAG, "from server start:" + dateTime.getYear() + dateTime.getMonthOfYear() + DateTime.now().toString("HH:mm:ss:SSS"));
                GlucoseRequest.getMyGlucoseHistory(dateTime.getYear(), dateTime.getMonthOfYear(), resultCallback);
            } else {

                Map<String, List<GlucoseRecord>> glucoses = GlucoseRecordManager.loadMonthGrouped(User.getUserIDOrNO(user), dateTime.getYear(), dateTime.getMonthOfYear(), 1);
                monthly.setGlucoses(glucoses);
            }

        }

    }

    /**
     * Returns the cache entry for the shown month after loadMonth. When a server request was
     * started, that entry still holds its earlier data (null for a new month), and the fetched
     * data arrives later through the listener.
     */
    @Override
    public Monthly<GlucoseRecord> getCurrent() {
        LogUtil.d(HealthCalendarView.TAG, "getCur");
        DateTime currentTime = baseTime.plusMonths(index);

        loadMonth(currentTime);
        return monthlies.get(currentTime.toString("yyyy-MM"));
    }

    /**
     * Builds a fresh, uncached month with an empty map for the month after the shown one.
     * plusMonths rolls the year, so month 12 is followed by month 1 of the next year.
     */
    @Override
    public Monthly<GlucoseRecord> getNextEmpty() {
        LogUtil.d(HealthCalendarView.TAG, "getNextEmpty");
        DateTime dateTime = baseTime.plusMonths(index).plusMonths(1);
        return new Monthly<>(new HashMap<String, List<GlucoseRecord>>(), dateTime.getYear(), dateTime.getMonthOfYear());
    }

    /**
     * Same as getNextEmpty for the previous month; for example, month 1 gives month 12 of the year
     * before.
     */
    @Override
    public Monthly<GlucoseRecord> getPrevEmpty() {
        LogUtil.d(HealthCalendarView.TAG, "getNextEmpty");
        DateTime dateTime = baseTime.plusMonths(index).minusMonths(1);
        return new Monthly<>(new HashMap<String, List<GlucoseRecord>>(), dateTime.getYear(), dateTime.getMonthOfYear());
    }

    /**
     * Only flags a month already in the cache, so a later loadMonth that does not go to the server
     * reads it again from the database. Keys must use the yyyy-MM form; unknown keys are ignored.
     */
    @Override
    public void markChanged(String dateKey) {
        if (monthlies.containsKey(dateKey)) {
            Monthly<GlucoseRecord> monthly = monthlies.get(dateKey);
            monthly.setChanged(true);
        }
    }

    /**
     * Compares against baseTime plus index at the moment of the call, so a reply for a month the
     * user has already left is stored but not reported.
     */
    private boolean isCurrentMonth(Monthly<GlucoseRecord> monthly) {
        return monthly != null && monthly.getYear() == baseTime.plusMonths(index).getYear() && monthly.getMonth() == baseTime.plusMonths(index).getMonthOfYear();
    }

    /**
     * Each call runs on a new thread. The user's rows for the month are deleted before the reply's
     * rows are inserted, so earlier rows for that month are replaced. The key is rebuilt from day
     * 1 to match loadMonth's yyyy-MM form. A month missing from the cache is written to the
     * database only. The listener is called on this background thread.
     */
    public void applyServerData(final Map<String, List<GlucoseRecord>> glucoses, final int year, final int month) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                GlucoseRecordManager.deleteByMonth(User.getUserIDOrNO(user), year, month);
                for (String date : glucoses.keySet()) {
                    List<GlucoseRecord> data = glucoses.get(date);
                    GlucoseRecord.transformGlucoseValue(data, User.getUserIDOrNO(user) + "");
                    GlucoseRecordManager.insertAll(data);
                }
                Monthly<GlucoseRecord> monthly = null;
                String key = new DateTime(year, month, 1, 0, 0).toString("yyyy-MM");
                if (monthlies.containsKey(key)) {
                    monthly = monthlies.get(key);
                    monthly.setHadGetFromServer(true);
                    monthly.setGlucoses(glucoses);
                }

                if (isCurrentMonth(monthly)) {
                    LogUtil.d(HealthCalendarView.TAG, "call back:" + monthly.getYear() + " month:" + monthly.getMonth());
                    listener.onMonthlyLoaded(monthly);
                }
            }
        }.start();

    }


}
