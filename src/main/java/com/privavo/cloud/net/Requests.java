package com.privavo.cloud.net;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.util.GsonUtil;
import com.privavo.cloud.util.SessionManager;
import com.valvidor.tangguoyun.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What DoctorRequest, GlucoseRequest, MessageRequest, SportRequest, UtilRequest and WikiRequest
 * share, in the way of UserRequest: the common parameters, HttpUtils to urlDomain + the path
 * string, and the reply {"code", "msg", "data"} turned into the result map.
 */
class Requests {

    /** Puts what the callers read from the reply's data into the result map (code 200 only). */
    interface Reader {
        void read(JSONObject data, Map<String, Object> map) throws JSONException;
    }

    /** bearer_token (when logged in), __time, sv and from_platform, in the query. */
    static RequestParams params() {
        SessionManager session = SessionManager.getInstance();
        RequestParams params = new RequestParams();
        if (session.get("bearer_token") != null) {
            params.addQueryStringParameter("bearer_token", session.getString("bearer_token"));
        }
        params.addQueryStringParameter("__time", UserRequest.getNumber());
        params.addQueryStringParameter("sv", session.getString("appversion"));
        params.addQueryStringParameter("from_platform", session.getString("phone_info"));
        return params;
    }

    /** The common parameters plus name/value pairs in the query. */
    static RequestParams query(Object... pairs) {
        RequestParams params = params();
        for (int i = 0; i < pairs.length; i += 2) {
            params.addQueryStringParameter((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        return params;
    }

    /** The common parameters plus name/value pairs in the form body. */
    static RequestParams body(Object... pairs) {
        RequestParams params = params();
        for (int i = 0; i < pairs.length; i += 2) {
            params.addBodyParameter((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        return params;
    }

    static void get(int path, RequestParams params, Reader reader, OnResult result) {
        send(HttpMethod.GET, path, params, reader, result);
    }

    static void post(int path, RequestParams params, Reader reader, OnResult result) {
        send(HttpMethod.POST, path, params, reader, result);
    }

    static void send(HttpMethod method, int path, RequestParams params, final Reader reader, final OnResult result) {
        final CloudApplication app = CloudApplication.getInstance();
        new HttpUtils().send(method, CloudApplication.urlDomain + app.getString(path), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String msg) {
                        e.printStackTrace();
                        if (result != null) {
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    app.getString(R.string.net_error), null, result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        try {
                            JSONObject obj = new JSONObject(info.result);
                            int code = obj.getInt("code");
                            Map<String, Object> map = null;
                            if (code == 200) {
                                map = new HashMap<String, Object>();
                                JSONObject data = obj.optJSONObject("data");
                                if (reader != null) {
                                    reader.read(data == null ? new JSONObject() : data, map);
                                }
                            }
                            if (result != null) {
                                result.onResult(code, obj.has("msg") ? obj.getString("msg")
                                        : (code == 200 ? null : "error : " + code), map);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            reportUnreadable(result);
                        }
                    }
                });
    }

    /** A reply that can't be read reaches the caller as a network error. */
    static void reportUnreadable(OnResult result) {
        if (result != null) {
            result.onResult(-1, CloudApplication.getInstance().getString(R.string.net_error), null);
        }
    }

    /** data's key read by Gson as the given type; null when absent. */
    static <T> T gson(JSONObject data, String key, Type type) {
        Object value = data.opt(key);
        return value == null || value == JSONObject.NULL ? null : GsonUtil.<T>fromJson(value.toString(), type);
    }

    /** Copies the named keys of data into the map as they are (numbers, text, booleans). */
    static void copy(JSONObject data, Map<String, Object> map, String... keys) throws JSONException {
        for (String key : keys) {
            if (data.has(key)) {
                map.put(key, data.get(key));
            }
        }
    }

    /** The task update block: under "tasks" when task_refresh is true. */
    static void tasks(JSONObject data, Map<String, Object> map) throws JSONException {
        if (!data.optBoolean("task_refresh")) {
            return;
        }
        JSONObject detail = new JSONObject(data.getString("tasks_update_detail"));
        List<Task> tasks = new ArrayList<Task>();
        Iterator<String> keys = detail.keys();
        while (keys.hasNext()) {
            JSONObject task = new JSONObject(detail.getString(keys.next()));
            JSONObject process = new JSONObject(task.getString("task_process"));
            JSONObject info = new JSONObject(task.getString("task_info"));
            Task t = new Task();
            t.setItemId(task.getInt("id"));
            t.setNeed(process.getInt("need"));
            t.setAlready(process.getInt("already"));
            t.setGroupId(info.getInt("task_type"));
            t.setName(info.getString("name"));
            t.setJump(info.getString("jump_to"));
            t.setReward(info.getString("reward"));
            tasks.add(t);
        }
        map.put("tasks", tasks);
    }
}
