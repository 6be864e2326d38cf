/*
 * Stores doctors and their comments in a local database through one shared static xUtils DbUtils,
 * which init must set before any other call. Doctors are keyed by the _id column, which mirrors
 * the id field: reads copy _id into id, and writes copy id into _id. Saving an existing doctor
 * merges into the stored row only the fields that are non-empty or positive. After that, each
 * comment is linked by doctor_id and inserted or updated by its commnet_id. Database errors are
 * printed, and the read methods then return null.
 */
package com.privavo.cloud.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.models.Comment;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.util.StringUtils;

import java.util.List;

public class DoctorDao {
    /**
     * This stays null until init runs, and every other method dereferences it.
     */
    private static DbUtils dbUtils;

    public static void init(Context context) {
        dbUtils = DbUtils.create(context);
    }

    public static Doctor findDoctor(long id) {
        try {
            Doctor doctor = dbUtils.findFirst(Selector.from(Doctor.class).where(WhereBuilder.b("_id", "=", id)));
            if (doctor != null) {
                // Copies the stored _id into id, the field that saveOrUpdateDoctor reads, so a
                // loaded doctor can be saved back under the same key.
                doctor.setId(doctor.get_id());
                // Comments come from a second query on doctor_id. If that query throws, comments
                // is set to null.
                doctor.setComments(DoctorDao.findComments(id));
            }
            return doctor;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveOrUpdateDoctor(Doctor doctor) {
        // Decides between insert and merge. A lookup that throws also returns null, which leads to
        // an insert.
        Doctor db = DoctorDao.findDoctor(doctor.getId());
        try {
            // _id is the stored key, so it is set from id before both the insert and the update.
            doctor.set_id(doctor.getId());
            if (db == null) {
                dbUtils.save(doctor);
            } else {
                // On an update, the stored object db is what gets written. For example, an
                // incoming doctor with name "" and replycount 0 leaves the stored name and reply
                // count as they were.
                copy(db, doctor);
                dbUtils.update(db, WhereBuilder.b("_id", "=", doctor.get_id()));
            }
            // Comments are saved for new and existing doctors alike. A null list leaves the stored
            // comments untouched, and stored comments missing from the list are not deleted.
            if (doctor.getComments()!=null) {
                for (Comment comment : doctor.getComments()) {
                    comment.setDoctor_id(doctor.get_id());
                    saveOrUpdateComment(comment);
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void saveOrUpdateComment(Comment comment) {
        try {
            // Matches by commnet_id alone, not by doctor. An existing match is overwritten from
            // the given comment, including its doctor_id.
            Comment db = dbUtils.findFirst(Selector.from(Comment.class).where(WhereBuilder.b("commnet_id", "=", comment.getCommnet_id())));
            if (db == null) {
                dbUtils.save(comment);
            } else {
                dbUtils.update(comment, WhereBuilder.b("commnet_id", "=", comment.getCommnet_id()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public static List<Comment> findComments(long id) {
        try {
            List<Comment> comments = dbUtils.findAll(Selector.from(Comment.class).where(WhereBuilder.b("doctor_id", "=", id)));
            return comments;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Merges doctor into db in place. Strings are copied only when non-empty and numbers only when
     * above zero, so an update can never clear a field to empty or zero.
     */
    private static void copy(Doctor db, Doctor doctor) {

        if (db != null && doctor != null) {
            if (doctor.getUid() > 0) db.setUid(doctor.getUid());
            if (!StringUtils.isEmpty(doctor.getName())) db.setName(doctor.getName());
            if (!StringUtils.isEmpty(doctor.getDoctor_no())) db.setDoctor_no(doctor.getDoctor_no());
            if (doctor.getReplycount() > 0) db.setReplycount(doctor.getReplycount());
            if (!StringUtils.isEmpty(doctor.getAvatar())) db.setAvatar(doctor.getAvatar());
            if (!StringUtils.isEmpty(doctor.getTechtitle()))
                db.setTechtitle(doctor.getTechtitle());
            if (!StringUtils.isEmpty(doctor.getDepartment()))
                db.setDepartment(doctor.getDepartment());
            if (!StringUtils.isEmpty(doctor.getLong_name())) db.setLong_name(doctor.getLong_name());
            if (!StringUtils.isEmpty(doctor.getDescription()))
                db.setDescription(doctor.getDescription());

            // Each rating has a _with_profession companion that is copied only when the rating
            // itself is positive. For example, serveattitude 0 keeps both stored values even if
            // the incoming companion differs.
            if (doctor.getServeattitude() > 0) {
                db.setServeattitude(doctor.getServeattitude());
                db.setServeattitude_with_profession(doctor
                        .getServeattitude_with_profession());
            }
            if (doctor.getTechlevel() > 0) {
                db.setTechlevel(doctor.getTechlevel());
                db.setTechlevel_with_profession(doctor
                        .getTechlevel_with_profession());
            }
            if (doctor.getReplyspeed() > 0) {
                db.setReplyspeed(doctor.getReplyspeed());
                db.setReplyspeed_with_profession(doctor
                        .getReplyspeed_with_profession());
            }
            if (doctor.getRecommend() > 0) {
                db.setRecommend(doctor.getRecommend());
                db.setRecommend_with_profession(doctor
                        .getRecommend_with_profession());
            }
            if (doctor.getComprehensive() > 0) {
                db.setComprehensive(doctor.getComprehensive());
                db.setComprehensive_with_profession(doctor
                        .getComprehensive_with_profession());
            }
            if (!StringUtils.isEmpty(doctor.getHospital_name()))
                db.setHospital_name(doctor.getHospital_name());
            if (!StringUtils.isEmpty(doctor.getHospital_telephone()))
                db.setHospital_telephone(doctor.getHospital_telephone());
            if (!StringUtils.isEmpty(doctor.getHospital_grade()))
                db.setHospital_grade(doctor.getHospital_grade());
            if (!StringUtils.isEmpty(doctor.getHospital_address()))
                db.setHospital_address(doctor.getHospital_address());
            if (!StringUtils.isEmpty(doctor.getHospital_description()))
                db.setHospital_description(doctor.getHospital_description());
            if (!StringUtils.isEmpty(doctor.getHospital_mapimage()))
                db.setHospital_mapimage(doctor.getHospital_mapimage());
            // Coordinates are copied only when above zero, so an incoming value of zero or below
            // keeps the stored one.
            if (doctor.getHospital_longtitude() > 0)
                db.setHospital_longtitude(doctor.getHospital_longtitude());
            if (doctor.getHospital_latitude() > 0)
                db.setHospital_latitude(doctor.getHospital_latitude());
        }
    }
}
