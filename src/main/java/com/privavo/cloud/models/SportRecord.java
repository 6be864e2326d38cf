/*
 * Holds one sport session and maps it onto the SportBaseRecord contract through its overrides.
 */
package com.privavo.cloud.models;

import java.util.Date;

/**
 * One sport the user did: its type, duration (minutes), calories and time span.
 */
public class SportRecord extends SportBaseRecord {
    private long id;
    private long typeId;
    private String name;
    private String memo;
    private int duration;
    private Date begin_time;
    private Date end_time;

    @Override
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getTypeId() { return typeId; }
    public void setTypeId(long typeId) { this.typeId = typeId; }
    /**
     * getName is also an override, so code working through the base type reads this record's own
     * name.
     */
    @Override
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMemo() { return memo; }
    public void setMemo(String memo) { this.memo = memo; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public Date getBegin_time() { return begin_time; }
    public void setBegin_time(Date begin_time) { this.begin_time = begin_time; }
    public Date getEnd_time() { return end_time; }
    public void setEnd_time(Date end_time) { this.end_time = end_time; }

    /**
     * Both getBeginDateTime and getDate return begin_time, so code working through SportBaseRecord
     * dates the record by when it started, never by end_time.
     */
    @Override
    public Date getBeginDateTime() { return begin_time; }

    @Override
    public Date getDate() { return begin_time; }

    /**
     * The sport amount is the duration in minutes, so a 30-minute session reports 30 here.
     */
    @Override
    public int getSportAmount() { return duration; }
}
