package com.privavo.cloud.db;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.util.DateTimeUtils;
import com.valvidor.tangguoyun.dao.GlucoseRecord;
import com.valvidor.tangguoyun.dao.GlucoseRecordDao;
import com.valvidor.tangguoyun.dao.GlucoseRecordDao.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Glucose record accessor
 */
public class GlucoseRecordManager {

    /**
     * get the glucose record table access object
     * @return dao
     */
    private static GlucoseRecordDao getDao() {
        return CloudApplication.getInstance().getDaoSession().getGlucoseRecordDao();
    }

    /**
     * insert returns the new row id; a positive id counts as success.
     */
    public static synchronized boolean insert(GlucoseRecord glucoseRecord) {
        return getDao().insert(glucoseRecord) > 0;
    }

    /**
     * save a record list into local db
     */
    public static synchronized void insertAll(List<GlucoseRecord> records) {
        // All records are inserted in one transaction.
        getDao().insertInTx(records);
    }

    /**
     * update a glucose record
     */
    public static synchronized void update(GlucoseRecord glucoseRecord) {
        getDao().update(glucoseRecord);
    }

    /**
     * delete local glucose records
     */
    public static synchronized void deleteLocalRecords() {
        // Local records are the rows whose UserId equals NULL_USER_ID. Entities already loaded
        // stay in the session cache after the delete, because they are not detached.
        getDao().queryBuilder()
            .where(Properties.UserId.eq(GlucoseRecord.NULL_USER_ID))
            .buildDelete()
            .forCurrentThread()
            .executeDeleteWithoutDetachingEntities();
    }

    /**
     * delete a record by its id
     */
    public static synchronized void deleteById(long id) {
        getDao().queryBuilder()
            .where(Properties.Id.eq(id))
            .buildDelete()
            .forCurrentThread()
            .executeDeleteWithoutDetachingEntities();
    }

    /**
     * delete by user and month
     * @param month 1-12
     */
    public static synchronized void deleteByMonth(int currentUserId, int year, int month) {
        // month is 1-12; Joda throws for values outside that. The window is the whole calendar
        // month in the default time zone; for month 12 the end rolls over into the next year.
        DateTime beginTime = new DateTime(year, month, 1, 0, 0);
        DateTime endTime = beginTime.plusMonths(1);
        // MeasureTime is in seconds, hence the division by 1000. The lower bound is inclusive and
        // the upper bound exclusive, so a record at the first second of the next month is kept.
        getDao().queryBuilder().where(
                Properties.UserId.eq(currentUserId),
                Properties.MeasureTime.ge(beginTime.getMillis() / 1000),
                Properties.MeasureTime.lt(endTime.getMillis() / 1000)
        ).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * delete before a date
     */
    public static synchronized void deleteBefore(DateTime date) {
        // lt is strict, so a record at exactly the given second is kept. Rows of every user are
        // affected.
        getDao().queryBuilder().where(
                Properties.MeasureTime.lt(date.getMillis() / 1000)
        ).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * check if there are local records existing
     * @return boolean
     */
    public static synchronized boolean hasLocalRecords() {
        return getDao().queryBuilder()
                .where(Properties.UserId.eq(GlucoseRecord.NULL_USER_ID))
                .buildCount()
                .count() > 0;
    }

    /**
     * load local glucose records
     * @return list
     */
    public static synchronized List<GlucoseRecord> loadLocalRecords() {
        return getDao().queryBuilder()
                .where(Properties.UserId.eq(GlucoseRecord.NULL_USER_ID))
                .build()
                .forCurrentThread()
                .list();
    }

    /**
     * load glucose records by year and month
     * @param month 1-12!
     * @param group 0 groups by time point, 1 by date
     */
    public static Map<String, List<GlucoseRecord>> loadMonthGrouped(int userId, int year, int month, int group) {
        // Same month window and bounds as deleteByMonth. This method is not
        // synchronized, unlike the others.
        DateTime beginTime = new DateTime(year, month, 1, 0, 0);
        DateTime endTime = beginTime.plusMonths(1);
        HashMap<String, List<GlucoseRecord>> ret = new HashMap<>();
        List<GlucoseRecord> list = getDao()
            .queryBuilder()
            .where(
                Properties.UserId.eq(userId),
                Properties.MeasureTime.ge(beginTime.getMillis() / 1000),
                Properties.MeasureTime.lt(endTime.getMillis() / 1000)
            )
            .build()
            .forCurrentThread()
            .list();

        // An empty map, never null, is returned when nothing matches.
        if (list != null && !list.isEmpty()) {
            for (GlucoseRecord record : list) {
                String key = null;
                // A group other than 0 or 1 leaves key null, so every record lands in one list
                // under the null key, which HashMap allows.
                if (group == 0) {
                    key = "" + record.getMeasureTimePoint();
                } else
                if (group == 1) {
                    // Seconds are scaled back to millis before formatting.
                    key = DateTimeUtils.formatDateMillis(record.getMeasureTime() * 1000);
                }

                if (!ret.containsKey(key)) {
                    ArrayList<GlucoseRecord> sublist = new ArrayList<>();
                    sublist.add(record);
                    ret.put(key, sublist);
                } else {
                    ret.get(key).add(record);
                }
            }
        }
        return ret;
    }
}
