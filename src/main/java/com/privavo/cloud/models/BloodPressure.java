/*
 * Bean for one blood pressure reading: patient name, both pressures, heart rate and test time.
 * Every field, numbers included, is a String, and nothing is parsed or checked.
 */
package com.privavo.cloud.models;

/**
 * 血压记录
 */
public class BloodPressure {
    private String id;
    private String patient_name;
    /**
     * Pressures and heart rate keep whatever text is set, so callers must parse them before
     * comparing or computing.
     */
    private String diastolic_pressure;
    private String systolic_pressure;
    private String heart_rate;
    /**
     * test_time is free text as well; its format is whatever the setter received.
     */
    private String test_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getDiastolic_pressure() {
        return diastolic_pressure;
    }

    public void setDiastolic_pressure(String diastolic_pressure) {
        this.diastolic_pressure = diastolic_pressure;
    }

    public String getSystolic_pressure() {
        return systolic_pressure;
    }

    public void setSystolic_pressure(String systolic_pressure) {
        this.systolic_pressure = systolic_pressure;
    }

    public String getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(String heart_rate) {
        this.heart_rate = heart_rate;
    }

    public String getTest_time() {
        return test_time;
    }

    public void setTest_time(String test_time) {
        this.test_time = test_time;
    }
}
