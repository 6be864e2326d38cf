/*
 * Stands in for the app's backend server (which can't be had): the in-memory store of
 * BackendServer. It keeps users, tokens, the SMS codes it issues, tasks and points and every
 * record the app saves on the server; seed.json beside it gives what the app can't create
 * itself (doctors and duties, articles, sport types, glucose sections, the latest app version).
 */
package com.valvidor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

class Store {

    /** One registered patient and everything kept for them. */
    static class Patient {
        int id;
        String mobile, password, name = "", avatar = "", hx, pin;
        int sex = -1, wealth, sportTarget;
        long birthday = -1;
        JsonObject profile = new JsonObject();
        JsonObject target, baseRecord;
        Map<Integer, Integer> done = new HashMap<Integer, Integer>();
        String doneDay = "";
        List<JsonObject> glucose = new ArrayList<JsonObject>(), pressures = new ArrayList<JsonObject>(),
                foods = new ArrayList<JsonObject>(), sports = new ArrayList<JsonObject>(),
                reports = new ArrayList<JsonObject>(), records = new ArrayList<JsonObject>(),
                family = new ArrayList<JsonObject>(), chats = new ArrayList<JsonObject>();
        Map<String, JsonObject> pedometer = new TreeMap<String, JsonObject>();
        Set<Long> myDoctors = new LinkedHashSet<Long>();
        List<String> devices = new ArrayList<String>();
    }

    final JsonObject seed;
    final Map<Integer, Patient> users = new LinkedHashMap<Integer, Patient>();
    final Map<String, Patient> tokens = new HashMap<String, Patient>();
    final List<JsonObject> sms = new ArrayList<JsonObject>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<Long, JsonObject> doctors = new LinkedHashMap<Long, JsonObject>();
    final List<JsonObject> comments = new ArrayList<JsonObject>();
    final Map<Integer, JsonObject> duties = new LinkedHashMap<Integer, JsonObject>();
    final List<JsonObject> takenos = new ArrayList<JsonObject>(), consults = new ArrayList<JsonObject>(),
            feedbacks = new ArrayList<JsonObject>(), clientErrors = new ArrayList<JsonObject>();
    final Map<Integer, JsonObject> articles = new LinkedHashMap<Integer, JsonObject>();
    final Random random = new Random();
    private int nextId = 1;

    Store(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("doctors")) {
            JsonObject d = e.getAsJsonObject();
            doctors.put(d.get("id").getAsLong(), d);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("id", id());
            c.addProperty("user_id", 0);
            comments.add(c);
        }
        long now = now();
        for (JsonElement e : seed.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            a.addProperty("update_time", now - a.get("days_ago").getAsLong() * 86400L);
            a.addProperty("send_times", 0);
            a.addProperty("reads", 0);
            articles.put(a.get("id").getAsInt(), a);
        }
    }

    synchronized int id() {
        return nextId++;
    }

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    static String day(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
    }

    static String today() {
        return day(now());
    }

    Patient byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    Patient byMobile(String mobile) {
        for (Patient p : users.values())
            if (p.mobile.equals(mobile))
                return p;
        return null;
    }

    Patient byHx(String hx) {
        for (Patient p : users.values())
            if (p.hx.equals(hx))
                return p;
        return null;
    }

    Patient register(String mobile, String password) {
        Patient p = new Patient();
        p.id = id();
        p.mobile = mobile;
        p.password = password;
        p.hx = "patient_" + p.id;
        do {
            p.pin = String.valueOf(100000 + random.nextInt(900000));
        } while (byPin(p.pin) != null);
        users.put(p.id, p);
        return p;
    }

    Patient byPin(String pin) {
        for (Patient p : users.values())
            if (p.pin.equals(pin))
                return p;
        return null;
    }

    String login(Patient p) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, p);
        return token;
    }

    /** Issues a code for a mobile and purpose; prints it as the SMS gateway would send it. */
    JsonObject issueSms(String mobile, int useType) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id());
        s.addProperty("mobile", mobile);
        s.addProperty("use_type", useType);
        s.addProperty("code", String.valueOf(1000 + random.nextInt(9000)));
        s.addProperty("time", now());
        sms.add(s);
        System.out.println("[backend] SMS to " + mobile + ": code " + s.get("code").getAsString()
                + " (id " + s.get("id").getAsInt() + ")");
        return s;
    }

    /** True once for a code issued to this mobile for this purpose in the last 30 minutes. */
    boolean useSms(String id, String code, String mobile, int useType) {
        for (JsonObject s : sms) {
            if (String.valueOf(s.get("id").getAsInt()).equals(id) && s.get("code").getAsString().equals(code)
                    && s.get("mobile").getAsString().equals(mobile) && s.get("use_type").getAsInt() == useType
                    && !s.has("used") && now() - s.get("time").getAsLong() < 1800) {
                s.addProperty("used", true);
                return true;
            }
        }
        return false;
    }

    // ---- tasks and points ----

    private void rollDay(Patient p) {
        if (!p.doneDay.equals(today())) {
            for (JsonElement e : seed.getAsJsonArray("tasks")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("type").getAsInt() == 1)
                    p.done.remove(t.get("id").getAsInt());
            }
            p.doneDay = today();
        }
    }

    int already(Patient p, int taskId) {
        rollDay(p);
        Integer n = p.done.get(taskId);
        return n == null ? 0 : n;
    }

    JsonObject taskEntry(Patient p, JsonObject t) {
        JsonObject process = new JsonObject();
        process.addProperty("need", t.get("need").getAsInt());
        process.addProperty("already", already(p, t.get("id").getAsInt()));
        JsonObject info = new JsonObject();
        info.addProperty("task_type", t.get("type").getAsInt());
        info.addProperty("name", t.get("name").getAsString());
        info.addProperty("jump_to", t.get("jump_to").getAsString());
        info.addProperty("reward", "+" + t.get("reward").getAsInt());
        JsonObject o = new JsonObject();
        o.addProperty("id", t.get("id").getAsInt());
        o.add("task_process", process);
        o.add("task_info", info);
        return o;
    }

    /**
     * Moves every unfinished task that counts this event by one step and pays its reward when it
     * is done; returns the task block the app's parsers read (task_refresh, tasks_update_detail,
     * task_ids), listing the tasks that moved.
     */
    JsonObject progress(Patient p, String event) {
        JsonObject detail = new JsonObject();
        JsonArray ids = new JsonArray();
        if (p != null) {
            for (JsonElement e : seed.getAsJsonArray("tasks")) {
                JsonObject t = e.getAsJsonObject();
                int id = t.get("id").getAsInt(), need = t.get("need").getAsInt(), n = already(p, id);
                if (t.get("event").getAsString().equals(event) && n < need) {
                    p.done.put(id, n + 1);
                    if (n + 1 == need)
                        p.wealth += t.get("reward").getAsInt();
                    detail.add(String.valueOf(id), taskEntry(p, t));
                    ids.add(id);
                }
            }
        }
        JsonObject block = new JsonObject();
        block.addProperty("task_refresh", ids.size() > 0);
        block.add("tasks_update_detail", detail);
        block.add("task_ids", ids);
        return block;
    }

    static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet())
            into.add(e.getKey(), e.getValue());
        return into;
    }

    // ---- profile ----

    /** Share of the four profile items (name, avatar, sex, birthday) that are filled, in percent. */
    int fullPercent(Patient p) {
        int n = (p.name.length() > 0 ? 1 : 0) + (p.avatar.length() > 0 ? 1 : 0) + (p.sex >= 0 ? 1 : 0)
                + (p.birthday >= 0 ? 1 : 0);
        return n * 25;
    }

    JsonObject userInfo(Patient p) {
        JsonObject u = new JsonObject();
        u.addProperty("id", p.id);
        u.addProperty("user_id", p.id);
        u.addProperty("mobile", p.mobile);
        u.addProperty("name", p.name);
        u.addProperty("nickname", p.name);
        u.addProperty("avatar", p.avatar);
        u.addProperty("sex", p.sex);
        u.addProperty("birthday", p.birthday >= 0 ? String.valueOf(p.birthday) : "");
        u.addProperty("full_percent_int", fullPercent(p));
        u.addProperty("full_percent", fullPercent(p) + "%");
        u.addProperty("user_type", "patient");
        u.addProperty("hx_username", p.hx);
        u.addProperty("pin_code", p.pin);
        for (Map.Entry<String, JsonElement> e : p.profile.entrySet())
            u.add(e.getKey(), e.getValue());
        return u;
    }

    // ---- glucose ----

    JsonObject sectionProfile(int timePoint) {
        JsonObject profiles = seed.getAsJsonObject("section_profiles");
        for (Map.Entry<String, JsonElement> e : profiles.entrySet())
            for (JsonElement point : e.getValue().getAsJsonObject().getAsJsonArray("points"))
                if (point.getAsInt() == timePoint)
                    return e.getValue().getAsJsonObject();
        return profiles.getAsJsonObject("after");
    }

    private static boolean in(JsonObject profile, String band, float v) {
        JsonArray r = profile.getAsJsonArray(band);
        return r != null && v >= r.get(0).getAsFloat() && v <= r.get(1).getAsFloat();
    }

    /** 0 normal, 1 off the target, 2 far off, by the sections of the time point. */
    int level(float value, int timePoint) {
        JsonObject s = sectionProfile(timePoint);
        if (in(s, "normal", value))
            return 0;
        if (in(s, "low-normal", value) || in(s, "normal-high", value))
            return 1;
        if (in(s, "low", value))
            return 2;
        if (in(s, "high", value))
            return s.has("very-high") ? 1 : 2;
        return in(s, "very-high", value) ? 2 : 1;
    }

    JsonObject target(Patient p) {
        if (p != null && p.target != null)
            return p.target;
        JsonObject t = seed.getAsJsonObject("target");
        JsonObject o = new JsonObject();
        for (String k : new String[]{"before_sleep", "before_eat", "after_eat", "panel"}) {
            o.addProperty(k + "_min", t.getAsJsonArray(k).get(0).getAsFloat());
            o.addProperty(k + "_max", t.getAsJsonArray(k).get(1).getAsFloat());
        }
        return o;
    }

    // ---- doctors ----

    List<JsonObject> commentsOf(long doctorId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject c : comments)
            if (c.get("doctor_id").getAsLong() == doctorId)
                list.add(c);
        return list;
    }

    /** Mean of one rating (1..5) over a doctor's comments, or over all comments when id is -1. */
    float mean(long doctorId, String rating) {
        float sum = 0;
        int n = 0;
        for (JsonObject c : comments)
            if (doctorId < 0 || c.get("doctor_id").getAsLong() == doctorId) {
                sum += c.get(rating).getAsInt();
                n++;
            }
        return n == 0 ? 0 : sum / n;
    }

    /** Share of comments (of a doctor, or of all doctors when id is -1) that rate 12 or more of 15, in percent. */
    float recommendShare(long doctorId) {
        int recommended = 0, n = 0;
        for (JsonObject c : comments)
            if (doctorId < 0 || c.get("doctor_id").getAsLong() == doctorId) {
                if (c.get("serveattitude").getAsInt() + c.get("techlevel").getAsInt() + c.get("replyspeed").getAsInt() >= 12)
                    recommended++;
                n++;
            }
        return n == 0 ? 0 : recommended * 100f / n;
    }

    /** A doctor with the scores computed from the comments (percent; *_with_profession = gap to all doctors). */
    JsonObject doctor(long id, Patient me) {
        JsonObject seedDoc = doctors.get(id);
        if (seedDoc == null)
            return null;
        JsonObject d = new JsonObject();
        for (String k : new String[]{"id", "uid", "doctor_no", "name", "techtitle", "department", "description",
                "team_name", "hx_username"})
            d.add(k, seedDoc.get(k));
        d.addProperty("_id", id);
        d.addProperty("avatar", "/img/doctor_" + id + ".png");
        d.addProperty("is_join_doctor_team", seedDoc.get("team").getAsBoolean());
        JsonObject h = seedDoc.getAsJsonObject("hospital");
        d.add("hospital_name", h.get("name"));
        d.add("long_name", h.get("long_name"));
        d.add("hospital_grade", h.get("grade"));
        d.add("hospital_address", h.get("address"));
        d.add("hospital_telephone", h.get("telephone"));
        d.add("hospital_description", h.get("description"));
        d.add("hospital_longtitude", h.get("longitude"));
        d.add("hospital_latitude", h.get("latitude"));
        d.addProperty("hospital_mapimage", "/img/hospital_" + id + ".png");
        List<JsonObject> own = commentsOf(id);
        float total = 0, all = 0;
        for (String r : new String[]{"serveattitude", "techlevel", "replyspeed"}) {
            float mine = mean(id, r), every = mean(-1, r);
            d.addProperty(r, Math.round(mine * 20));
            d.addProperty(r + "_with_profession", every == 0 ? 0 : Math.round((mine - every) / every * 1000) / 10f);
            total += mine;
            all += every;
        }
        d.addProperty("comprehensive", Math.round(total / 3 * 20));
        d.addProperty("comprehensive_with_profession", all == 0 ? 0 : Math.round((total - all) / all * 1000) / 10f);
        float mineShare = recommendShare(id), everyShare = recommendShare(-1);
        d.addProperty("recommend", (int) mineShare);
        d.addProperty("recommend_with_profession", everyShare == 0 ? 0 : Math.round((mineShare - everyShare) / everyShare * 1000) / 10f);
        d.addProperty("evaluatecount", own.size());
        int consulted = 0;
        for (JsonObject c : consults)
            if (c.get("doctor_id").getAsLong() == id)
                consulted++;
        d.addProperty("replycount", seedDoc.get("replycount").getAsInt() + consulted);
        d.addProperty("is_mydoctor", me != null && me.myDoctors.contains(id) ? 1 : 0);
        boolean commented = false;
        for (JsonObject c : own)
            commented |= me != null && c.get("user_id").getAsInt() == me.id;
        d.addProperty("is_comment", commented);
        JsonArray images = new JsonArray();
        for (int i = 1; i <= seedDoc.get("pictures").getAsInt(); i++) {
            JsonObject img = new JsonObject();
            img.addProperty("url", "/img/doctor_" + id + "_pic" + i + ".png");
            img.addProperty("thumb_url", "/img/doctor_" + id + "_pic" + i + "_s.png");
            images.add(img);
        }
        JsonObject pictures = new JsonObject();
        pictures.add("images", images);
        d.add("pictures", pictures);
        return d;
    }

    /**
     * The doctor's duties of the next 14 days from the weekly schedule ([weekday 1-7, time 1-3, type]);
     * a duty keeps its id once made, so a booking can name it.
     */
    List<JsonObject> dutiesOf(long doctorId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonObject d = doctors.get(doctorId);
        if (d == null)
            return list;
        String[] weeks = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        for (int i = 1; i <= 14; i++) {
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
            int weekday = (c.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            for (JsonElement e : d.getAsJsonArray("schedule")) {
                JsonArray s = e.getAsJsonArray();
                if (s.get(0).getAsInt() != weekday)
                    continue;
                long stamp = c.getTimeInMillis() / 1000L;
                JsonObject duty = null;
                for (JsonObject known : duties.values())
                    if (known.get("doctor_id").getAsLong() == doctorId && known.get("duty_date_stamp").getAsLong() == stamp
                            && known.get("duty_time").getAsInt() == s.get(1).getAsInt())
                        duty = known;
                if (duty == null) {
                    duty = new JsonObject();
                    duty.addProperty("id", id());
                    duty.addProperty("doctor_id", doctorId);
                    duty.addProperty("duty_date_stamp", stamp);
                    duty.addProperty("duty_date", day(stamp));
                    duty.addProperty("duty_week", weeks[weekday - 1]);
                    duty.addProperty("duty_time", s.get(1).getAsInt());
                    duty.addProperty("duty_type", s.get(2).getAsInt());
                    duties.put(duty.get("id").getAsInt(), duty);
                }
                list.add(duty);
            }
        }
        return list;
    }

    // ---- articles ----

    JsonObject knowledge(JsonObject a) {
        JsonObject k = new JsonObject();
        int id = a.get("id").getAsInt();
        k.addProperty("id", id);
        k.addProperty("wiki_id", id);
        k.addProperty("iconId", a.get("icon").getAsInt());
        k.add("wiki_title", a.get("title"));
        k.add("wiki_excerpt", a.get("excerpt"));
        k.add("wiki_author", a.get("author"));
        k.addProperty("wiki_cover", "/img/wiki_" + id + ".png");
        k.addProperty("wiki_access_url", "/wiki/read/" + id + "/");
        k.add("update_time", a.get("update_time"));
        k.add("send_times", a.get("send_times"));
        k.add("dpv", a.get("reads"));
        k.add("ppv", a.get("reads"));
        k.add("uv", a.get("reads"));
        return k;
    }
}
