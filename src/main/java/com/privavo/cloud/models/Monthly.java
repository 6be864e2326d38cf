/*
 * Computes what a month calendar view needs from a year, a month and a map of day keys to health
 * values: the day count, the weekday of the 1st, the number of week rows, a selected day, and
 * three lists of day numbers coloured by each day's highest level. The constructor runs
 * initialize, which sets every derived field and then calls calcColors; setGlucoses swaps the map
 * and recolours. The two boolean flags are only stored and returned here.
 */
package com.privavo.cloud.models;

import com.privavo.cloud.util.DateTimeUtils;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.widget.HealthCalendarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Calendar model for one month. month is 1-based, as Joda expects. Map keys are "yyyy-MM-dd" days.
 */
public class Monthly<T extends HealthValue> {
    int year;
    int month;
    /**
     * Joda day of week of the 1st, 1 for Monday through 7 for Sunday.
     */
    int start;
    int lines;
    /**
     * initialize stores the month's day count here, not the current day; a local DateTime named
     * today then shadows this field for the rest of initialize.
     */
    int today;
    int select;

    List<Integer> reds;
    List<Integer> yellows;
    List<Integer> greens;

    /**
     * Stays null when the constructor is given null, and getValues then returns null; setGlucoses
     * instead replaces null with an empty map.
     */
    Map<String, List<T>> glucoses;
    private boolean hadGetFromServer;
    private boolean isChanged;

    int days;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getLines() {
        return lines;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public int getToday() {
        return today;
    }

    public List<Integer> getReds() {
        return reds;
    }

    public void setReds(List<Integer> reds) {
        this.reds = reds;
    }

    public List<Integer> getYellows() {
        return yellows;
    }

    public void setYellows(List<Integer> yellows) {
        this.yellows = yellows;
    }

    public List<Integer> getGreens() {
        return greens;
    }

    public void setGreens(List<Integer> greens) {
        this.greens = greens;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public Map<String, List<T>> getValues() {
        return glucoses;
    }

    public void setGlucoses(Map<String, List<T>> glucoses) {
        if (glucoses == null) {
            this.glucoses = new HashMap<>();
        } else {
            this.glucoses = glucoses;
        }
        calcColors();
    }

    public Monthly(Map<String, List<T>> glucoses, int year, int month) {
        initialize(glucoses, year, month);
    }

    public void initialize(Map<String, List<T>> glucoses, int year, int month) {
        this.year = year;
        this.month = month;
        this.glucoses = glucoses;
        this.days = 30; // 默认30天
        if (this.month == 1 || this.month == 3 || this.month == 5 || this.month == 7 || this.month == 8
                || this.month == 10 || this.month == 12) {
            days = 31;
        } else if (this.month == 2) {
            // Gregorian rule: divisible by 4 but not by 100, or divisible by 400, gives 29 days.
            if (((year % 100 != 0) && (year % 4 == 0)) || (year % 400 == 0)) // 闰年
                days = 29;
            else
                // 不是闰年
                days = 28;
        }
        today = days;
        DateTime today = DateTime.now();
        // 当天月份,选择当天，否则选择当月最后一天
        if (today.getYear() == year && today.getMonthOfYear() == month) {
            select = today.getDayOfMonth();
        } else {
            select = days;
        }
        // Fresh lists on every initialize; calcColors clears and fills them, so they must exist
        // before it runs.
        reds = new ArrayList<>();
        yellows = new ArrayList<>();
        greens = new ArrayList<>();
        start = new DateTime(year, month, 1, 0, 0).getDayOfWeek() ;
        // Ceiling of (start - 1 + days) / 7: a 31-day month starting on Sunday gives (6 + 31 + 6)
        // / 7 = 6 rows, a 28-day month starting on Monday gives 34 / 7 = 4.
        lines = (start - 1 + days + 6) / 7;
        LogUtil.log(HealthCalendarView.TAG, "calendar lines:" + lines + " start:" + start + " year:" + year + " month："
                + month);
        calcColors();
    }

    /**
     * Colours a day by the highest level among its values. Levels other than 0, 1 and 2 leave the
     * day in no list. Relies on days, year and month being set first.
     */
    private void calcColors() {
        reds.clear();
        yellows.clear();
        greens.clear();
        if (null != glucoses && glucoses.keySet().size() > 0) { // 当月有数据
            int level = 0;
            // Only days 1 to days are looked up, so map keys outside this month are ignored.
            for (int day = 1; day <= days; day++) {
                String dateKey = new DateTime(year, month, day, 0, 0).toString("yyyy-MM-dd");
                if (glucoses.containsKey(dateKey)) {
                    List<T> values = glucoses.get(dateKey);
                    // Starts at -1 so a day with an empty list matches no case and stays
                    // uncoloured; otherwise the loop keeps the maximum, e.g. levels 0, 2, 1 give 2
                    // and the day goes to reds.
                    level = -1;
                    int valueSize = values.size();
                    for (int position = 0; position < valueSize; position++) {
                        if (position == 0) {
                            level = values.get(position).getValue_level();
                        } else {
                            level = (values.get(position)).getValue_level() > level ? (values.get(position).getValue_level()) : level;
                        }
                    }
                    // 0 正常，1 偏高，2 过高
                    switch (level) {
                        case 0:
                            greens.add(day);
                            break;
                        case 1:
                            yellows.add(day);
                            break;
                        case 2:
                            reds.add(day);
                            break;
                    }
                }
            }
        }
    }

    public boolean isHadGetFromServer() {
        return hadGetFromServer;
    }

    public void setHadGetFromServer(boolean hadGetFromServer) {
        this.hadGetFromServer = hadGetFromServer;
    }

    /**
     * Uses the same yyyy-MM-dd form as calcColors, so the result can index the value map.
     */
    public String getCurSelectKey() {
        return new DateTime(year, month, select, 0, 0).toString("yyyy-MM-dd");
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    /**
     * True when that day's midnight lies before DateTimeUtils.todayEnd(); a day beyond the month,
     * such as 32, makes Joda throw instead.
     */
    public boolean isCanSelect(int day){
        return new DateTime(year, month, day, 0, 0).isBefore(DateTimeUtils.todayEnd());
    }
}
