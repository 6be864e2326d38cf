package com.privavo.cloud.models;

import com.privavo.cloud.ui.tools.glucose.GlucoseSectionCache;

/**
 * One glucose reading from the server. Stored rows are keyed by _id, which mirrors the server id
 * (the first field, id, is the local row id); test_date is kept as JSON text in _test_date.
 */
public class GlucoseValue extends HealthValue {
    private int id;
    private int _id;
    private int user_id;
    private int testtime_point;
    private int value_level;
    private long test_time;
    private long add_time;
    private float value;
    private String _test_date;
    private String _remarks;
    private TestDate test_date;

    /** The day of the reading; month is 1-12. */
    public static class TestDate {
        private int year;
        private int month;
        private int day;

        public int getYear() { return year; }
        public int getMonth() { return month; }
        public int getDay() { return day; }
    }

    /** The level (0 normal, 1 high, 2 too high) by the glucose sections of the time point. */
    public static int getValueLevel(float value, int testtime_point) {
        GlucoseSection section = GlucoseSectionCache.getInstance().getSections().get(String.valueOf(testtime_point));
        return section == null ? 0 : section.getLevel(value).getFlag();
    }

    public static String getValueLevelStr(float value, int testtime_point) {
        return new String[]{"正常", "偏高", "过高"}[getValueLevel(value, testtime_point)];
    }

    public static int getColor(int level) {
        return GlucoseLevel.getLevelByFlag(level).getColor();
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }
    public int getUser_id() { return user_id; }
    public void setUser_id(int user_id) { this.user_id = user_id; }
    public int getTesttime_point() { return testtime_point; }
    public void setTesttime_point(int testtime_point) { this.testtime_point = testtime_point; }
    @Override
    public int getValue_level() { return value_level; }
    public void setValue_level(int value_level) { this.value_level = value_level; }
    public long getTest_time() { return test_time; }
    public void setTest_time(long test_time) { this.test_time = test_time; }
    public long getAdd_time() { return add_time; }
    public float getValue() { return value; }
    public void setValue(float value) { this.value = value; }
    public String get_test_date() { return _test_date; }
    public void set_test_date(String _test_date) { this._test_date = _test_date; }
    public String get_remarks() { return _remarks; }
    public TestDate getTest_date() { return test_date; }
    public void setTest_date(TestDate test_date) { this.test_date = test_date; }
}
