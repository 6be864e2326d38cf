/*
 * Persists per-user data through one static DbUtils that init must set first: glucose targets,
 * glucose readings and chat summaries. A Target's three details and a reading's test date are kept
 * as Gson JSON strings in underscore-named fields; they are serialized on write and parsed back on
 * read. saveGlucoseValues, saveOrUpdate(List<Chat>) and getChats read the current User from the
 * Session under "USER", and fail with a NullPointerException if none is stored. getGlucoseValues
 * groups one month's readings by time point or by a day key from getKey, and every DbException is
 * printed and swallowed.
 */
package com.privavo.cloud.database;

import android.content.Context;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.privavo.cloud.models.Chat;
import com.privavo.cloud.models.ChatData;
import com.privavo.cloud.models.GlucoseValue;
import com.privavo.cloud.models.Target;
import com.privavo.cloud.models.TargetDetail;
import com.privavo.cloud.models.User;
import com.privavo.cloud.util.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilHandler {

    private static DbUtils db;

    public static void init(Context context) {
        db = DbUtils.create(context);
    }

    public static Target getTarget(int user_id) {
        Target target = null;
        try {
            target = db.findFirst(Selector.from(Target.class).where(WhereBuilder.b("_user_id", "=", user_id)));
            if (target != null) {
                Gson gson = new Gson();
                // Parses the three stored JSON strings back into TargetDetail objects for the
                // target found by _user_id.
                target.setAfter_eat(gson.fromJson(target.get_after_eat(), TargetDetail.class));
                target.setBefore_eat(gson.fromJson(target.get_before_eat(), TargetDetail.class));
                target.setBefore_sleep(gson.fromJson(target.get_before_sleep(), TargetDetail.class));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return target;
    }

    public static void saveOrUpdate(Target target) {
        // Looked up before the JSON strings are set; only whether it is null matters.
        Target t = getTarget(target.get_user_id());
        try {
            Gson gson = new Gson();
            // Serializes onto the caller's object, so that object also carries the JSON strings
            // afterwards.
            target.set_after_eat(gson.toJson(target.getAfter_eat()));
            target.set_before_eat(gson.toJson(target.getBefore_eat()));
            target.set_before_sleep(gson.toJson(target.getBefore_sleep()));
            if (t == null) {
                db.save(target);
            } else {
                db.update(target, WhereBuilder.b("_user_id", "=", target.get_user_id()));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static void saveGlucoseValues(List<GlucoseValue> values) {
        User user = (User) Session.getSession().get("USER");
        try {
            if (values != null && values.size() > 0) {
                Gson gson = new Gson();
                // A DbException on one reading stops the loop, so the later readings are not
                // written.
                for (GlucoseValue value : values) {
                    // Each reading is changed in place: the test date is stored as JSON, user_id
                    // is taken from the session, and id is copied to _id, the key used for lookup
                    // and update.
                    value.set_test_date(gson.toJson(value.getTest_date()));
                    value.setUser_id(user.getUser_id());
                    value.set_id(value.getId());
                    GlucoseValue v = db.findFirst(Selector.from(GlucoseValue.class).where(WhereBuilder.b("_id", "=", value.get_id())));
                    if (v == null) {
                        db.save(value);
                    } else {
                        db.update(value, WhereBuilder.b("_id", "=", value.get_id()));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    public static Map<String, List<GlucoseValue>> getGlucoseValues(int user_id, int year, int month, int order) {
        Map<String, List<GlucoseValue>> map = new HashMap<>();
        Calendar calendar = Calendar.getInstance();
        // month is zero-based as in Calendar. The range runs from the first of the month at
        // 00:00:00 to the first of the next month, in seconds; Calendar.set keeps the current
        // millisecond, but dividing by 1000 drops it.
        calendar.set(year, month, 1, 0, 0, 0);
        long start_time = calendar.getTimeInMillis() / 1000;
        // lenient calendar rolls month 12 over to January of the next year
        calendar.set(year, month + 1, 1, 0, 0, 0);
        long end_time = calendar.getTimeInMillis() / 1000;
        try {
            // The half-open range keeps a reading at the next month's midnight out, and false
            // sorts ascending, so each grouped list stays in test_time order.
            List<GlucoseValue> values = db.findAll(Selector.from(GlucoseValue.class).where(WhereBuilder.b("user_id", "=", user_id)
                    .and("test_time", ">=", start_time).and("test_time", "<", end_time)).orderBy("test_time", false));
            if (values != null && values.size() > 0) {
                Gson gson = new Gson();
                for (GlucoseValue value : values) {
                    value.setTest_date(gson.fromJson(value.get_test_date(), GlucoseValue.TestDate.class));
                    String key = null;
                    // order 0 groups by test time point and order 1 by day. For order 1 the month
                    // is reduced by one because getKey takes a zero-based month, so test date
                    // month 3, day 7 gives a key ending in -03-07. Any other order leaves key
                    // null, and the HashMap puts every reading under that one null key.
                    if (order == 0) {
                        key = "" + value.getTesttime_point();
                    } else if (order == 1) {
                        key = getKey(value.getTest_date().getYear(), value.getTest_date().getMonth() - 1, value.getTest_date().getDay());
                    }
                    if (!map.containsKey(key)) {
                        map.put(key, new ArrayList<GlucoseValue>());
                    }
                    map.get(key).add(value);
                }
                return map;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // An empty map means there were no readings in range or the query failed.
        return map;
    }


    public static void saveOrUpdate(List<Chat> chats) {
        User user = (User) Session.getSession().get("USER");
        try {
            if (chats != null && chats.size() > 0) {
                // All of the user's chat rows are deleted first, so the list replaces the stored
                // set; a null or empty list skips this and keeps the old rows.
                db.delete(ChatData.class, WhereBuilder.b("user_id", "=", user.getUser_id()));
                for (Chat chat : chats) {
                    // After the delete this finds a row only when the list repeats a uid; the
                    // later chat then overwrites the earlier one through the update branch.
                    ChatData cd = db.findFirst(Selector.from(ChatData.class).where(WhereBuilder.b("user_id", "=", user.getUser_id()))
                            .and(WhereBuilder.b("uid", "=", chat.getOther_user_uid())));
                    if (cd == null) {
                        cd = new ChatData();
                        cd.setAvatar(chat.getOther_user_profile().getAvatar());
                        cd.setMsg_content_type(chat.getMsg_content_type());
                        cd.setMsg_time(chat.getMsg_time());
                        cd.setMsg_tip_length(chat.getMsg_tip_length());
                        cd.setName(chat.getOther_user_profile().getName());
                        cd.setUser_type(chat.getOther_user_profile().getUser_type());
                        cd.setUid(chat.getOther_user_uid());
                        cd.setUser_id(user.getUser_id());
                        cd.setMsg_content(chat.getMsg_content());
                        db.save(cd);

                    } else {
                        cd.setAvatar(chat.getOther_user_profile().getAvatar());
                        cd.setMsg_content_type(chat.getMsg_content_type());
                        cd.setMsg_time(chat.getMsg_time());
                        cd.setMsg_tip_length(chat.getMsg_tip_length());
                        cd.setName(chat.getOther_user_profile().getName());
                        cd.setUser_type(chat.getOther_user_profile().getUser_type());
                        cd.setUid(chat.getOther_user_uid());
                        cd.setUser_id(user.getUser_id());
                        cd.setMsg_content(chat.getMsg_content());
                        db.update(cd, WhereBuilder.b("user_id", "=", user.getUser_id()).and("uid", "=", chat.getOther_user_uid()));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static List<Chat> getChats() {
        // Stays null, not an empty list, when the user has no stored chats or the query throws.
        List<Chat> chats = null;
        User user = (User) Session.getSession().get("USER");
        try {
            List<ChatData> datas = db.findAll(Selector.from(ChatData.class).where(WhereBuilder.b("user_id", "=", user.getUser_id())));
            if (datas != null && datas.size() > 0) {
                chats = new ArrayList<Chat>();
                for (ChatData cd : datas) {
                    Chat chat = new Chat();
                    // Only user type, avatar and name are restored into the profile; other User
                    // fields are not set here.
                    User us = new User();
                    us.setUser_type(cd.getUser_type());
                    us.setAvatar(cd.getAvatar());
                    us.setName(cd.getName());
                    chat.setOther_user_profile(us);
                    chat.setMsg_content_type(cd.getMsg_content_type());
                    chat.setMsg_time(cd.getMsg_time());
                    chat.setMsg_tip_length(cd.getMsg_tip_length());
                    chat.setOther_user_uid(cd.getUid());
                    chat.setUser_id(cd.getUser_id());
                    chat.setMsg_content(cd.getMsg_content());
                    chats.add(chat);
                }
                return chats;
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
        return chats;
    }

    /**
     * Builds a year-month-day key from a zero-based month, padding the month when the index is at
     * most 8 and the day when it is at most 9: month 8, day 5 gives year-09-05, and month 9, day
     * 12 gives year-10-12.
     */
    public static String getKey(int year, int month, int day) {
        String key = year + "-";
        if (month > 8) {
            key += (month + 1);
        } else {
            key += "0" + (month + 1);
        }
        if (day > 9) {
            key += "-" + day;
        } else {
            key += "-0" + day;
        }
        return key;
    }

}
