/*
 * Builds each glucose, e-case, meter and knowledge call from an R.string path plus query or body
 * pairs and passes it to Requests with a Reader that copies fields of the reply's data object into
 * the result map. Readers used by more than one call live in the static fields DEVICES and
 * KNOWLEDGES, and the grouped lists go through getMonth, which varies only the Gson Type.
 * getMyTarget also writes shared state, storing the target in the SessionManager singleton.
 */
package com.privavo.cloud.net;

import android.content.res.Resources;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;
import com.privavo.cloud.SessionConfig;
import com.privavo.cloud.models.BaseRecord;
import com.privavo.cloud.models.BloodPressureValue;
import com.privavo.cloud.models.DynamicRecord;
import com.privavo.cloud.models.GlucoseSection;
import com.privavo.cloud.models.GlucoseValue;
import com.privavo.cloud.models.HeadImage;
import com.privavo.cloud.models.IconItem;
import com.privavo.cloud.models.Knowledge;
import com.privavo.cloud.models.KnowledgeCategory;
import com.privavo.cloud.models.Target;
import com.privavo.cloud.models.Wiki;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.tangguoyun.R;
import com.valvidor.tangguoyun.dao.GlucoseRecord;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖相关网络请求集合: glucose readings, targets, sections, meters, the e-case, knowledge and the
 * tools tab's statistics.
 */
public class GlucoseRequest {

    /**
     * @param measureType 0 a device reading, 1 typed in by hand
     * @param measureTime seconds
     */
    public static void saveGlucoseValue(float value, int measureType, String remark, String device, int timePoint,
                                        String testDate, long measureTime, OnResult result) {
        // Each argument goes out under its server key; timePoint is sent as testtime_point and
        // measureTime, in seconds, as measure_time.
        Requests.post(R.string.save_glucose, Requests.body("value", value, "measure_type", measureType, "remark", remark,
                "device", device, "testtime_point", timePoint, "test_date", testDate, "measure_time", measureTime),
                new Requests.Reader() {
                    @Override
                    public void read(JSONObject data, Map<String, Object> map) throws JSONException {
                        // The new record's id is read with getInt, so a reply without
                        // userglucose_id makes read throw JSONException.
                        map.put("userglucose_id", data.getInt("userglucose_id"));
                        // The level, echoed value, message texts and time fields are copied across
                        // under their reply key names.
                        Requests.copy(data, map, "value_level", "value", "msg_title", "msg_content", "measure_time", "test_date");
                        // Task progress carried in the same reply is added to the map by
                        // Requests.tasks.
                        Requests.tasks(data, map);
                    }
                }, result);
    }

    public static void modifyGlucoseValue(float value, long recordId, int timePoint, String remark, OnResult result) {
        // Editing keys the record by userglucose_id and resends value, time point and remark.
        Requests.post(R.string.modify_glucose, Requests.body("value", value, "userglucose_id", recordId,
                "testtime_point", timePoint, "remark", remark), null, result);
    }

    public static void deleteGlucoseValue(Long recordId, OnResult result) {
        Requests.post(R.string.delete_glucose, Requests.body("userglucose_id", recordId), null, result);
    }

    public static void deleteGlucoseValue(Resources resources, int recordId, OnResult result) {
        // The int id is boxed into a Long to reach the other overload, so id 7 goes out as
        // userglucose_id 7.
        deleteGlucoseValue(Long.valueOf(recordId), result);
    }

    /** A month's readings grouped by day ("yyyy-MM-dd"); month is 1-12. */
    public static void getMyGlucoseHistory(int year, int month, OnResult result) {
        // Same reply key as getMyGlucose, but parsed into GlucoseRecord lists instead of
        // GlucoseValue lists.
        getMonth(R.string.get_my_glucose_history, Requests.query("year", year, "month", month),
                new TypeToken<Map<String, List<GlucoseRecord>>>() {}.getType(), result);
    }

    /** A month's readings grouped by day ("yyyy-MM-dd"). */
    public static void getMyGlucose(Resources resources, int year, int month, int order, OnResult result) {
        getMonth(R.string.get_my_glucose, Requests.query("year", year, "month", month, "order", order),
                new TypeToken<Map<String, List<GlucoseValue>>>() {}.getType(), result);
    }

    /** The last days' readings grouped by time point ("0".."7"), the keys the curve reads. */
    public static void getMyGlucoseForCurve(int days, int order, OnResult result) {
        // The curve query sends days rather than year and month; getMonth copies year and month
        // only when the reply has year.
        getMonth(R.string.get_my_glucose_for_curve, Requests.query("days", days, "order", order),
                new TypeToken<Map<String, List<GlucoseValue>>>() {}.getType(), result);
    }

    public static void getMyBloodPressure(int year, int month, OnResult result) {
        getMonth(R.string.get_my_bp, Requests.query("year", year, "month", month),
                new TypeToken<Map<String, List<BloodPressureValue>>>() {}.getType(), result);
    }

    /**
     * Shared by the grouped-list calls: each passes its own path, params and Gson Type, and the
     * parsed map always lands under my_glucose_value whatever it holds.
     */
    private static void getMonth(int path, RequestParams params, final Type type, OnResult result) {
        Requests.get(path, params, new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) throws JSONException {
                // year and month are copied only when year is present; if year is there but month
                // is not, getInt throws JSONException.
                if (data.has("year")) {
                    map.put("year", data.getInt("year"));
                    map.put("month", data.getInt("month"));
                }
                // For example, a Map<String, List<GlucoseValue>> Type yields day keys mapped to
                // that day's readings.
                map.put("my_glucose_value", Requests.gson(data, "my_glucose_value", type));
            }
        }, result);
    }

    public static void getLatestGlucose(Resources resources, int count, OnResult result) {
        Requests.get(R.string.get_latest_glucose, Requests.query("count", count), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // optString is used, so a missing gs_data does not throw; the value stays a raw
                // string for the caller to parse.
                map.put("gs_data", data.optString("gs_data"));
            }
        }, result);
    }

    /** Keeps the user's glucose target in the session under "user_target". */
    public static void getMyTarget(OnResult result) {
        Requests.get(R.string.get_my_target, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // The target is stored in the session before it is put in the map, so session
                // readers see the new value by the time the result arrives.
                Target target = Requests.gson(data, "target", Target.class);
                SessionManager.getInstance().put(SessionConfig.Target, target);
                map.put("target", target);
            }
        }, result);
    }

    /** The glucose ranges of each time point, under "EXTRA_DATA". */
    public static void getGlucoseSection(OnResult result) {
        Requests.get(R.string.get_section, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // The sections map is put under EXTRA_DATA, not under its reply key sections.
                map.put("EXTRA_DATA", Requests.gson(data, "sections", new TypeToken<Map<String, GlucoseSection>>() {}.getType()));
            }
        }, result);
    }

    public static void getBindDevice(OnResult result) {
        // Listing, binding and unbinding share the DEVICES Reader, so each reply is read as a
        // devices list.
        Requests.get(R.string.get_bind_device, Requests.params(), DEVICES, result);
    }

    public static void bindDevice(String sn, OnResult result) {
        Requests.post(R.string.bind_decice, Requests.body("sn", sn), DEVICES, result);
    }

    public static void unBindDevice(String sn, OnResult result) {
        Requests.post(R.string.unbind_decice, Requests.body("sn", sn), DEVICES, result);
    }

    /** The serial numbers of the user's bound meters, under "devices". */
    private static final Requests.Reader DEVICES = new Requests.Reader() {
        // DEVICES is a static field used by the methods above; it is set when the class
        // initializes, before any of them can run, so declaring it after them is fine.
        @Override
        public void read(JSONObject data, Map<String, Object> map) {
            // Serial numbers parse into an ArrayList<String> under devices.
            map.put("devices", Requests.gson(data, "devices", new TypeToken<ArrayList<String>>() {}.getType()));
        }
    };

    public static void getBaseRecord(Resources resources, OnResult result) {
        Requests.get(R.string.get_record_base, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                map.put("record", Requests.gson(data, "record", BaseRecord.class));
            }
        }, result);
    }

    public static void saveBaseRecord(Resources resources, BaseRecord record, OnResult result) {
        // Only the four base fields of the record are sent, each under its snake_case key.
        Requests.post(R.string.save_record_base, Requests.body("blood_type", record.getBlood_type(),
                "diabetes_type", record.getDiabetes_type(), "family_medical_history", record.getFamily_medical_history(),
                "diabetes_time", record.getDiabetes_time()), null, result);
    }

    public static void getDynamicRecords(Resources resources, OnResult result) {
        Requests.get(R.string.get_dynamic_records, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                map.put("records", Requests.gson(data, "records", new TypeToken<List<DynamicRecord>>() {}.getType()));
            }
        }, result);
    }

    public static void getRecordDetail(Resources resources, int id, OnResult result) {
        Requests.get(R.string.get_record_detail, Requests.query("record_id", id), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                map.put("record", Requests.gson(data, "record", DynamicRecord.class));
            }
        }, result);
    }

    /** A new e-case entry with its report pictures (image0, image1, ...). */
    public static void addDetailRecord(Resources resources, DynamicRecord record, List<File> files, OnResult result) {
        // The e-case body holds weight, drinking, smoking, sport and complication fields taken
        // from record.
        RequestParams params = Requests.body("recent_weight", record.getRecent_weight(),
                "drink_wine_times", record.getDrink_wine_times(), "drink_wine_kind", record.getDrink_wine_kind(),
                "smoke_times", record.getSmoke_times(), "sports_times", record.getSports_times(),
                "sports_extent", record.getSports_extent(), "complications_selected", record.getComplications_selected());
        // The null test sits in the loop condition, so files may be null or empty and then no
        // image is attached.
        for (int i = 0; files != null && i < files.size(); i++) {
            // Pictures are numbered by position: three files go out as image0, image1 and image2.
            params.addBodyParameter("image" + i, files.get(i));
        }
        Requests.post(R.string.add_record_detail, params, null, result);
    }

    /** @param ids record ids joined with "|" */
    public static void deleteDetailRecord(Resources resources, String ids, OnResult result) {
        // ids arrive already joined, for example "3|8" for records 3 and 8.
        Requests.post(R.string.delete_record_detail, Requests.body("ids", ids), null, result);
    }

    public static void getHealthKnowleges(Resources resources, int categoryId, int page, OnResult result) {
        Requests.get(R.string.get_health_knowleges, Requests.query("category_id", categoryId, "page", page),
                new Requests.Reader() {
                    @Override
                    public void read(JSONObject data, Map<String, Object> map) {
                        // Categories parse as KnowledgeCategory items, each carrying its own page
                        // fields and articles.
                        map.put("categories", Requests.gson(data, "categories", new TypeToken<List<KnowledgeCategory>>() {}.getType()));
                    }
                }, result);
    }

    public static void getHealthKnowledgeList(int iconId, int page, OnResult result) {
        // Listing by icon and keyword search share KNOWLEDGES, so both put the same three keys in
        // the map.
        Requests.get(R.string.get_health_knowlege, Requests.query("icon_id", iconId, "page", page), KNOWLEDGES, result);
    }

    public static void searchHealthKnowleges(String keyword, int page, OnResult result) {
        Requests.get(R.string.search_health_knowlege, Requests.query("keyword", keyword, "page", page), KNOWLEDGES, result);
    }

    /** A page of articles: "knowledges", "page" and "numpages". */
    private static final Requests.Reader KNOWLEDGES = new Requests.Reader() {
        @Override
        public void read(JSONObject data, Map<String, Object> map) throws JSONException {
            map.put("knowledges", Requests.gson(data, "knowledges", new TypeToken<List<Knowledge>>() {}.getType()));
            // page and numpages use getInt, so either being absent makes read throw JSONException.
            map.put("page", data.getInt("page"));
            map.put("numpages", data.getInt("numpages"));
        }
    };

    /** The knowledge screen's category icons and banner articles. */
    public static void getNewHealthKnowleges(OnResult result) {
        Requests.get(R.string.get_newHealth_knowleges, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // Icons and banners come in one reply and are put under their reply keys.
                map.put("icons", Requests.gson(data, "icons", new TypeToken<List<IconItem>>() {}.getType()));
                map.put("headImages", Requests.gson(data, "headImages", new TypeToken<List<HeadImage>>() {}.getType()));
            }
        }, result);
    }

    /** The sport knowledge article. */
    public static void getHealthKnowledge(OnResult result) {
        Requests.get(R.string.get_singleHealth_knowledge, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // A single Knowledge is parsed, not a list.
                map.put("knowledge", Requests.gson(data, "knowledge", Knowledge.class));
            }
        }, result);
    }

    /** The newest article of each wiki kind and the campaign banner of the tools tab. */
    public static void getToolsStatistics(OnResult result) {
        Requests.get(R.string.get_tools_statistics, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) throws JSONException {
                // The three wikis parse into separate Wiki objects under share_wiki, sport_wiki
                // and food_wiki.
                map.put("share_wiki", Requests.gson(data, "share_wiki", Wiki.class));
                map.put("sport_wiki", Requests.gson(data, "sport_wiki", Wiki.class));
                map.put("food_wiki", Requests.gson(data, "food_wiki", Wiki.class));
                // isShow is read with getBoolean, so the reply must hold it as a boolean or as the
                // string true or false, or read throws JSONException.
                map.put("isShow", data.getBoolean("isShow"));
                // The banner's imgurl and md5 are copied as they arrive.
                Requests.copy(data, map, "imgurl", "md5");
            }
        }, result);
    }
}
