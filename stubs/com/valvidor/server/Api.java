/*
 * Stands in for the app's backend server (which can't be had): the /is_api/ calls of
 * BackendServer. A call is named by the last part of its path (the app's URL string resources are
 * /is_api/patient/<name>/); each reply is the envelope {"code","msg","data"} computed from the
 * request and the Store.
 */
package com.valvidor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.valvidor.server.BackendServer.Req;
import com.valvidor.server.Store.Patient;

class Api {
    /** Calls that answer without a session. */
    static final Set<String> OPEN = new HashSet<String>(Arrays.asList("user_login", "user_register", "send_sms",
            "check_invite_code", "find_mypwd", "get_resource", "check_update", "service_clause", "client_error",
            "get_section", "get_sport_type_list", "get_doctors", "get_doctors_team", "get_doctor_detail",
            "get_doctor_dutys", "get_health_knowleges", "get_newHealth_knowleges", "get_health_knowlege",
            "search_health_knowlege", "get_singleHealth_knowledge", "get_tools_statistics", "get_wiki_list", "get_campaign_info",
            "get_userinfos_by_huanxin", "gethxuserinfo", "url_fetch_hx_users_info", "get_expect_and_advices", "wx_bind"));

    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? new JsonObject() : data);
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return reply(200, "ok", data);
    }

    /** An error: a code other than 200, a msg, and the task fields some parsers read before the code. */
    static JsonObject err(int code, String msg) {
        JsonObject o = reply(code, msg, noTasks());
        o.addProperty("success", false);
        return o;
    }

    static JsonObject noTasks() {
        JsonObject b = new JsonObject();
        b.addProperty("task_refresh", false);
        b.add("tasks_update_detail", new JsonObject());
        b.add("task_ids", new JsonArray());
        return b;
    }

    static JsonObject call(Store s, Req r) throws Exception {
        String[] parts = r.path.split("/");
        String name = parts[parts.length - 1];
        Patient me = s.byToken(r.p("bearer_token"));
        if (me == null && !OPEN.contains(name))
            return err(1401, "授权验证失败!");
        JsonObject d = new JsonObject();
        switch (name) {
            // ---- account ----
            case "send_sms": {
                String mobile = r.p("mobile", "");
                int use = r.i("use_type", 0);
                if (!mobile.matches("1\\d{10}"))
                    return err(1402, "请输入正确的手机号码");
                if (use == 0 && s.byMobile(mobile) != null)
                    return err(1403, "该手机号已注册");
                if (use == 1 && s.byMobile(mobile) == null)
                    return err(1405, "该手机号未注册");
                JsonObject sms = s.issueSms(mobile, use);
                JsonObject o = reply(200, "验证码已发送", null);
                o.add("sms_auth_code", sms.get("code"));
                o.add("sms_auth_code_id", sms.get("id"));
                return o;
            }
            case "user_register": {
                String mobile = r.p("mobile", ""), password = r.p("password", "");
                if (s.byMobile(mobile) != null)
                    return err(1403, "该手机号已注册");
                if (password.length() < 6)
                    return err(1402, "密码至少6位");
                if (!s.useSms(r.p("sms_authcode_id", ""), r.p("sms_authcode", ""), mobile, 0))
                    return err(1402, "验证码错误或已过期");
                JsonObject doctor = byInvite(s, r.p("doctor_invite_code"));
                if (r.p("doctor_invite_code") != null && doctor == null)
                    return err(1402, "邀请码不存在");
                Patient p = s.register(mobile, password);
                profile(r, p);
                if (doctor != null)
                    p.myDoctors.add(doctor.get("id").getAsLong());
                JsonObject o = reply(200, "注册成功", null);
                o.addProperty("user_id", p.id);
                return o;
            }
            case "check_invite_code": {
                JsonObject doctor = byInvite(s, r.p("invite_code"));
                JsonObject o = reply(200, doctor == null ? "邀请码不存在" : "ok", null);
                o.addProperty("exists", doctor != null);
                if (doctor != null)
                    o.add("doctor_name", doctor.get("name"));
                return o;
            }
            case "user_login": {
                Patient p = s.byMobile(r.p("username", ""));
                if (p == null || !p.password.equals(r.p("password", "")))
                    return err(1402, "手机号或密码错误");
                JsonObject token = new JsonObject();
                token.addProperty("access_token", s.login(p));
                token.addProperty("token_type", "Bearer");
                token.addProperty("expires_in", 30 * 86400);
                d.add("token", token);
                d.add("user_info", s.userInfo(p));
                d.add("ui_config", uiConfig());
                return reply(200, "登录成功", d);
            }
            case "find_mypwd": {
                String mobile = r.p("mobile", ""), password = r.p("new_password", "");
                Patient p = s.byMobile(mobile);
                if (p == null)
                    return err(1405, "该手机号未注册");
                if (password.length() < 6)
                    return err(1402, "密码至少6位");
                if (!s.useSms(r.p("sms_authcode_id", ""), r.p("sms_authcode", ""), mobile, 1))
                    return err(1402, "验证码错误或已过期");
                p.password = password;
                return reply(200, "密码设置成功，请重新登录！", null);
            }
            case "modify_pwd": {
                if (!me.password.equals(r.p("old_password", "")))
                    return err(1402, "原密码不正确");
                if (r.p("password", "").length() < 6)
                    return err(1402, "密码至少6位");
                me.password = r.p("password");
                return reply(200, "密码修改成功", null);
            }
            case "get_baseinfo": {
                JsonObject u = s.userInfo(me);
                u.addProperty("birthday_date", me.birthday >= 0 ? Store.day(me.birthday) : "");
                int base = s.fullPercent(me) / 25;
                for (String k : new String[]{"height", "weight", "waistline"})
                    base += me.profile.has(k) ? 1 : 0;
                u.add("base_data_partial", partial(base, 7));
                int life = 0;
                for (String k : new String[]{"blood_type", "diabetes_type", "family_medical_history", "diabetes_time"})
                    life += me.baseRecord != null && me.baseRecord.has(k) ? 1 : 0;
                u.add("life_habit_partial", partial(life, 4));
                u.add("rel_check_partial", partial((me.reports.isEmpty() ? 0 : 1) + (me.records.isEmpty() ? 0 : 1), 2));
                u.addProperty("has_images", me.reports.size());
                d.add("user_base_info", u);
                d.addProperty("task_refresh", false);
                return ok(d);
            }
            case "update_user": {
                if (r.p("name") != null)
                    me.name = r.p("name");
                if (r.p("sex") != null)
                    me.sex = r.i("sex", me.sex);
                if (r.p("birthday") != null)
                    me.birthday = r.l("birthday", me.birthday);
                if (r.files.containsKey("avatar"))
                    me.avatar = BackendServer.keep(s, "avatar", r.files.get("avatar"));
                int full = s.fullPercent(me);
                d = full == 100 ? s.progress(me, "profile") : noTasks();
                d.addProperty("full_percent_int", full);
                d.add("updated_info", s.userInfo(me));
                return reply(200, "更新用户信息成功！", d);
            }
            case "update_my_info": {
                profile(r, me);
                for (String k : new String[]{"consignee", "userID"})
                    if (r.p(k) != null)
                        me.profile.addProperty(k, r.p(k));
                if (r.files.containsKey("avatar"))
                    me.avatar = BackendServer.keep(s, "avatar", r.files.get("avatar"));
                return reply(200, "保存成功", s.userInfo(me));
            }
            case "get_patient_hx_username":
                d.addProperty("hx_username", me.hx);
                return ok(d);

            // ---- tasks and points ----
            case "get_taskinfo": {
                Set<String> only = new HashSet<String>(Arrays.asList(r.p("task_ids", "").split("[|,]")));
                JsonObject info = new JsonObject();
                info.addProperty("nickname", me.name.length() > 0 ? me.name : me.mobile);
                info.addProperty("wealth", me.wealth);
                info.addProperty("avatar", me.avatar);
                for (JsonElement e : s.seed.getAsJsonArray("tasks")) {
                    JsonObject t = e.getAsJsonObject();
                    String group = t.get("type").getAsString();
                    if (r.p("task_ids") != null && !only.contains(t.get("id").getAsString()))
                        continue;
                    if (!info.has(group))
                        info.add(group, new JsonArray());
                    info.getAsJsonArray(group).add(s.taskEntry(me, t));
                }
                d.add("tasks_info", info);
                return ok(d);
            }
            case "daliysign": {
                JsonObject signed = s.progress(me, "sign");
                return signed.getAsJsonArray("task_ids").size() == 0 ? err(1406, "今天已经签到过了") : reply(200, "签到成功", signed);
            }
            case "newer_guide":
                return ok(s.progress(me, "guide"));
            case "share_wiki": {
                JsonObject a = s.articles.get(r.i("wiki_id", 0));
                if (a == null)
                    return err(1402, "文章不存在");
                a.addProperty("send_times", a.get("send_times").getAsInt() + 1);
                return reply(200, "分享成功", s.progress(me, "share_wiki"));
            }
            case "share_code":
                return reply(200, "分享成功", s.progress(me, "share_code"));

            // ---- check reports ----
            case "get_checkreport": {
                JsonArray images = new JsonArray();
                for (JsonObject rep : me.reports)
                    images.add(rep);
                d.add("images", images);
                return ok(d);
            }
            case "upload_checkreport": {
                byte[] image = r.files.get("image");
                if (image == null)
                    return err(1402, "请选择图片");
                JsonObject rep = new JsonObject();
                rep.addProperty("id", s.id());
                rep.addProperty("url", BackendServer.keep(s, "report", image));
                rep.addProperty("thumb_url", BackendServer.keep(s, "report_s", BackendServer.thumbnail(image, 160)));
                rep.addProperty("add_time", Store.now());
                me.reports.add(rep);
                d.addProperty("image_id", rep.get("id").getAsInt());
                return reply(200, "上传成功", d);
            }
            case "delete_report": {
                int n = removeIds(me.reports, r.p("image_ids", ""));
                return n == 0 ? err(1402, "图片不存在") : reply(200, "删除成功", null);
            }

            // ---- web bundles ----
            case "get_resource": {
                JsonObject b = s.seed.getAsJsonObject("bundles").getAsJsonObject(r.p("resource_type", ""));
                if (b == null)
                    return err(1402, "参数不正确!");
                String zipName = b.get("name").getAsString();
                String md5 = BackendServer.md5(BackendServer.bundle(zipName));
                d.addProperty("update", !md5.equals(r.p("resource_md5")));
                d.addProperty("url", "/h5/" + zipName + ".zip#" + md5);
                return ok(d);
            }
            case "get_campaign_info": {
                JsonObject o = ok(null);
                JsonObject c = s.seed.getAsJsonObject("campaign");
                if (c.get("show").getAsBoolean()) {
                    JsonObject promotion = new JsonObject();
                    promotion.add("img", c.get("img"));
                    promotion.addProperty("resource_md5", BackendServer.md5(BackendServer.bundle("active")));
                    o.add("promotion", promotion);
                }
                return o;
            }

            // ---- family (relatives who follow the patient by WeChat with the pin code) ----
            case "wx_bind": {
                Patient p = s.byPin(r.p("pin_code", ""));
                if (p == null)
                    return err(1405, "查无此患者!");
                JsonObject w = new JsonObject();
                int uid = r.i("wx_uid", s.id());
                w.addProperty("id", s.id());
                w.addProperty("wx_bind_id", w.get("id").getAsInt());
                w.addProperty("wx_uid", uid);
                w.addProperty("wx_name", r.p("wx_name", "微信用户" + uid));
                w.addProperty("wx_useravatar", "http://" + r.host + "/img/wx_" + uid + ".png");
                w.addProperty("wx_bind_time", Store.now());
                p.family.add(w);
                return reply(200, "绑定成功", w);
            }
            case "get_familys": {
                JsonArray list = new JsonArray();
                for (JsonObject w : me.family)
                    list.add(w);
                return Store.merge(ok(list), noTasks());
            }
            case "delete_family_member": {
                int before = me.family.size();
                me.family.removeIf(w -> String.valueOf(w.get("wx_bind_id").getAsInt()).equals(r.p("wx_bind_id")));
                return before == me.family.size() ? err(1402, "参数不正确!") : reply(200, "已解除绑定", null);
            }

            // ---- targets and blood pressure ----
            case "save_my_target": {
                JsonObject t = new JsonObject();
                for (String k : new String[]{"before_sleep", "before_eat", "after_eat", "panel"}) {
                    float min = r.f(k + "_min", -1), max = r.f(k + "_max", -1);
                    if (min < 0 || max < 0 || min > max)
                        return err(1402, "参数不正确!");
                    t.addProperty(k + "_min", min);
                    t.addProperty(k + "_max", max);
                }
                me.target = t;
                return reply(200, "保存成功", null);
            }
            case "get_expect_and_advices": {
                d.add("my_glucose_expect", glucoseTarget(s, me));
                JsonObject seedTarget = s.seed.getAsJsonObject("target");
                JsonObject bp = new JsonObject();
                bp.add("systolic_pressure", seedTarget.get("systolic_pressure"));
                bp.add("diastolic_pressure", seedTarget.get("diastolic_pressure"));
                bp.add("heart_rate", range(seedTarget.getAsJsonArray("heart_rate").get(0).getAsFloat(),
                        seedTarget.getAsJsonArray("heart_rate").get(1).getAsFloat()));
                d.add("my_bloodpressure_expect", bp);
                JsonObject advice = s.seed.getAsJsonObject("advice");
                d.add("diet_advice", advice.get("diet"));
                d.add("sport_advice", advice.get("sport"));
                d.add("other_advice", advice.get("other"));
                return ok(d);
            }
            case "get_my_target":
                d.add("target", glucoseTarget(s, me));
                return ok(d);
            case "save_pressure": {
                int high = r.i("systolic_pressure", 0), low = r.i("diastolic_pressure", 0);
                if (high <= 0 || low <= 0 || low >= high)
                    return err(1402, "参数不正确!");
                JsonObject bp = new JsonObject();
                bp.addProperty("id", s.id());
                bp.addProperty("patient_name", me.name);
                bp.addProperty("systolic_pressure", high);
                bp.addProperty("diastolic_pressure", low);
                bp.addProperty("heart_rate", r.i("heart_rate", 0));
                long time = r.l("test_time", Store.now());
                bp.addProperty("test_time", time > 100000000000L ? time / 1000 : time);
                bp.addProperty("test_type", r.p("test_type", ""));
                bp.addProperty("test_device", r.p("test_device", ""));
                bp.addProperty("value_level", high > 140 || low > 90 ? 2 : high > 130 || low > 80 ? 1 : 0);
                me.pressures.add(bp);
                d = s.progress(me, "pressure");
                d.addProperty("bloodpressure_id", bp.get("id").getAsInt());
                return reply(200, "保存成功", d);
            }
            case "get_blood_pressure_value": {
                List<JsonObject> all = newestFirst(me.pressures, "test_time");
                int size = Math.max(1, r.i("pagesize", 10)), page = Math.max(1, r.i("page", 1));
                d.addProperty("page", page);
                d.addProperty("pagesize", size);
                d.addProperty("numpages", (all.size() + size - 1) / size);
                d.add("bloodpressures", page(all, page, size));
                return ok(d);
            }
            case "get_my_bp": {
                d.addProperty("year", r.i("year", 0));
                d.addProperty("month", r.i("month", 0));
                d.add("my_glucose_value", byDay(inMonth(me.pressures, "test_time", r.i("year", 0), r.i("month", 0)), "test_time"));
                return ok(d);
            }

            // ---- glucose ----
            case "save_glucose": {
                float value = r.f("value", -1);
                int point = r.i("testtime_point", -1);
                if (value <= 0 || value > 33.3f || point < 0)
                    return err(1402, "参数不正确!");
                JsonObject g = new JsonObject();
                g.addProperty("id", s.id());
                g.addProperty("user_id", me.id);
                g.addProperty("value", value);
                g.addProperty("measure_type", r.i("measure_type", 1));
                g.addProperty("device", r.p("device", ""));
                g.addProperty("remark", r.p("remark", ""));
                g.addProperty("testtime_point", point);
                g.addProperty("measure_time", r.l("measure_time", Store.now()));
                g.addProperty("add_time", Store.now());
                g.addProperty("value_level", s.level(value, point));
                me.glucose.add(g);
                d = s.progress(me, "glucose");
                if (g.get("measure_type").getAsInt() == 0)
                    d = mergeTasks(d, s.progress(me, "glucose_device"));
                d.addProperty("userglucose_id", g.get("id").getAsInt());
                d.addProperty("value", value);
                d.add("value_level", g.get("value_level"));
                d.add("measure_time", g.get("measure_time"));
                JsonArray message = s.seed.getAsJsonArray("level_messages").get(g.get("value_level").getAsInt()).getAsJsonArray();
                d.add("msg_title", message.get(0));
                d.add("msg_content", message.get(1));
                return reply(200, "保存成功", d);
            }
            case "modify_glucose": {
                JsonObject g = find(me.glucose, r.l("userglucose_id", -1));
                if (g == null)
                    return err(1402, "记录不存在");
                float value = r.f("value", g.get("value").getAsFloat());
                int point = r.i("testtime_point", g.get("testtime_point").getAsInt());
                g.addProperty("value", value);
                g.addProperty("testtime_point", point);
                g.addProperty("remark", r.p("remark", g.get("remark").getAsString()));
                g.addProperty("value_level", s.level(value, point));
                return reply(200, "修改成功", glucoseValue(g));
            }
            case "delete_glucose":
                return removeIds(me.glucose, r.p("userglucose_id", "")) == 0 ? err(1402, "记录不存在") : reply(200, "删除成功", null);
            case "get_my_glucose_history":
            case "get_my_glucose": {
                int year = r.i("year", 0), month = r.i("month", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject g : inMonth(me.glucose, "measure_time", year, month))
                    list.add(name.equals("get_my_glucose") ? glucoseValue(g) : glucoseRecord(g));
                d.addProperty("year", year);
                d.addProperty("month", month);
                d.add("my_glucose_value", byDay(list, name.equals("get_my_glucose") ? "test_time" : "measureTime"));
                return ok(d);
            }
            case "get_my_glucose_for_curve": {
                long from = Store.now() - r.i("days", 30) * 86400L;
                JsonObject groups = new JsonObject();
                for (JsonObject g : oldestFirst(me.glucose, "measure_time")) {
                    if (g.get("measure_time").getAsLong() < from)
                        continue;
                    String key = r.i("order", 0) == 1 ? g.get("testtime_point").getAsString() : Store.day(g.get("measure_time").getAsLong());
                    if (!groups.has(key))
                        groups.add(key, new JsonArray());
                    groups.getAsJsonArray(key).add(glucoseValue(g));
                }
                d.add("my_glucose_value", groups);
                return ok(d);
            }
            case "get_latest_glucose": {
                StringBuilder text = new StringBuilder();
                List<JsonObject> list = newestFirst(me.glucose, "measure_time");
                for (JsonObject g : list.subList(0, Math.min(list.size(), Math.max(1, r.i("count", 10))))) {
                    text.append(text.length() > 0 ? ";" : "").append(g.get("value").getAsFloat()).append(',')
                            .append(new SimpleDateFormat(TIME).format(new Date(g.get("measure_time").getAsLong() * 1000L)));
                }
                d.addProperty("gs_data", text.toString());
                return ok(d);
            }
            case "get_section": {
                JsonObject sections = new JsonObject();
                for (int point = 0; point < 12; point++) {
                    JsonObject section = s.sectionProfile(point).deepCopy();
                    section.remove("points");
                    sections.add(String.valueOf(point), section);
                }
                d.add("sections", sections);
                return ok(d);
            }
            case "get_bind_device":
                return ok(devices(me));
            case "bind_decice": {
                String sn = r.p("sn");
                if (sn == null || !sn.matches("[A-Za-z0-9-]{4,32}"))
                    return err(1402, "设备序列号不正确");
                for (Patient p : s.users.values())
                    if (p != me && p.devices.contains(sn))
                        return err(1403, "该设备已被其他用户绑定");
                if (!me.devices.contains(sn))
                    me.devices.add(0, sn);
                return reply(200, "绑定成功", devices(me));
            }
            case "unbind_decice":
                return me.devices.remove(r.p("sn", "")) ? reply(200, "解除绑定成功", devices(me)) : err(1402, "未绑定该设备");

            // ---- e-case ----
            case "get_record_base":
                d.add("record", me.baseRecord == null ? new JsonObject() : me.baseRecord);
                return ok(d);
            case "save_record_base": {
                JsonObject b = new JsonObject();
                b.addProperty("id", me.id);
                b.addProperty("user_id", me.id);
                for (String k : new String[]{"blood_type", "diabetes_type", "family_medical_history", "diabetes_time"})
                    if (r.p(k) != null)
                        b.addProperty(k, r.l(k, 0));
                me.baseRecord = b;
                return reply(200, "保存成功", b);
            }
            case "add_record_detail": {
                JsonObject rec = new JsonObject();
                rec.addProperty("id", s.id());
                rec.addProperty("_id", rec.get("id").getAsInt());
                rec.addProperty("_user_id", me.id);
                for (String k : new String[]{"recent_weight", "drink_wine_times", "drink_wine_kind", "smoke_times",
                        "sports_times", "sports_extent"})
                    rec.addProperty(k, r.i(k, 0));
                rec.addProperty("complications_selected", r.p("complications_selected", ""));
                rec.addProperty("add_time", Store.now());
                rec.addProperty("create_time_stamp", r.l("create_time_stamp", Store.now()));
                JsonArray reports = new JsonArray();
                for (Map.Entry<String, byte[]> f : new TreeMap<String, byte[]>(r.files).entrySet()) {
                    JsonObject rep = new JsonObject();
                    rep.addProperty("id", s.id());
                    rep.addProperty("_id", rep.get("id").getAsInt());
                    rep.addProperty("_p_id", rec.get("id").getAsInt());
                    rep.addProperty("img_url", BackendServer.keep(s, "record", f.getValue()));
                    reports.add(rep);
                }
                rec.add("reports", reports);
                me.records.add(rec);
                return reply(200, "保存成功", rec);
            }
            case "get_dynamic_records": {
                JsonArray list = new JsonArray();
                for (JsonObject rec : newestFirst(me.records, "create_time_stamp"))
                    list.add(rec);
                d.add("records", list);
                return ok(d);
            }
            case "get_record_detail": {
                JsonObject rec = find(me.records, r.l("record_id", -1));
                if (rec == null)
                    return err(1402, "记录不存在");
                d.add("record", rec);
                return ok(d);
            }
            case "delete_record_detail":
                return removeIds(me.records, r.p("ids", "")) == 0 ? err(1402, "记录不存在") : reply(200, "删除成功", null);

            // ---- food ----
            case "add_food": {
                byte[] image = r.files.get("food_image");
                String point = r.p("eat_time_point", "");
                if (image == null || !point.matches("[1-6]") || r.p("food_kinds") == null)
                    return err(1402, "参数不正确!");
                JsonObject f = new JsonObject();
                f.addProperty("id", (long) s.id());
                f.addProperty("memo", r.p("memo", ""));
                f.addProperty("dosage", r.p("dosage", ""));
                f.addProperty("food_kinds", r.p("food_kinds").replace('|', ','));
                f.addProperty("eat_time_point", point);
                f.addProperty("date", Store.today());
                f.addProperty("add_time", Store.now());
                f.addProperty("food_image", BackendServer.keep(s, "food", image));
                f.addProperty("food_img_thumbnail", BackendServer.keep(s, "food_m", BackendServer.thumbnail(image, 480)));
                f.addProperty("food_img_list_thumbnail", BackendServer.keep(s, "food_s", BackendServer.thumbnail(image, 120)));
                me.foods.add(f);
                d.addProperty("food_id", f.get("id").getAsLong());
                return reply(200, "保存成功", d);
            }
            case "get_current_day_food_list": {
                List<JsonObject> today = new ArrayList<JsonObject>();
                for (JsonObject f : me.foods)
                    if (f.get("date").getAsString().equals(Store.today()))
                        today.add(f);
                if (!today.isEmpty())
                    d.add("food_result", foodsByDay(today));
                d.add("eat_time_point_map", s.seed.get("eat_time_points"));
                return ok(d);
            }
            case "get_food_history_list": {
                List<JsonObject> all = newestFirst(me.foods, "add_time");
                int page = Math.max(1, r.i("page", 1)), size = 10;
                List<JsonObject> part = new ArrayList<JsonObject>();
                for (JsonElement e : page(all, page, size))
                    part.add(e.getAsJsonObject());
                d.add("food_history", foodsByDay(part));
                d.add("eat_time_point_map", s.seed.get("eat_time_points"));
                d.addProperty("pagesize", (all.size() + size - 1) / size);
                d.addProperty("page", page);
                return ok(d);
            }
            case "delete_food":
                return removeIds(me.foods, r.p("food_id", "")) == 0 ? err(1402, "记录不存在") : reply(200, "删除成功", null);

            // ---- sport ----
            case "get_sport_type_list":
                d.add("sport_types", s.seed.get("sport_types"));
                return ok(d);
            case "add_sport_record":
            case "update_sport_record": {
                JsonObject rec = name.equals("add_sport_record") ? new JsonObject() : find(me.sports, r.l("id", -1));
                JsonObject type = null;
                for (JsonElement e : s.seed.getAsJsonArray("sport_types"))
                    if (e.getAsJsonObject().get("id").getAsLong() == r.l("type_id", -1))
                        type = e.getAsJsonObject();
                long begin = parseTime(r.p("begin_time")), end = parseTime(r.p("end_time"));
                if (rec == null || type == null || begin <= 0 || end <= begin)
                    return err(1402, "参数不正确!");
                if (!rec.has("id")) {
                    rec.addProperty("id", (long) s.id());
                    me.sports.add(rec);
                }
                int minutes = (int) ((end - begin) / 60);
                rec.add("typeId", type.get("id"));
                rec.add("name", type.get("name"));
                rec.addProperty("memo", r.p("memo", ""));
                rec.addProperty("duration", minutes);
                rec.addProperty("calories", minutes * type.get("consumption").getAsInt());
                rec.addProperty("begin_time", time(begin));
                rec.addProperty("end_time", time(end));
                d.addProperty("record_id", rec.get("id").getAsLong());
                return reply(200, "保存成功", d);
            }
            case "del_sport_record":
                return removeIds(me.sports, r.p("record_id", "")) == 0 ? err(1402, "记录不存在") : reply(200, "删除成功", null);
            case "get_records": {
                String from = r.p("start_time", "0000-00-00 00:00:00"), to = r.p("end_time", "9999-99-99 99:99:99");
                JsonArray records = new JsonArray(), pedometer = new JsonArray();
                String prev = null;
                for (JsonObject rec : oldestFirst(me.sports, "begin_time")) {
                    String begin = rec.get("begin_time").getAsString();
                    if (begin.compareTo(from) >= 0 && begin.compareTo(to) <= 0)
                        records.add(rec);
                    else if (begin.compareTo(from) < 0)
                        prev = begin;
                }
                for (JsonObject day : me.pedometer.values()) {
                    String date = day.get("date").getAsString();
                    if (date.compareTo(from.substring(0, 10)) >= 0 && date.compareTo(to.substring(0, 10)) <= 0)
                        pedometer.add(day);
                    else if (date.compareTo(from.substring(0, 10)) < 0 && (prev == null || prev.compareTo(date) < 0))
                        prev = date + " 00:00:00";
                }
                d.add("sport_records", records);
                d.add("pedometer", pedometer);
                if (prev != null)
                    d.addProperty("prev_time_point", prev);
                return ok(d);
            }
            case "set_pedometer": {
                String date = r.p("date", Store.today()).substring(0, Math.min(10, r.p("date", Store.today()).length()));
                int steps = r.i("steps", -1);
                if (steps < 0 || !date.matches("\\d{4}-\\d{2}-\\d{2}"))
                    return err(1402, "参数不正确!");
                JsonObject day = new JsonObject();
                day.addProperty("date", date);
                day.addProperty("steps", steps);
                day.addProperty("calories", r.i("calories", steps / 25));
                day.addProperty("distance", Math.round(steps * 0.7f / 10) / 100f);
                day.addProperty("duration", steps / 100);
                day.addProperty("last_update", time(Store.now()));
                me.pedometer.put(date, day);
                return reply(200, "保存成功", day);
            }
            case "set_sport_target": {
                int target = r.i("target", 0);
                if (target <= 0)
                    return err(1402, "参数不正确!");
                me.sportTarget = target;
                return reply(200, "运动目标已保存", null);
            }
            case "get_beat_percent": {
                int mine = steps(me), others = 0, beaten = 0;
                for (Patient p : s.users.values())
                    if (p != me) {
                        others++;
                        beaten += steps(p) < mine ? 1 : 0;
                    }
                d.addProperty("except", me.sportTarget > 0 ? me.sportTarget : 5000);
                d.addProperty("ranking", "今天走了" + mine + "步，击败了" + (others == 0 ? (mine > 0 ? 100 : 0) : beaten * 100 / others) + "%的糖友");
                return ok(d);
            }

            // ---- doctors ----
            case "get_doctors":
            case "get_doctors_team":
            case "get_my_doctors": {
                String key = r.p("keyword", r.p("key"));
                int type = r.i("type", 1), page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("pagesize", 10));
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (long id : s.doctors.keySet()) {
                    JsonObject doc = s.doctor(id, me);
                    boolean keep = name.equals("get_my_doctors") ? me.myDoctors.contains(id)
                            : !name.equals("get_doctors_team") || doc.get("is_join_doctor_team").getAsBoolean();
                    if (keep && (key == null || (doc.get("name").getAsString() + doc.get("hospital_name").getAsString()
                            + doc.get("department").getAsString()).contains(key)))
                        list.add(doc);
                }
                final String by = type == 2 ? "comprehensive" : type == 3 ? "replyspeed" : null;
                if (by != null)
                    list.sort((a, b) -> b.get(by).getAsInt() - a.get(by).getAsInt());
                JsonArray doctors = name.equals("get_doctors") ? page(list, page, size) : page(list, 1, list.size() + 1);
                d.add("doctors", doctors);
                d.add("mydoctors", doctors);
                d.addProperty("numpages", name.equals("get_doctors") ? (list.size() + size - 1) / size : 1);
                d.addProperty("page", page);
                d.addProperty("type", type);
                return ok(d);
            }
            case "get_doctor_detail": {
                long id = r.l("doctor_id", -1);
                for (JsonObject doc : s.doctors.values())
                    if (doc.get("doctor_no").getAsString().equals(r.p("doctor_no")))
                        id = doc.get("id").getAsLong();
                JsonObject doc = s.doctor(id, me);
                if (doc == null)
                    return err(1402, "医生不存在");
                int size = Math.max(1, r.i("pagesize", 20)), page = Math.max(1, r.i("page", 1));
                List<JsonObject> all = s.commentsOf(id);
                Collections.reverse(all);
                JsonArray comments = new JsonArray();
                for (JsonElement e : page(all, page, size)) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.addProperty("commnet_id", c.get("id").getAsInt());
                    comments.add(c);
                }
                doc.add("comments", comments);
                doc.addProperty("numpages_comments", (all.size() + size - 1) / size);
                d.add("doctor", doc);
                return ok(d);
            }
            case "add_my_doctor": {
                long id = r.l("doctor_id", -1);
                if (!s.doctors.containsKey(id))
                    return err(1402, "医生不存在");
                if (!me.myDoctors.add(id))
                    return err(1403, "已经是您的医生了");
                return reply(200, "添加成功", s.progress(me, "add_doctor"));
            }
            case "delete_my_doctor":
                return me.myDoctors.remove(r.l("doctor_id", -1)) ? reply(200, "已删除", null) : err(1402, "不是您的医生");
            case "get_doctor_dutys": {
                if (!s.doctors.containsKey(r.l("doctor_id", -1)))
                    return err(1402, "医生不存在");
                JsonArray list = new JsonArray();
                for (JsonObject duty : s.dutiesOf(r.l("doctor_id", -1)))
                    list.add(duty);
                d.add("duties", list);
                return ok(d);
            }
            case "registration":
            case "modify_registration": {
                JsonObject duty = s.duties.get(r.i("duty_id", -1));
                if (duty == null || duty.get("duty_date_stamp").getAsLong() < Store.now())
                    return err(1402, "该时段不可预约");
                JsonObject t = null;
                for (JsonObject known : s.takenos)
                    if (known.get("user_id").getAsInt() == me.id && known.get("status").getAsInt() == 0
                            && (name.equals("modify_registration") ? known.get("id").getAsInt() == r.i("takeno_id", -1)
                            : known.getAsJsonObject("doctor_info").get("id").getAsLong() == duty.get("doctor_id").getAsLong()))
                        t = known;
                if (name.equals("registration") && t != null)
                    return err(1403, "您已预约该医生");
                if (name.equals("modify_registration") && t == null)
                    return err(1602, "没有预约");
                if (t == null) {
                    t = new JsonObject();
                    t.addProperty("id", s.id());
                    t.addProperty("user_id", me.id);
                    t.addProperty("status", 0);
                    s.takenos.add(t);
                }
                JsonObject doc = s.doctor(duty.get("doctor_id").getAsLong(), me);
                t.add("doctor_info", doc);
                t.add("duty_info", duty);
                JsonObject hospital = new JsonObject();
                hospital.add("name", doc.get("hospital_name"));
                hospital.add("address", doc.get("hospital_address"));
                t.add("hospital_info", hospital);
                t.addProperty("memo", "请于就诊当日持身份证到" + doc.get("hospital_name").getAsString() + "挂号处取号");
                t.addProperty("takeno_time", Store.now());
                return reply(200, "预约成功", t);
            }
            case "load_registrations": {
                JsonObject t = null;
                for (JsonObject known : s.takenos)
                    if (known.get("user_id").getAsInt() == me.id
                            && known.getAsJsonObject("doctor_info").get("id").getAsLong() == r.l("doctor_id", -1)
                            && known.getAsJsonObject("duty_info").get("duty_date_stamp").getAsLong() + 86400 > Store.now())
                        t = known;
                if (t == null)
                    return reply(1602, "没有预约", new JsonObject());
                d.add("takeno", t);
                return ok(d);
            }
            case "load_comment": {
                for (JsonObject c : s.commentsOf(r.l("doctor_id", -1)))
                    if (c.get("user_id").getAsInt() == me.id)
                        d.add("comment", c);
                return ok(d);
            }
            case "add_comment": {
                long id = r.l("doctor_id", -1);
                int[] ratings = {r.i("serveattitude", 0), r.i("replyspeed", 0), r.i("techlevel", 0)};
                if (!s.doctors.containsKey(id) || Math.min(ratings[0], Math.min(ratings[1], ratings[2])) < 1
                        || Math.max(ratings[0], Math.max(ratings[1], ratings[2])) > 5)
                    return err(1402, "参数不正确!");
                JsonObject c = null;
                for (JsonObject known : s.commentsOf(id))
                    if (known.get("user_id").getAsInt() == me.id)
                        c = known;
                if (c == null) {
                    c = new JsonObject();
                    c.addProperty("id", s.id());
                    c.addProperty("doctor_id", id);
                    c.addProperty("user_id", me.id);
                    s.comments.add(c);
                }
                c.addProperty("patient_name", me.name.length() > 0 ? me.name : me.mobile.substring(0, 3) + "****" + me.mobile.substring(7));
                c.addProperty("content", r.p("content", ""));
                c.addProperty("serveattitude", ratings[0]);
                c.addProperty("replyspeed", ratings[1]);
                c.addProperty("techlevel", ratings[2]);
                return reply(200, "评价成功", c);
            }
            case "add_phone_consult": {
                if (!s.doctors.containsKey(r.l("doctor_id", -1)) || !r.p("phone", "").matches("[0-9-]{7,15}"))
                    return err(1402, "参数不正确!");
                JsonObject c = new JsonObject();
                c.addProperty("id", s.id());
                c.addProperty("doctor_id", r.l("doctor_id", -1));
                c.addProperty("user_id", me.id);
                c.addProperty("phone", r.p("phone"));
                c.addProperty("add_time", Store.now());
                s.consults.add(c);
                return reply(200, "提交成功，医生将尽快与您电话联系", c);
            }

            // ---- knowledge and wiki ----
            case "get_health_knowleges": {
                JsonArray categories = new JsonArray();
                for (JsonElement e : s.seed.getAsJsonArray("knowledge_icons")) {
                    JsonObject icon = e.getAsJsonObject();
                    int id = icon.get("id").getAsInt();
                    if (r.i("category_id", 0) > 0 && r.i("category_id", 0) != id)
                        continue;
                    List<JsonObject> list = knowledges(s, id, null);
                    JsonObject c = new JsonObject();
                    c.addProperty("id", id);
                    c.add("name", icon.get("name"));
                    c.addProperty("page", Math.max(1, r.i("page", 1)));
                    c.addProperty("numpages", (list.size() + 9) / 10);
                    c.add("wikis", page(list, Math.max(1, r.i("page", 1)), 10));
                    categories.add(c);
                }
                d.add("categories", categories);
                return ok(d);
            }
            case "get_newHealth_knowleges": {
                JsonArray icons = new JsonArray();
                for (JsonElement e : s.seed.getAsJsonArray("knowledge_icons")) {
                    JsonObject icon = e.getAsJsonObject().deepCopy();
                    icon.addProperty("icon", "/img/icon_" + icon.get("id").getAsInt() + ".png");
                    icons.add(icon);
                }
                d.add("icons", icons);
                d.add("headImages", page(knowledges(s, 0, null), 1, 3));
                return ok(d);
            }
            case "get_health_knowlege":
            case "search_health_knowlege": {
                List<JsonObject> list = name.equals("get_health_knowlege") ? knowledges(s, r.i("icon_id", 0), null)
                        : knowledges(s, 0, r.p("keyword", ""));
                int page = Math.max(1, r.i("page", 1));
                d.add("knowledges", page(list, page, 10));
                d.addProperty("page", page);
                d.addProperty("numpages", (list.size() + 9) / 10);
                return ok(d);
            }
            case "get_singleHealth_knowledge": {
                List<JsonObject> sport = new ArrayList<JsonObject>();
                for (JsonObject a : s.articles.values())
                    if (a.get("type").getAsString().equals("sport_wiki"))
                        sport.add(s.knowledge(a));
                if (!sport.isEmpty())
                    d.add("knowledge", sport.get((int) (Store.now() / 86400 % sport.size())));
                return ok(d);
            }
            case "get_tools_statistics": {
                for (String[] kind : new String[][]{{"candy_share", "share_wiki"}, {"sport_wiki", "sport_wiki"}, {"everyday_dish", "food_wiki"}}) {
                    List<JsonObject> list = wikis(s, kind[0]);
                    if (!list.isEmpty())
                        d.add(kind[1], list.get(0));
                }
                JsonObject c = s.seed.getAsJsonObject("campaign");
                d.addProperty("isShow", c.get("show").getAsBoolean());
                d.add("imgurl", c.get("img"));
                d.addProperty("md5", BackendServer.md5(BackendServer.bundle("active")));
                return ok(d);
            }
            case "get_wiki_list": {
                List<JsonObject> list = wikis(s, r.p("type", ""));
                int size = Math.max(1, r.i("pagesize", 5)), page = Math.max(1, r.i("page", 1));
                d.addProperty("page", page);
                d.addProperty("pagesize", size);
                d.addProperty("numpages", (list.size() + size - 1) / size);
                d.add("wikis", page(list, page, size));
                return ok(d);
            }

            // ---- chat ----
            case "get_userinfos_by_huanxin":
            case "gethxuserinfo":
            case "url_fetch_hx_users_info": {
                for (String hx : r.p("hxusers", "").split("\\|")) {
                    JsonObject info = hxInfo(s, hx);
                    if (info != null)
                        d.add(hx, info);
                }
                return ok(d);
            }
            case "send_msg":
            case "url_send_msg": {
                JsonObject doc = null;
                for (JsonObject known : s.doctors.values())
                    if (known.get("id").getAsLong() == r.l("doctor_id", -1) || known.get("hx_username").getAsString().equals(r.p("to_hxusers")))
                        doc = known;
                int type = r.i("msg_content_type", r.i("type", 2));
                byte[] img = r.files.containsKey("img") ? r.files.get("img") : r.files.get("picture");
                if (doc == null || (type == 3 ? img == null : r.p("msg_content", r.p("content")) == null))
                    return err(1402, "参数不正确!");
                JsonObject m = new JsonObject();
                m.addProperty("id", s.id());
                m.addProperty("session_id", m.get("id").getAsInt());
                m.addProperty("user_id", me.id);
                m.add("other_user_uid", doc.get("uid"));
                m.addProperty("doctor_id", doc.get("id").getAsLong());
                m.addProperty("msg_type", 0);
                m.addProperty("msg_content_type", type);
                m.addProperty("msg_content", type == 3 ? BackendServer.keep(s, "chat", img) : r.p("msg_content", r.p("content")));
                m.addProperty("msg_time", Store.now());
                m.addProperty("hx_msgid", r.p("hx_msgid", ""));
                me.chats.add(m);
                d = me.myDoctors.contains(doc.get("id").getAsLong()) ? s.progress(me, "chat") : noTasks();
                d.add("session_id", m.get("session_id"));
                if (type == 3)
                    d.add("picture", m.get("msg_content"));
                return reply(200, "发送成功", d);
            }
            case "get_chat_msgs":
            case "get_v_msgs": {
                long doctorId = r.l("doctor_id", -1);
                JsonObject doc = s.doctor(doctorId, me);
                if (doc == null)
                    return err(1402, "医生不存在");
                List<JsonObject> list = new ArrayList<JsonObject>();
                Set<String> only = new HashSet<String>(Arrays.asList(r.p("ids", "").split(",")));
                for (JsonObject m : me.chats)
                    if (m.get("doctor_id").getAsLong() == doctorId && (r.p("ids") == null || only.contains(m.get("id").getAsString())))
                        list.add(m);
                int count = Math.max(1, r.i("count", 20));
                JsonArray chats = new JsonArray();
                for (JsonObject m : list.subList(Math.max(0, list.size() - count), list.size()))
                    chats.add(m);
                d.add("chats", chats);
                JsonObject friend = new JsonObject();
                friend.add("id", doc.get("uid"));
                friend.add("user_id", doc.get("uid"));
                friend.add("name", doc.get("name"));
                friend.add("nickname", doc.get("name"));
                friend.add("avatar", doc.get("avatar"));
                friend.add("hx_username", doc.get("hx_username"));
                friend.addProperty("user_type", "dop");
                d.add("friend", friend);
                return ok(d);
            }
            case "clear_msgs": {
                for (JsonObject m : me.chats)
                    if (m.get("doctor_id").getAsLong() == r.l("uid", -1) || m.get("doctor_id").getAsLong() == r.l("vid", -1))
                        m.addProperty("read", true);
                return reply(200, "ok", null);
            }
            case "get_msg_list":
            case "get_msg": {
                Map<Long, JsonObject> last = new LinkedHashMap<Long, JsonObject>();
                for (JsonObject m : me.chats)
                    last.put(m.get("doctor_id").getAsLong(), m);
                if (name.equals("get_msg")) {
                    for (JsonObject m : last.values())
                        if (m.get("other_user_uid").getAsInt() == r.i("uid", -1) || m.get("doctor_id").getAsInt() == r.i("uid", -1))
                            d.add("chat", m);
                    return ok(d);
                }
                JsonArray chats = new JsonArray();
                for (JsonObject m : last.values())
                    chats.add(m);
                d.add("chats", chats);
                return ok(d);
            }
            case "get_tips": {
                Map<Long, Integer> unread = new TreeMap<Long, Integer>();
                for (JsonObject m : me.chats)
                    if (m.get("msg_type").getAsInt() == 1 && !m.has("read"))
                        unread.merge(m.get("doctor_id").getAsLong(), 1, Integer::sum);
                JsonArray tips = new JsonArray();
                for (Map.Entry<Long, Integer> e : unread.entrySet()) {
                    JsonObject tip = new JsonObject();
                    tip.addProperty("tip_id", e.getKey());
                    tip.addProperty("tip_type", 1);
                    tip.addProperty("tip_count", e.getValue());
                    tip.addProperty("tip_time", Store.now());
                    tips.add(tip);
                }
                d.add("tips", tips);
                return ok(d);
            }

            // ---- util ----
            case "check_update": {
                JsonObject v = s.seed.getAsJsonObject("version");
                String mine = r.p("version", r.p("sv", "0"));
                boolean newer = compareVersions(v.get("latest").getAsString(), mine) > 0;
                d.addProperty("update", newer ? 1 : 0);
                d.addProperty("version", v.get("latest").getAsString());
                if (newer) {
                    d.addProperty("title", "发现新版本 " + v.get("latest").getAsString());
                    d.addProperty("update_url", "/download/");
                    d.add("info", v.get("info"));
                    d.addProperty("force_update", compareVersions(v.get("min").getAsString(), mine) > 0);
                }
                return ok(d);
            }
            case "service_clause": {
                JsonObject document = new JsonObject();
                document.add("content", s.seed.get("clause"));
                d.add("document", document);
                return ok(d);
            }
            case "_feedback": {
                if (r.p("content") == null)
                    return err(1402, "请输入反馈内容");
                JsonObject f = new JsonObject();
                f.addProperty("id", s.id());
                f.addProperty("user_id", me.id);
                f.addProperty("content", r.p("content"));
                f.addProperty("add_time", Store.now());
                s.feedbacks.add(f);
                return reply(200, "感谢您的反馈", s.progress(me, "feedback"));
            }
            case "client_error": {
                JsonObject e = new JsonObject();
                e.addProperty("id", s.id());
                e.addProperty("error", r.p("error", r.body));
                e.addProperty("add_time", Store.now());
                s.clientErrors.add(e);
                return reply(200, "ok", null);
            }
            default:
                return err(1402, "没有这个接口: " + name);
        }
    }

    // ---- helpers ----

    /** The profile fields that registering and update_my_info both take: names, sex, birthday and body sizes. */
    static void profile(Req r, Patient me) {
        me.name = r.p("nickname", r.p("name", me.name));
        me.sex = r.i("sex", me.sex);
        me.birthday = r.l("birthday", me.birthday);
        for (String k : new String[]{"height", "weight", "waistline"})
            if (r.i(k, 0) > 0)
                me.profile.addProperty(k, r.i(k, 0));
    }

    static JsonObject byInvite(Store s, String code) {
        for (JsonObject d : s.doctors.values())
            if (code != null && d.get("invite_code").getAsString().equalsIgnoreCase(code))
                return d;
        return null;
    }

    static JsonObject uiConfig() {
        JsonObject myDoctor = new JsonObject();
        for (String k : new String[]{"add_mydoctor_button_at_navbar", "delete_doctor", "phone_consult", "takeno", "add_comment", "send_msg"}) {
            JsonObject show = new JsonObject();
            show.addProperty("show", true);
            myDoctor.add(k, show);
        }
        JsonObject channel = new JsonObject();
        channel.add("my_doctor", myDoctor);
        JsonObject o = new JsonObject();
        o.add("doctor_channel", channel);
        return o;
    }

    static JsonObject partial(int done, int total) {
        JsonObject o = new JsonObject();
        o.addProperty("noempty_items_num", done);
        o.addProperty("data_items_num", total);
        return o;
    }

    static JsonObject range(float min, float max) {
        JsonObject o = new JsonObject();
        o.addProperty("min", min);
        o.addProperty("max", max);
        return o;
    }

    /** The patient's glucose target in the app's Target shape. */
    static JsonObject glucoseTarget(Store s, Patient me) {
        JsonObject flat = s.target(me), t = new JsonObject();
        for (String k : new String[]{"before_sleep", "before_eat", "after_eat"})
            t.add(k, range(flat.get(k + "_min").getAsFloat(), flat.get(k + "_max").getAsFloat()));
        t.add("panel_min", flat.get("panel_min"));
        t.add("panel_max", flat.get("panel_max"));
        return t;
    }

    static JsonObject devices(Patient me) {
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        for (String sn : me.devices)
            list.add(sn);
        d.add("devices", list);
        return d;
    }

    /** Adds the tasks of a second progress step to a first one. */
    static JsonObject mergeTasks(JsonObject first, JsonObject second) {
        JsonObject o = new JsonObject();
        o.addProperty("task_refresh", first.get("task_refresh").getAsBoolean() || second.get("task_refresh").getAsBoolean());
        JsonObject detail = first.getAsJsonObject("tasks_update_detail").deepCopy();
        Store.merge(detail, second.getAsJsonObject("tasks_update_detail"));
        o.add("tasks_update_detail", detail);
        JsonArray ids = first.getAsJsonArray("task_ids").deepCopy();
        ids.addAll(second.getAsJsonArray("task_ids"));
        o.add("task_ids", ids);
        return o;
    }

    static JsonObject find(List<JsonObject> list, long id) {
        for (JsonObject o : list)
            if (o.get("id").getAsLong() == id)
                return o;
        return null;
    }

    /** Removes the entries whose ids are listed ("1|2", "1,2" or "1"); returns how many went. */
    static int removeIds(List<JsonObject> list, String ids) {
        Set<String> wanted = new HashSet<String>(Arrays.asList(ids.split("[|,]")));
        int before = list.size();
        list.removeIf(o -> wanted.contains(String.valueOf(o.get("id").getAsLong())));
        return before - list.size();
    }

    static List<JsonObject> oldestFirst(List<JsonObject> list, final String key) {
        List<JsonObject> sorted = new ArrayList<JsonObject>(list);
        sorted.sort(Comparator.comparing(o -> o.get(key).getAsString().matches("\\d+")
                ? String.format("%020d", o.get(key).getAsLong()) : o.get(key).getAsString()));
        return sorted;
    }

    static List<JsonObject> newestFirst(List<JsonObject> list, String key) {
        List<JsonObject> sorted = oldestFirst(list, key);
        Collections.reverse(sorted);
        return sorted;
    }

    static JsonArray page(List<JsonObject> list, int page, int size) {
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++)
            a.add(list.get(i));
        return a;
    }

    static List<JsonObject> inMonth(List<JsonObject> list, String key, int year, int month) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        String prefix = String.format("%04d-%02d", year, month);
        for (JsonObject o : oldestFirst(list, key))
            if (Store.day(o.get(key).getAsLong()).startsWith(prefix))
                out.add(o);
        return out;
    }

    /** {"yyyy-MM-dd": [entries of that day]} by a time in seconds. */
    static JsonObject byDay(List<JsonObject> list, String key) {
        JsonObject days = new JsonObject();
        for (JsonObject o : list) {
            String day = Store.day(o.get(key).getAsLong());
            if (!days.has(day))
                days.add(day, new JsonArray());
            days.getAsJsonArray(day).add(o);
        }
        return days;
    }

    /** A glucose reading in the app's GlucoseValue shape. */
    static JsonObject glucoseValue(JsonObject g) {
        JsonObject o = new JsonObject();
        long time = g.get("measure_time").getAsLong();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000L);
        JsonObject date = new JsonObject();
        date.addProperty("year", c.get(Calendar.YEAR));
        date.addProperty("month", c.get(Calendar.MONTH) + 1);
        date.addProperty("day", c.get(Calendar.DAY_OF_MONTH));
        o.add("id", g.get("id"));
        o.add("_id", g.get("id"));
        o.add("user_id", g.get("user_id"));
        o.add("testtime_point", g.get("testtime_point"));
        o.add("value_level", g.get("value_level"));
        o.addProperty("test_time", time);
        o.add("add_time", g.get("add_time"));
        o.add("value", g.get("value"));
        o.add("_remarks", g.get("remark"));
        o.add("test_date", date);
        return o;
    }

    /** A glucose reading in the app's GlucoseRecord shape (recordId is the server's id). */
    static JsonObject glucoseRecord(JsonObject g) {
        JsonObject o = new JsonObject();
        o.add("recordId", g.get("id"));
        o.add("measureTime", g.get("measure_time"));
        o.add("measureTimePoint", g.get("testtime_point"));
        o.add("value", g.get("value"));
        o.add("level", g.get("value_level"));
        o.add("addTime", g.get("add_time"));
        o.add("measureType", g.get("measure_type"));
        o.add("deviceType", g.get("device"));
        o.add("remark", g.get("remark"));
        return o;
    }

    /** {"yyyy-MM-dd": {"<slot>": [foods]}} with the days newest first and the slots from 6 down to 1. */
    static JsonObject foodsByDay(List<JsonObject> foods) {
        TreeMap<String, TreeMap<String, JsonArray>> days = new TreeMap<String, TreeMap<String, JsonArray>>(Collections.reverseOrder());
        for (JsonObject f : foods)
            days.computeIfAbsent(f.get("date").getAsString(), k -> new TreeMap<String, JsonArray>(Collections.reverseOrder()))
                    .computeIfAbsent(f.get("eat_time_point").getAsString(), k -> new JsonArray()).add(f);
        JsonObject o = new JsonObject();
        for (Map.Entry<String, TreeMap<String, JsonArray>> day : days.entrySet()) {
            JsonObject slots = new JsonObject();
            for (Map.Entry<String, JsonArray> slot : day.getValue().entrySet())
                slots.add(slot.getKey(), slot.getValue());
            o.add(day.getKey(), slots);
        }
        return o;
    }

    static String time(long seconds) {
        return new SimpleDateFormat(TIME).format(new Date(seconds * 1000L));
    }

    /** Seconds of a "yyyy-MM-dd HH:mm:ss" text or of a number of seconds; 0 when neither. */
    static long parseTime(String text) {
        if (text == null)
            return 0;
        if (text.matches("\\d+"))
            return Long.parseLong(text);
        try {
            return new SimpleDateFormat(TIME).parse(text).getTime() / 1000L;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static int steps(Patient p) {
        JsonObject day = p.pedometer.get(Store.today());
        return day == null ? 0 : day.get("steps").getAsInt();
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int n = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (m != n)
                return m - n;
        }
        return 0;
    }

    /** Knowledge entries of one icon (0 = all) whose title or text holds the keyword (null = any), newest first. */
    static List<JsonObject> knowledges(Store s, int icon, String keyword) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : newestFirst(new ArrayList<JsonObject>(s.articles.values()), "update_time"))
            if ((icon == 0 || a.get("icon").getAsInt() == icon) && (keyword == null
                    || (a.get("title").getAsString() + a.get("content").getAsString()).contains(keyword)))
                list.add(s.knowledge(a));
        return list;
    }

    static List<JsonObject> wikis(Store s, String type) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject a : newestFirst(new ArrayList<JsonObject>(s.articles.values()), "update_time"))
            if (a.get("type").getAsString().equals(type))
                list.add(s.knowledge(a));
        return list;
    }

    static JsonObject hxInfo(Store s, String hx) {
        JsonObject info = new JsonObject();
        Patient p = s.byHx(hx);
        if (p != null) {
            info.addProperty("nickname", p.name.length() > 0 ? p.name : p.mobile);
            info.addProperty("avatar", p.avatar);
            info.addProperty("user_type", 1);
            info.addProperty("username", hx);
            return info;
        }
        for (JsonObject d : s.doctors.values())
            if (d.get("hx_username").getAsString().equals(hx)) {
                info.add("nickname", d.get("name"));
                info.addProperty("avatar", "/img/doctor_" + d.get("id").getAsLong() + ".png");
                info.addProperty("user_type", 2);
                info.addProperty("username", hx);
                return info;
            }
        return null;
    }

    /** The page of an article that the knowledge screens load. */
    static byte[] wikiPage(Store s, int id) {
        JsonObject a = s.articles.get(id);
        a.addProperty("reads", a.get("reads").getAsInt() + 1);
        String body = "<h2>" + a.get("title").getAsString() + "</h2><p><small>" + a.get("author").getAsString() + " "
                + Store.day(a.get("update_time").getAsLong()) + "</small></p><img src=\"/img/wiki_" + id
                + ".png\" width=\"100%\">" + a.get("content").getAsString();
        return BackendServer.page(a.get("title").getAsString(), body).getBytes(StandardCharsets.UTF_8);
    }
}
