/*
 * Read-only holder: every field has a getter and none has a setter, so values come from whatever
 * fills the fields directly. getValue_level overrides HealthValue's, letting code that takes a
 * HealthValue read the level.
 */
package com.privavo.cloud.models;

/**
 * One blood-pressure reading of the month calendar; value_level 0 normal, 1 high, 2 too high.
 */
public class BloodPressureValue extends HealthValue {
    private int id;
    private int systolic_pressure;
    private int diastolic_pressure;
    private int heart_rate;
    private long test_time;
    private int value_level;

    public int getId() { return id; }
    public int getSystolic_pressure() { return systolic_pressure; }
    public int getDiastolic_pressure() { return diastolic_pressure; }
    public int getHeart_rate() { return heart_rate; }
    public long getTest_time() { return test_time; }

    @Override
    public int getValue_level() { return value_level; }
}
