/*
 * Builds each doctor call from an R.string path and query or body pairs, then hands it to Requests
 * with a Reader that copies parsed fields of the reply's data object into the result map.
 * Overloads taking Resources delegate to or mirror the plain ones. Calls that only send changes
 * pass null for the Reader.
 */
package com.privavo.cloud.net;

import android.content.res.Resources;

import com.google.gson.reflect.TypeToken;
import com.privavo.cloud.models.Comment;
import com.privavo.cloud.models.Doctor;
import com.privavo.cloud.models.Duty;
import com.privavo.cloud.models.Takeno;
import com.valvidor.tangguoyun.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生相关网络请求集合: doctor lists, my doctors, details, duties and bookings, comments.
 */
public class DoctorRequest {

    /**
     * @param type 1 default order, 2 by score, 3 by reply speed; echoed under "type"
     */
    public static void loadDoctors(Resources resources, String key, int page, int pageSize, int type, OnResult result) {
        // Delegates to the overload without Resources, passing every other argument through
        // unchanged.
        loadDoctors(key, page, pageSize, type, result);
    }

    public static void loadDoctors(String key, int page, int pageSize, final int type, OnResult result) {
        // type is final because the anonymous Reader captures it.
        Requests.get(R.string.get_doctors, Requests.query("keyword", key, "page", page, "pagesize", pageSize, "type", type),
                new Requests.Reader() {
                    @Override
                    public void read(JSONObject data, Map<String, Object> map) throws JSONException {
                        map.put("doctors", Requests.gson(data, "doctors", new TypeToken<List<Doctor>>() {}.getType()));
                        // getInt throws JSONException when numpages is absent, which the Reader
                        // declares rather than catches.
                        map.put("numpages", data.getInt("numpages"));
                        // type is echoed from the request, not read from the reply, so a caller
                        // receiving several orderings can tell which list this is.
                        map.put("type", type);
                    }
                }, result);
    }

    public static void loadDoctorsTeam(OnResult result) {
        Requests.get(R.string.get_doctors_team, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                map.put("doctors", Requests.gson(data, "doctors", new TypeToken<List<Doctor>>() {}.getType()));
            }
        }, result);
    }

    public static void loadMyDoctors(Resources resources, OnResult result) {
        loadMyDoctors(result);
    }

    /** The list is under both keys its callers read: "doctors" and "mydoctors". */
    public static void loadMyDoctors(OnResult result) {
        Requests.get(R.string.get_my_doctors, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // One parsed list goes under both keys, so "doctors" and "mydoctors" refer to the
                // same instance and a change through one shows through the other.
                List<Doctor> doctors = Requests.gson(data, "doctors", new TypeToken<List<Doctor>>() {}.getType());
                map.put("doctors", doctors);
                map.put("mydoctors", doctors);
            }
        }, result);
    }

    public static void loadDoctorDetail(String doctorNo, long id, int pageSize, int page, OnResult result) {
        // Both doctor_no and doctor_id are sent, together with pagesize and page.
        Requests.get(R.string.get_doctor_detail, Requests.query("doctor_no", doctorNo, "doctor_id", id, "pagesize", pageSize, "page", page),
                new Requests.Reader() {
                    @Override
                    public void read(JSONObject data, Map<String, Object> map) {
                        map.put("doctor", Requests.gson(data, "doctor", Doctor.class));
                    }
                }, result);
    }

    public static void addDoctor(long id, OnResult result) {
        // Adding and deleting share the doctor_id body key and pass null for the Reader.
        Requests.post(R.string.add_my_doctor, Requests.body("doctor_id", id), null, result);
    }

    public static void deleteDoctor(long id, OnResult result) {
        Requests.post(R.string.delete_my_doctor, Requests.body("doctor_id", id), null, result);
    }

    public static void deleteDoctor(Resources resources, long id, OnResult result) {
        deleteDoctor(id, result);
    }

    public static void loadDoctorDutys(Resources resources, long doctorId, OnResult result) {
        Requests.get(R.string.get_doctor_dutys, Requests.query("doctor_id", doctorId), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                map.put("duties", Requests.gson(data, "duties", new TypeToken<List<Duty>>() {}.getType()));
            }
        }, result);
    }

    public static void registration(Resources resources, int dutyId, OnResult result) {
        Requests.post(R.string.registration, Requests.body("duty_id", dutyId), null, result);
    }

    public static void modifyRegistration(Resources resources, int takenoId, int dutyId, OnResult result) {
        // Changing a booking sends the existing takeno_id with the new duty_id.
        Requests.post(R.string.modify_registration, Requests.body("takeno_id", takenoId, "duty_id", dutyId), null, result);
    }

    /** Code 1602: the user has no booking with this doctor. */
    public static void loadRegistrationt(Resources resources, long doctorId, OnResult result) {
        Requests.get(R.string.load_registrations, Requests.query("doctor_id", doctorId), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                map.put("takeno", Requests.gson(data, "takeno", Takeno.class));
            }
        }, result);
    }

    public static void loadComment(Resources resources, long doctorId, OnResult result) {
        Requests.get(R.string.load_comment, Requests.query("doctor_id", doctorId), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                map.put("comment", Requests.gson(data, "comment", Comment.class));
            }
        }, result);
    }

    public static void addComment(Resources resources, long doctorId, int attitude, int speed, int level, String content, OnResult result) {
        // The score arguments go out under other keys: attitude as serveattitude, speed as
        // replyspeed and level as techlevel.
        Requests.post(R.string.add_comment, Requests.body("doctor_id", doctorId, "serveattitude", attitude,
                "replyspeed", speed, "techlevel", level, "content", content), null, result);
    }

    public static void addPhoneConsult(Resources resources, long doctorId, String phone, OnResult result) {
        // The phone number is sent as given, together with the doctor_id.
        Requests.post(R.string.add_phone_consult, Requests.body("doctor_id", doctorId, "phone", phone), null, result);
    }
}
