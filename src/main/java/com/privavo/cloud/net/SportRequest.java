/*
 * Builds each sport call from Requests' common parameters: reads send their values in the query,
 * writes send them as a form body, and the calls with a Reader turn the reply's data into a
 * response object put under "EXTRA_DATA" for the caller's OnResult. Calls with no Reader give the
 * caller only the code and message, with an empty map on code 200. Each method returns at once,
 * and the result arrives later through the HttpUtils callback.
 */
package com.privavo.cloud.net;

import com.privavo.cloud.models.SportRecord;
import com.privavo.cloud.util.GsonUtil;
import com.valvidor.tangguoyun.R;

import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * 运动相关网络请求集合: sport and pedometer records, the step target and sport types. Replies are
 * under "EXTRA_DATA"; dates are "yyyy-MM-dd HH:mm:ss" (GsonUtil).
 */
public class SportRequest {

    /**
     * Both bounds are sent as full date-times in GsonUtil's format, not as bare days.
     */
    public static void getSportRecords(DateTime from, DateTime to, OnResult result) {
        Requests.get(R.string.get_records, Requests.query("start_time", from.toString(GsonUtil.DATE_FORMAT),
                "end_time", to.toString(GsonUtil.DATE_FORMAT)), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // The whole data object becomes the response, unlike getSportTypeList, which keeps
                // only the list inside.
                map.put("EXTRA_DATA", GsonUtil.fromJson(data.toString(), GetSportRecordsResponse.class));
            }
        }, result);
    }

    /** The step target ("except") and the user's ranking. */
    public static void getSportBeatPercent(OnResult result) {
        Requests.get(R.string.get_beat_percent, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                map.put("EXTRA_DATA", GsonUtil.fromJson(data.toString(), GetWalkExceptAndRankResponse.class));
            }
        }, result);
    }

    public static void getSportTypeList(OnResult result) {
        Requests.get(R.string.get_sport_type_list, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // Only the sport_types list is passed on, so callers read a list from
                // "EXTRA_DATA", not the wrapper object.
                map.put("EXTRA_DATA", GsonUtil.<GetSportTypeListResponse>fromJson(data.toString(),
                        GetSportTypeListResponse.class).getSport_types());
            }
        }, result);
    }

    public static void setSportTarget(int target, OnResult result) {
        Requests.post(R.string.set_sport_target, Requests.body("target", target), null, result);
    }

    /** The day's step total ("yyyy-MM-dd"); result may be null. */
    public static void updatePedometerRecord(int steps, int calories, DateTime day, OnResult result) {
        // Only the day part of the date is sent, so any time of day carried by day is dropped.
        Requests.post(R.string.set_pedometer, Requests.body("steps", steps, "calories", calories,
                "date", day.toString("yyyy-MM-dd")), null, result);
    }

    public static void addSportRecord(SportRecord record, OnResult result) {
        saveSportRecord(R.string.add_sport_record, record, result);
    }

    public static void updateSportRecord(SportRecord record, OnResult result) {
        saveSportRecord(R.string.update_sport_record, record, result);
    }

    /** The record's id comes back as AddSportRecordResponse under "EXTRA_DATA". */
    private static void saveSportRecord(int path, SportRecord record, OnResult result) {
        // Both times are Date values wrapped in DateTime, so they are formatted in the device's
        // default time zone.
        Requests.post(path, Requests.body("id", record.getId(), "type_id", record.getTypeId(),
                "begin_time", new DateTime(record.getBegin_time()).toString(GsonUtil.DATE_FORMAT),
                "end_time", new DateTime(record.getEnd_time()).toString(GsonUtil.DATE_FORMAT), "memo", record.getMemo()),
                new Requests.Reader() {
                    @Override
                    public void read(JSONObject data, Map<String, Object> map) {
                        map.put("EXTRA_DATA", GsonUtil.fromJson(data.toString(), AddSportRecordResponse.class));
                    }
                }, result);
    }

    /**
     * The key here is record_id, while saveSportRecord sends the record's id as id.
     */
    public static void deleteSportRecord(long id, OnResult result) {
        Requests.post(R.string.del_sport_record, Requests.body("record_id", id), null, result);
    }
}
