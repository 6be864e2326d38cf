/*
 * Persists BaseRecord, DynamicRecord and DynamicRecord.Report rows through one static xUtils
 * DbUtils, so init must run before any other method or each call fails on a null db. Writes follow
 * one pattern: look the row up by its key, save it if absent, otherwise update it by that key. A
 * DynamicRecord owns its reports through their _p_id column: reading a record attaches them, and
 * saving one cascades to them. Each DbException is printed and swallowed, so callers see null
 * results or skipped writes.
 */
package com.privavo.cloud.database;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.models.BaseRecord;
import com.privavo.cloud.models.DynamicRecord;

import java.util.List;

public class RecordHandler {

    private static DbUtils db;

    public static void init(Context context) {
        db = DbUtils.create(context);
    }

    public static BaseRecord getBaseRecord(int user_id) {
        BaseRecord br = null;
        try {
            br = db.findFirst(Selector.from(BaseRecord.class).where(WhereBuilder.b("user_id", "=", user_id)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return br;
    }

    public static void saveOrUpdate(BaseRecord baseRecord) {
        // A lookup that throws also returns null here, so a failed read leads to an insert
        // attempt.
        BaseRecord br = getBaseRecord(baseRecord.getUser_id());
        try {
            if (br == null) {
                db.save(baseRecord);
            } else {
                db.update(baseRecord, WhereBuilder.b("user_id", "=", br.getUser_id()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static DynamicRecord getDynamicRecord(int id) {
        DynamicRecord dr = null;
        try {
            dr = db.findFirst(Selector.from(DynamicRecord.class).where(WhereBuilder.b("_id", "=", id)));
            // Reports are read with a second query on _p_id and attached only when the record
            // itself was found.
            if (dr != null) {
                dr.setReports(getDynamicRecordReports(id));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dr;
    }

    /**
     * Reports are written for both new and existing records, each first tagged with this record's
     * _id as its _p_id.
     */
    public static void saveOrUpdate(DynamicRecord dynamicRecord) {
        // The lookup also loads reports, but only whether it is null is used, to pick insert or
        // update.
        DynamicRecord dr = getDynamicRecord(dynamicRecord.get_id());
        try {
            if (dr == null) {
                db.save(dynamicRecord);
            } else {
                db.update(dynamicRecord, WhereBuilder.b("_id", "=", dr.get_id()));
            }
            // A null or empty report list writes nothing, and stored reports are never removed
            // here.
            if (dynamicRecord.getReports() != null && dynamicRecord.getReports().size() > 0) {
                for (int i = 0; i < dynamicRecord.getReports().size(); i++) {
                    dynamicRecord.getReports().get(i).set_p_id(dynamicRecord.get_id());
                    // Resolves to the Report overload, which keys each report by its id.
                    saveOrUpdate(dynamicRecord.getReports().get(i));
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * New records are inserted whole, but for an existing one only add_time is copied onto the
     * stored row before updating, and no reports are written; a DbException ends the loop and
     * leaves the later records unprocessed.
     */
    public static void save(List<DynamicRecord> dynamicRecords) {
        try {
            if (dynamicRecords != null && dynamicRecords.size() > 0) {
                for (DynamicRecord dynamicRecord : dynamicRecords) {
                    DynamicRecord dr = getDynamicRecord(dynamicRecord.get_id());
                    if (dr == null) {
                        db.save(dynamicRecord);
                    } else {
                        dr.setAdd_time(dynamicRecord.getAdd_time());
                        db.update(dr, WhereBuilder.b("_id", "=", dr.get_id()));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static List<DynamicRecord> getDynamicRecords(int user_id) {
        List<DynamicRecord> dynamicRecords = null;
        try {
            dynamicRecords = db.findAll(Selector.from(DynamicRecord.class).where(WhereBuilder.b("_user_id", "=", user_id)));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dynamicRecords;
    }

    /**
     * Removes only DynamicRecord rows with this _id; reports that point at it through _p_id stay
     * in their table.
     */
    public static void delete(int id) {
        try {
            db.delete(DynamicRecord.class, WhereBuilder.b("_id", "=", id));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public static DynamicRecord.Report getDynamicRecordReport(int id) {
        DynamicRecord.Report drr = null;
        try {
            drr = db.findFirst(Selector.from(DynamicRecord.Report.class).where(WhereBuilder.b("_id", "=", id)));
            if (drr != null) {
                // Mirrors the stored _id into id, the field saveOrUpdate(Report) uses as its key.
                drr.setId(drr.get_id());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return drr;
    }
    public static void saveOrUpdate(DynamicRecord.Report report) {
        DynamicRecord.Report re = getDynamicRecordReport(report.getId());
        try {
            // Copies id into _id after the lookup, so the saved or updated row is keyed by the
            // same value the lookup used.
            report.set_id(report.getId());
            if (re == null) {
                db.save(report);
            } else {
                db.update(report, WhereBuilder.b("_id", "=", report.get_id()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    /**
     * Lists every report whose _p_id is the given record _id, each with id mirrored from _id as in
     * getDynamicRecordReport; returns null if the query throws.
     */
    public static List<DynamicRecord.Report> getDynamicRecordReports(int id) {
        List<DynamicRecord.Report> reports = null;
        try {
            reports = db.findAll(Selector.from(DynamicRecord.Report.class).where(WhereBuilder.b("_p_id", "=", id)));
            if (reports != null) {
                for (DynamicRecord.Report r : reports) {
                    r.setId(r.get_id());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return reports;
    }

}
