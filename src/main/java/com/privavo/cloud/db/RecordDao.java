/*
 * Stores base records, dynamic records and their reports in a local database through one shared
 * static xUtils DbUtils, which init must set first. Base records are keyed by user_id, and dynamic
 * records and reports by _id. Each report points to its dynamic record through _p_id. Saving first
 * looks the row up, then inserts or updates it, and finding a dynamic record also loads its
 * reports. Database errors are printed, and the read methods then return null.
 */
package com.privavo.cloud.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.models.BaseRecord;
import com.privavo.cloud.models.DynamicRecord;
import com.privavo.cloud.models.DynamicRecord.Report;

import java.util.List;

public class RecordDao {
    private static DbUtils dbUtils;

    public static void init(Context context) {
        dbUtils = DbUtils.create(context);
    }

    public static BaseRecord findBaseRecord(int user_id) {
        try {
            BaseRecord baseRecord = dbUtils.findFirst(Selector.from(BaseRecord.class).where(WhereBuilder.b("user_id", "=", user_id)));
            return baseRecord;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveBaseRecord(BaseRecord baseRecord) {
        // A lookup that throws also returns null, so it leads to an insert.
        BaseRecord db = RecordDao.findBaseRecord(baseRecord.getUser_id());
        try {
            if (db == null) {
                dbUtils.save(baseRecord);
            } else {
                // There is no field-by-field merge here, unlike in DoctorDao. The given baseRecord
                // is written over the row that has the same user_id.
                dbUtils.update(baseRecord, WhereBuilder.b("user_id", "=", db.getUser_id()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 动态
    public static DynamicRecord findDynamicRecord(int id) {
        try {
            DynamicRecord dynamicRecord = dbUtils.findFirst(Selector.from(DynamicRecord.class).where(WhereBuilder.b("_id", "=", id)));
            if (dynamicRecord != null) {
                // Reports come from a second query for rows whose _p_id equals this record's _id.
                dynamicRecord.setReports(RecordDao.findReports(id));
            }
            return dynamicRecord;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveDynamicRecord(DynamicRecord dynamicRecord) {
        // Reports are written for both new and existing records.
        DynamicRecord db = RecordDao.findDynamicRecord(dynamicRecord.get_id());
        try {
            if (db == null) {
                dbUtils.save(dynamicRecord);
            } else {
                dbUtils.update(dynamicRecord, WhereBuilder.b("_id", "=", db.get_id()));
            }
            if (dynamicRecord.getReports() != null
                    && dynamicRecord.getReports().size() > 0) {
                for (int i = 0; i < dynamicRecord.getReports().size(); i++) {
                    // Each report is tied to this record before saving. saveReport matches it by
                    // id, so a stored report with that id is moved under this record. Stored
                    // reports missing from the list are kept.
                    dynamicRecord.getReports().get(i)
                            .set_p_id(dynamicRecord.get_id());
                    RecordDao.saveReport(dynamicRecord.getReports().get(i));
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void saveDynamicRecords(List<DynamicRecord> dynamicRecords) {
        try {
            if (dynamicRecords != null && dynamicRecords.size() > 0) {
                for (DynamicRecord temp : dynamicRecords) {
                    // Unlike saveDynamicRecord, this batch save writes no reports. For an existing
                    // record it changes only add_time on the stored row before updating it.
                    DynamicRecord db = RecordDao.findDynamicRecord(temp.get_id());
                    if (db == null) {
                        dbUtils.save(temp);
                    } else {
                        db.setAdd_time(temp.getAdd_time());
                        dbUtils.update(db, WhereBuilder.b("_id", "=", db.get_id()));
                    }
                }
            }
        } catch (DbException e) {
            // The try wraps the whole loop, so one failing record stops the rest of the batch.
            e.printStackTrace();
        }
    }

    public static void delete(int id) {
        try {
            // Removes only the dynamic record row. Its reports stay stored under the same _p_id.
            dbUtils.delete(DynamicRecord.class, WhereBuilder.b("_id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static Report findReport(int id) {
        try {
            Report report = dbUtils.findFirst(Selector.from(Report.class).where(
                    WhereBuilder.b("_id", "=", id)));
            if (report != null) {
                // Copies the stored _id into id, the field that saveReport reads, so a loaded
                // report saves back under its own key.
                report.setId(report.get_id());
            }
            return report;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveReport(Report report) {
        Report db = RecordDao.findReport(report.getId());

        try {
            // id is copied into _id before saving, so the stored key matches the one used for the
            // lookup.
            report.set_id(report.getId());
            if (db == null) {
                dbUtils.save(report);
            } else {
                dbUtils.update(report, WhereBuilder.b("_id", "=", report.get_id()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static List<Report> findReports(int _p_id) {
        try {
            // Loads the reports of one dynamic record and restores id from _id on each of them.
            List<Report> reports = dbUtils.findAll(Selector.from(Report.class).where(WhereBuilder.b("_p_id", "=", _p_id)));
            if (reports != null) {
                for (Report report : reports) {
                    report.setId(report.get_id());
                }
            }
            return reports;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
}
