/*
 * Stores doctors and their comments in a local database through one static xUtils DbUtils, which
 * init must create before any other call. Doctors are keyed by the _id column, which mirrors the
 * id field; comments are keyed by commnet_id and linked to a doctor by doctor_id. Saving a doctor
 * that already exists merges the incoming values into the stored row through copy instead of
 * overwriting it. Saving a list also records the doctor ids on the session user.
 */
package com.privavo.cloud.database;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.SessionConfig;
import com.privavo.cloud.models.Comment;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.User;
import com.privavo.cloud.util.Session;
import com.privavo.cloud.util.StringHandler;

import java.util.List;

public class DoctorHandler {
	private static DbUtils db;

	public static void init(Context context) {
		DoctorHandler.db = DbUtils.create(context);
	}

	/**
	 * Returns null when no row matches or the query throws; a doctor that is found gets id set
	 * from _id and its comments attached from getComments.
	 */
	public static Doctor getDoctor(long id) {
		Doctor obj = null;
		try {
			obj = db.findFirst(Selector.from(Doctor.class).where(
					WhereBuilder.b("_id", "=", id)));
			if (obj != null) {
				obj.setId(obj.get_id());
				obj.setComments(getComments(id));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static void saveOrUpdate(Doctor obj) {
		Doctor doc = getDoctor(obj.getId());
		try {
			// _id is set before either branch, so a new row is saved under the caller's id and the
			// update matches the existing row.
			obj.set_id(obj.getId());
			if (doc == null) {
				db.save(obj);
			} else {
				// The merged stored object is written instead of obj, so fields that obj leaves
				// empty or zero keep their stored values.
				copy(doc, obj);
				db.update(doc,
						WhereBuilder.b("_id", "=", Long.valueOf(obj.get_id())));
			}

			if (obj.getComments() != null) {
				for (Comment comment : obj.getComments()) {
					// Each comment is tied to this doctor before its own upsert by commnet_id.
					comment.setDoctor_id(obj.get_id());
					saveOrUpdate(comment);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void saveOrUpdate(List<Doctor> obj) {
		try {
			if ((obj != null) && (obj.size() > 0)) {
				String doctors = "";
				for (Doctor doctor : obj) {
					// Builds a list of ids, each followed by a pipe; doctors 3 and 7 give 3|7|.
					doctors += doctor.getId() + "|";
					Doctor doc = getDoctor(doctor.getId());
					doctor.set_id(doctor.getId());
					if (doc == null) {
						db.save(doctor);
					} else {
						copy(doc, doctor);
						db.update(doc,
								WhereBuilder.b("_id", "=", Long.valueOf(doctor.get_id())));
					}

					if (doctor.getComments() != null) {
						for (Comment comment : doctor.getComments()) {
							// Unlike the single-doctor overload, this one saves the comments
							// without setting doctor_id first.
							saveOrUpdate(comment);
						}
					}
				}

				// The list replaces the session user's stored doctor ids and is written to the
				// user row matched by mobile; a null or empty list skips this and leaves the
				// previous ids in place.
				User user = (User) Session.getSession().get(SessionConfig.USER);
				user.set_doctors(doctors);
				db.update(user, WhereBuilder.b("mobile", "=", user.getMobile()));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void saveOrUpdate(Comment obj) {
		try {
			// Upsert by commnet_id: the update writes the incoming comment over the matching row
			// instead of merging the two.
			Comment com = db.findFirst(Selector.from(Comment.class).where(WhereBuilder.b("commnet_id", "=", obj.getCommnet_id())));
			if (com == null) {
				db.save(obj);
			} else {
				db.update(obj, WhereBuilder.b("commnet_id", "=", obj.getCommnet_id()));
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if the query throws.
	 */
	public static List<Comment> getComments(long id) {
		List<Comment> obj = null;
		try {
			obj = db.findAll(Selector.from(Comment.class).where(WhereBuilder.b("doctor_id", "=", id)));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Copies from obj into doc only the values that carry data, that is, non-empty strings and
	 * numbers above zero. For example, an obj with replycount 0 leaves doc's stored count alone,
	 * while replycount 5 replaces it. Does nothing if either argument is null.
	 */
	private static void copy(Doctor doc, Doctor obj) {
		if ((doc == null) || (obj == null)) {
			return;
		}
	
		if (obj.getUid() > 0) {
			doc.setUid(obj.getUid());
		}
		if (!StringHandler.isEmpty(obj.getName())) {
			doc.setName(obj.getName());
		}
		if (!StringHandler.isEmpty(obj.getDoctor_no())) {
			doc.setDoctor_no(obj.getDoctor_no());
		}
		if (obj.getReplycount() > 0) {
			doc.setReplycount(obj.getReplycount());
		}
		if (!StringHandler.isEmpty(obj.getAvatar())) {
			doc.setAvatar(obj.getAvatar());
		}
		if (!StringHandler.isEmpty(obj.getTechtitle())) {
			doc.setTechtitle(obj.getTechtitle());
		}
		if (!StringHandler.isEmpty(obj.getDepartment())) {
			doc.setDepartment(obj.getDepartment());
		}
		if (!StringHandler.isEmpty(obj.getLong_name())) {
			doc.setLong_name(obj.getLong_name());
		}
		if (!StringHandler.isEmpty(obj.getDescription())) {
			doc.setDescription(obj.getDescription());
		}
		// Each score's _with_profession companion is copied only together with its score, and it
		// is copied whenever the score is positive, whatever value the companion holds.
		if (obj.getServeattitude() > 0) {
			doc.setServeattitude(obj.getServeattitude());
			doc.setServeattitude_with_profession(obj.getServeattitude_with_profession());
		}
		if (obj.getTechlevel() > 0) {
			doc.setTechlevel(obj.getTechlevel());
			doc.setTechlevel_with_profession(obj.getTechlevel_with_profession());
		}
		if (obj.getReplyspeed() > 0) {
			doc.setReplyspeed(obj.getReplyspeed());
			doc.setReplyspeed_with_profession(obj.getReplyspeed_with_profession());
		}
		if (obj.getRecommend() > 0) {
			doc.setRecommend(obj.getRecommend());
			doc.setRecommend_with_profession(obj.getRecommend_with_profession());
		}
		if (obj.getComprehensive() > 0) {
			doc.setComprehensive(obj.getComprehensive());
			doc.setComprehensive_with_profession(obj.getComprehensive_with_profession());
		}
		if (!StringHandler.isEmpty(obj.getHospital_name())) {
			doc.setHospital_name(obj.getHospital_name());
		}
		if (!StringHandler.isEmpty(obj.getHospital_telephone())) {
			doc.setHospital_telephone(obj.getHospital_telephone());
		}
		if (!StringHandler.isEmpty(obj.getHospital_grade())) {
			doc.setHospital_grade(obj.getHospital_grade());
		}
		if (!StringHandler.isEmpty(obj.getHospital_address())) {
			doc.setHospital_address(obj.getHospital_address());
		}
		if (!StringHandler.isEmpty(obj.getHospital_description())) {
			doc.setHospital_description(obj.getHospital_description());
		}
		if (!StringHandler.isEmpty(obj.getHospital_mapimage())) {
			doc.setHospital_mapimage(obj.getHospital_mapimage());
		}
		// Zero or negative coordinates are never copied, so a stored coordinate is kept when obj
		// carries none.
		if (0 < obj.getHospital_longtitude()) {
			doc.setHospital_longtitude(obj.getHospital_longtitude());
		}
		
		if (0 < obj.getHospital_latitude()) {
			doc.setHospital_latitude(obj.getHospital_latitude());
		}
	}
}
