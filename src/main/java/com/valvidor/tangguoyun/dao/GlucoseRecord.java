/*
 * Holds one reading in boxed fields, so any column may be null, and plugs into HealthValue through
 * getValue_level. A stored level wins; without one, the level is worked out from the value and its
 * time point by GlucoseValue. transformGlucoseValue turns fetched readings into new local rows of
 * one user, and __setDaoSession stores the session the entity belongs to.
 */
package com.valvidor.tangguoyun.dao;

import com.privavo.cloud.models.GlucoseValue;
import com.privavo.cloud.models.HealthValue;

import java.util.List;

/**
 * Entity of the GLUCOSE_RECORD table: one glucose reading. Times are in seconds; recordId is the
 * server's id; userId is NULL_USER_ID for readings taken while logged out; measureType 0 is a
 * device reading, 1 one typed in by hand.
 */
public class GlucoseRecord extends HealthValue {
    /**
     * A string so that it sits in the userId column alongside real user ids.
     */
    public static final String NULL_USER_ID = "-1";

    /**
     * Local primary key; null means the row has not been inserted yet.
     */
    private Long id;
    private String userId;
    private Long recordId;
    private Long measureTime;
    private Integer measureTimePoint;
    private Float value;
    private Integer level;
    private Long addTime;
    private Integer measureType;
    private String deviceType;
    private String remark;

    /**
     * Transient, so it is left out when the record is serialised; it is set only through
     * __setDaoSession.
     */
    private transient DaoSession daoSession;

    public GlucoseRecord() {
    }

    public GlucoseRecord(Long id, String userId, Long recordId, Long measureTime, Integer measureTimePoint,
                         Float value, Integer level, Long addTime, Integer measureType, String deviceType, String remark) {
        this.id = id;
        this.userId = userId;
        this.recordId = recordId;
        this.measureTime = measureTime;
        this.measureTimePoint = measureTimePoint;
        this.value = value;
        this.level = level;
        this.addTime = addTime;
        this.measureType = measureType;
        this.deviceType = deviceType;
        this.remark = remark;
    }

    /** Makes server records local rows of the given user (new rows: no local id). */
    public static void transformGlucoseValue(List<GlucoseRecord> records, String userId) {
        // The records are changed in place and an empty list does nothing; recordId is kept, so
        // each new local row still carries the server's id.
        for (GlucoseRecord record : records) {
            record.setUserId(userId);
            record.setId(null);
        }
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public boolean isMachineMeasure() {
        // A null measureType gives false, the same as a hand-typed reading.
        return measureType != null && measureType == 0;
    }

    @Override
    public int getValue_level() {
        // A stored level is returned as it is, even if value or measureTimePoint were changed
        // afterwards through their setters.
        if (level != null) {
            return level;
        }
        // Works the level out from the value and its time point, the same way RulerWheel colours
        // the value under its line.
        return GlucoseValue.getValueLevel(value, measureTimePoint);
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public Long getRecordId() { return recordId; }
    public void setRecordId(Long recordId) { this.recordId = recordId; }
    public Long getMeasureTime() { return measureTime; }
    public void setMeasureTime(Long measureTime) { this.measureTime = measureTime; }
    public Integer getMeasureTimePoint() { return measureTimePoint; }
    public void setMeasureTimePoint(Integer measureTimePoint) { this.measureTimePoint = measureTimePoint; }
    public Float getValue() { return value; }
    public void setValue(Float value) { this.value = value; }
    public Integer getLevel() { return level; }
    public void setLevel(Integer level) { this.level = level; }
    public Long getAddTime() { return addTime; }
    public void setAddTime(Long addTime) { this.addTime = addTime; }
    public Integer getMeasureType() { return measureType; }
    public void setMeasureType(Integer measureType) { this.measureType = measureType; }
    public String getDeviceType() { return deviceType; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
}
