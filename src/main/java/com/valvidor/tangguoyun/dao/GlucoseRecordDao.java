/*
 * Maps GlucoseRecord entities to the GLUCOSE_RECORD SQLite table for greenDAO. createTable and
 * dropTable manage the schema. bindValues writes an entity's fields into a statement by column
 * position, and readKey and the readEntity methods read them back from a cursor in that order. The
 * column order in createTable, the bind indexes, the cursor offsets and the Properties ordinals
 * must stay aligned.
 */
package com.valvidor.tangguoyun.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class GlucoseRecordDao extends AbstractDao<GlucoseRecord, Long> {

	public static final String TABLENAME = "GLUCOSE_RECORD";
	/**
	 * Stays null when the config-only constructor is used, so attached entities then receive a
	 * null session.
	 */
	private DaoSession daoSession;

	public GlucoseRecordDao(DaoConfig config) {
		super(config);
	}

	public GlucoseRecordDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/**
	 * With ifNotExists true this runs CREATE TABLE IF NOT EXISTS, which does nothing on an
	 * existing table; with false it fails if the table exists. _id, as INTEGER PRIMARY KEY, is the
	 * SQLite rowid.
	 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE "
				+ constraint
				+ "'GLUCOSE_RECORD' ("
				+ "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "'USER_ID' TEXT NOT NULL ,"
				+ "'RECORD_ID' INTEGER,"
				+ "'MEASURE_TIME' INTEGER,"
				+ "'MEASURE_TIME_POINT' INTEGER,"
				+ "'VALUE' REAL,"
				+ "'LEVEL' INTEGER,"
				+ "'ADD_TIME' INTEGER,"
				+ "'MEASURE_TYPE' INTEGER,"
				+ "'DEVICE_TYPE' TEXT,"
				+ "'REMARK' TEXT);");

	}

	public static void dropTable(SQLiteDatabase db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "'GLUCOSE_RECORD'";
		db.execSQL(sql);
	}

	@Override
	protected void bindValues(SQLiteStatement stmt, GlucoseRecord entity) {
		// Clearing sets every slot to NULL, so a field skipped below because it is null is written
		// as NULL rather than a value left from an earlier bind.
		stmt.clearBindings();

		// Bind indexes are 1-based in column order; a null id leaves _id NULL so SQLite assigns
		// the next key.
		Long id = entity.getId();
		if (id != null) {
			stmt.bindLong(1, id);
		}
		stmt.bindString(2, entity.getUserId());

		Long recordId = entity.getRecordId();
		if (recordId != null) {
			stmt.bindLong(3, recordId);
		}
		Long measureTime = entity.getMeasureTime();
		if (measureTime != null) {
			stmt.bindLong(4, measureTime);
		}
 
		Integer measureTimePoint = entity.getMeasureTimePoint();
		if (measureTimePoint != null) {
			stmt.bindLong(5, measureTimePoint);
		}
 
		// The Float is widened to double for binding and read back with getFloat.
		Float value = entity.getValue();
		if (value != null) {
			stmt.bindDouble(6, value);
		}
 
		Integer level = entity.getLevel();
		if (level != null) {

			stmt.bindLong(7, level);
		}

		Long addTime = entity.getAddTime();
		if (addTime != null) {
			stmt.bindLong(8, addTime);
		}

		Integer measureType = entity.getMeasureType();
		if (measureType != null) {
			stmt.bindLong(9, measureType);
		}

		String deviceType = entity.getDeviceType();
		if (deviceType != null) {
			stmt.bindString(10, deviceType);
		}

		String remark = entity.getRemark();
		if (remark != null) {
			stmt.bindString(11, remark);
		}
	}

	@Override
	protected void attachEntity(GlucoseRecord entity) {
		// The entity receives the session this DAO was built with.
		super.attachEntity(entity);
		entity.__setDaoSession(daoSession);
	}

	@Override
	public Long readKey(Cursor cursor, int offset) {
		// offset is where this entity's columns begin in the cursor, and the key is the first of
		// them; with offset 3 the id comes from column 3.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public GlucoseRecord readEntity(Cursor cursor, int offset) {
		// Cursor indexes are 0-based, one below the bind index of the same column: userId at
		// offset + 1 was bound at 2. Nullable columns are checked with isNull because the
		// primitive getters cannot return null.
		GlucoseRecord entity = new GlucoseRecord(
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.getString(offset + 1), // userId
				cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), 
				cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3),
				cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // measureTimePoint
				cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // value
				cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // level
				cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7),
				cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8),
				cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // deviceType
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // remark
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, GlucoseRecord entity, int offset) {
		// Refills an existing entity in place, using the same column order as the constructor call
		// above.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor
				.getLong(offset + 0));
		entity.setUserId(cursor.getString(offset + 1));
		entity.setRecordId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
		entity.setMeasureTime(cursor.isNull(offset + 3) ? null : cursor
				.getLong(offset + 3));
		entity.setMeasureTimePoint(cursor.isNull(offset + 4) ? null : cursor
				.getInt(offset + 4));
		entity.setValue(cursor.isNull(offset + 5) ? null : cursor
				.getFloat(offset + 5));
		entity.setLevel(cursor.isNull(offset + 6) ? null : cursor
				.getInt(offset + 6));
		entity.setAddTime(cursor.isNull(offset + 7) ? null : cursor
				.getLong(offset + 7));
		entity.setMeasureType(cursor.isNull(offset + 8) ? null : cursor
				.getInt(offset + 8));
		entity.setDeviceType(cursor.isNull(offset + 9) ? null : cursor
				.getString(offset + 9));
		entity.setRemark(cursor.isNull(offset + 10) ? null : cursor
				.getString(offset + 10));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(GlucoseRecord entity, long rowId) {

		// Because _id is INTEGER PRIMARY KEY, the rowId from the insert is the new id, so it is
		// copied into the entity.
		entity.setId(rowId);
		return rowId;
	}

	@Override
	public Long getKey(GlucoseRecord entity) {
		return (entity != null) ? entity.getId() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		return true;
	}

    /**
     * Each ordinal equals the column's cursor offset, true marks Id as the primary key, and the
     * last argument is the column name used in queries.
     */
    public static class Properties {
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
}
