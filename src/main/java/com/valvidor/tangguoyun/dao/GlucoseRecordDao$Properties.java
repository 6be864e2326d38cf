package com.valvidor.tangguoyun.dao;

import de.greenrobot.dao.Property;

/**
 * The first Property argument is the ordinal. It equals the cursor offset in readEntity and is one
 * less than the bind index. Id is the primary key and maps to the _id column.
 */
public class GlucoseRecordDao$Properties {
	public final static Property Id = new Property(0, Long.class, "id", true, "_id");
	public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
	public final static Property RecordId = new Property(2, Long.class, "recordId", false, "RECORD_ID");
	public final static Property MeasureTime = new Property(3, Long.class, "measureTime", false, "MEASURE_TIME");
	public final static Property MeasureTimePoint = new Property(4, Integer.class, "measureTimePoint", false, "MEASURE_TIME_POINT");
	public final static Property Value = new Property(5, Float.class, "value", false, "VALUE");
	public final static Property Level = new Property(6, Integer.class, "level", false, "LEVEL");
	public final static Property AddTime = new Property(7, Long.class, "addTime", false, "ADD_TIME");
	public final static Property MeasureType = new Property(8, Integer.class, "measureType", false, "MEASURE_TYPE");
	public final static Property DeviceType = new Property(9, String.class, "deviceType", false, "DEVICE_TYPE");
	public final static Property Remark = new Property(10, String.class, "remark", false, "REMARK");
}
