/*
 * Base for month-by-month health data sources behind the calendar view. It fixes baseTime and
 * today's day of the month at construction and treats index as an offset in months from that base.
 * Subclasses therefore resolve the shown month as baseTime plus index. Loaded months are cached in
 * monthlies by key. The listener starts as a no-op, so subclasses can call it before setListener
 * replaces it.
 */
package com.privavo.cloud.widget;

import android.content.Context;

import com.privavo.cloud.models.HealthValue;
import com.privavo.cloud.models.Monthly;
import com.privavo.cloud.models.User;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

public abstract class MonthlyProvider<T extends HealthValue> {

    public HealthCalendarView calendarView;
    public Context context;
    SessionManager userManager = SessionManager.getInstance();
    public User user;
    public DateTime baseTime;
    public int index;
    public int today;
    public Map<String, Monthly> monthlies;
    public MonthlyProvider(Context context) {
        this.context = context;
        this.baseTime = DateTime.now();
        today = baseTime.getDayOfMonth();
        user = SessionManager.getInstance().getUser();
        monthlies = new HashMap<>();
    }
    MonthlyListener listener = new MonthlyListener() {
        @Override
        public void onMonthlyLoaded(Monthly monthly) {

        }
    };
    public void setListener(MonthlyListener listener) {
        this.listener = listener;
    }

    public abstract Monthly<T> getCurrent();

    public abstract Monthly<T> getNextEmpty();

    public abstract Monthly<T> getPrevEmpty();


    public abstract void markChanged(String dateKey);

    public int getIndex() {
        return index;
    }

    /**
     * Only stores the offset; data for the new month loads on the next getCurrent call.
     */
    public void setIndex(int index) {
        LogUtil.d(HealthCalendarView.TAG, "setIndex:" + index);
        this.index = index;
    }

    public void setCalendarView(HealthCalendarView calendarView) {
        this.calendarView = calendarView;
    }
}
