/*
 * Sends the app's miscellaneous calls through Requests, and each call reads its own fields from
 * the reply's data into the result map for the caller.
 */
package com.privavo.cloud.net;

import android.content.res.Resources;

import com.privavo.cloud.models.Document;
import com.valvidor.tangguoyun.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他网络请求集合: version check, service clause, feedback and crash reports.
 */
public class UtilRequest {

    /** update 1 when a newer version exists: title, update_url, info and force_update come with it. */
    public static void check(Resources resources, OnResult result) {
        Requests.get(R.string.check_update, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) throws JSONException {
                // update is read with getInt, so a reply without it fails with JSONException and
                // reaches the caller as Requests' network error. The optional fields below fall
                // back to an empty string or false.
                map.put("update", data.getInt("update"));
                map.put("title", data.optString("title"));
                map.put("update_url", data.optString("update_url"));
                map.put("info", data.optString("info"));
                map.put("force_update", data.optBoolean("force_update"));
            }
        }, result);
    }

    public static void getServiceClause(Resources resources, OnResult result) {
        Requests.get(R.string.service_clause, Requests.params(), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) {
                // This is null when the reply has no document, so a 200 result can still carry a
                // null ServiceClause.
                map.put("ServiceClause", Requests.gson(data, "document", Document.class));
            }
        }, result);
    }

    public static void feedback(String content, OnResult result) {
        Requests.post(R.string._feedback, Requests.body("content", content), new Requests.Reader() {
            @Override
            public void read(JSONObject data, Map<String, Object> map) throws JSONException {
                // Adds "tasks" only when the reply sets task_refresh, so callers must expect the
                // key to be missing.
                Requests.tasks(data, map);
            }
        }, result);
    }

    public static void clientError(Resources resources, String json, OnResult result) {
        Requests.post(R.string.client_error, Requests.body("error", json), null, result);
    }
}
