/*
 * Adapts a day's step count to SportBaseRecord: its name is the pedometer title string, so
 * isPedometer holds; the sport amount is the step count, there is no begin time and the id is
 * fixed at -1. The date is kept as a yyyy-MM-dd string and parsed back through DateTimeUtils on
 * each read.
 */
package com.privavo.cloud.models;

import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.util.DateTimeUtils;

import java.util.Date;

import org.joda.time.DateTime;

public class PedometerRecord extends SportBaseRecord {
    private String date;
    private int steps;
    private int duration;
    private Date last_update;
    private float distance;

    @Override
    public String getName() {
        return CloudApplication.getInstance().getString(R.string.healthmanage_pedometer_title);
    }

    @Override
    public Date getBeginDateTime() {
        return null;
    }

    @Override
    public int getSportAmount() {
        return steps;
    }

    @Override
    public long getId() {
        return -1;
    }

    @Override
    public Date getDate() {
        return DateTimeUtils.parseDate(date).toDate();
    }

    /**
     * Keeps only the day in the default time zone, so getDate gives back that day as parsed by
     * DateTimeUtils, not the original time of day.
     */
    public void setDate(Date date) {
        this.date = new DateTime(date).toString("yyyy-MM-dd");
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getLast_update() {
        return last_update;
    }

    public void setLast_update(Date last_update) {
        this.last_update = last_update;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
