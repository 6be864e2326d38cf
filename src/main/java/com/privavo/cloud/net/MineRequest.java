/*
 * Sends three GET calls to the service, about family members and the user's target ranges, each
 * through a new xUtils HttpUtils instance to CloudApplication.urlDomain plus a path held in a
 * string resource. Every call reads the shared SessionManager singleton for the bearer token, app
 * version and phone info, and adds a getNumber value as __time. Each call reports back
 * asynchronously through the OnResult it was given. Transport failures go to
 * CloudApplication.callIfOnline with the network-error string, and any JSONException from parsing
 * a reply goes to Requests.reportUnreadable. Every callback path checks the OnResult for null
 * before calling it, except the hand-off to Requests.reportUnreadable.
 */
package com.privavo.cloud.net;

import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.models.WXUser;
import com.privavo.cloud.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineRequest {
    /**
     * Shared by all three requests and read when each request is built, so a token or version
     * stored in the session later is picked up by the next call.
     */
    static SessionManager session = SessionManager.getInstance();

    public MineRequest() {

    }

    /**
     * Fetches the family member list. A 200 reply yields a map with "users" and, when the server
     * flags a task refresh, "tasks". Other codes yield a message and no map.
     */
    public static void loadFamilys(final Resources resources, final OnResult result) {
        RequestParams params = new RequestParams();
        // The token is added only when the session holds one, so a call without a session omits
        // the parameter entirely.
        if (session.get("bearer_token") != null)
            params.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        // A small signed clock-derived number from getNumber, sent on every call together with the
        // version and platform values from the session.
        params.addQueryStringParameter("__time", getNumber());
        params.addQueryStringParameter("sv", (String) session.get("appversion"));
        params.addQueryStringParameter("from_platform", (String) session.get("phone_info"));

        HttpUtils http = new HttpUtils();

        // The endpoint path comes from resources, so the domain and the path can change
        // independently.
        String url = CloudApplication.urlDomain + resources.getString(R.string.get_familys);
        http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        arg0.printStackTrace();
                        Log.i("loadFamilys", arg1);
                        if (result != null) {
                            // callIfOnline receives the exception code and the shared
                            // network-error text, not the failure message in arg1, which is only
                            // logged.
                            CloudApplication.callIfOnline(arg0.getExceptionCode(), resources.getString(R.string.net_error), null, result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // Any JSONException that reaches the catch below is reported with code -1.
                        // A missing "task_refresh" or a malformed task entry does not reach it, and
                        // the users are still reported.
                        try {
                            JSONObject jsObjRes = new JSONObject(response.result);
                            int code = jsObjRes.getInt("code");
                            if (code == 200) {

                                // The "data" array is turned back into text so Gson can map each
                                // element to a WXUser, keeping the array order.
                                JSONArray array = jsObjRes.getJSONArray("data");
                                Gson gson = new Gson();
                                List<WXUser> users = gson.fromJson(array.toString(), new TypeToken<List<WXUser>>() {
                                }.getType());
                                Map<String, Object> resultMap = new HashMap<String, Object>();
                                resultMap.put("users", users);

                                // An absent key counts as false. A malformed task entry leaves
                                // "tasks" out of the map.
                                boolean isRefresh = jsObjRes.optBoolean("task_refresh");
                                try {
                                if (isRefresh) {
                                    List<Task> tasks = new ArrayList<Task>();
                                    // Reading the field with getString and parsing it again
                                    // accepts the detail either as a nested object or as a string
                                    // holding JSON text, since org.json coerces a nested object to
                                    // its text.
                                    JSONObject tasks_update_detail = new JSONObject(jsObjRes.getString("tasks_update_detail"));
                                    // Each key maps to one task entry. The key itself is not
                                    // stored, and the list follows the iterator's order, not any
                                    // numeric order of the keys.
                                    Iterator<String> keys = tasks_update_detail.keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        String value = tasks_update_detail.getString(key);
                                        JSONObject object = new JSONObject(value);
                                        String task_process = object.getString("task_process");
                                        int id = object.getInt("id");
                                        JSONObject task_process_obj = new JSONObject(task_process);
                                        int need = task_process_obj.getInt("need");
                                        int already = task_process_obj.getInt("already");
                                        String task_info = object.getString("task_info");
                                        JSONObject task_info_obj = new JSONObject(task_info);
                                        int task_type = task_info_obj.getInt("task_type");
                                        String name = task_info_obj.getString("name");
                                        String jump_to = task_info_obj.getString("jump_to");
                                        String reward = task_info_obj.getString("reward");

                                        Task task = new Task();
                                        task.setAlready(already);
                                        // The server's task_type becomes the group id, and the
                                        // entry's own id becomes the item id.
                                        task.setGroupId(task_type);
                                        task.setItemId(id);
                                        task.setJump(jump_to);
                                        task.setName(name);
                                        task.setNeed(need);
                                        task.setReward(reward);

                                        tasks.add(task);
                                    }
                                    // The list is stored only after every entry has parsed, so one
                                    // bad entry drops the whole list rather than leaving a partial
                                    // one.
                                    resultMap.put("tasks", tasks);
                                }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (result != null) {
                                    // The message is always null on success; the data travels only
                                    // in the map.
                                    result.onResult(code, null, resultMap);
                                }

                            } else if (result != null) {
                                String msg = null;
                                // Four known codes get a fixed readable message. Any other non-200
                                // code, for example 500, is passed on with a null message.
                                if (code == 1401) {
                                    msg = "授权验证失败!";
                                } else if (code == 1402) {
                                    msg = "参数不正确!";
                                } else if (code == 1405) {
                                    msg = "查无此患者!";
                                } else if (code == 1504) {
                                    msg = "未知错误!";
                                }
                                result.onResult(code, msg, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }
                    }

                });

    }

    /**
     * Removes one family binding by wx_bind_id. The server's code and message are passed on
     * whatever the code is.
     */
    public static void deleteWXUser(final Resources resources, int wx_bind_id, final OnResult result) {
        RequestParams params = new RequestParams();
        if (session.get("bearer_token") != null)
            params.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        params.addQueryStringParameter("__time", getNumber());
        params.addQueryStringParameter("sv", (String) session.get("appversion"));
        params.addQueryStringParameter("from_platform", (String) session.get("phone_info"));
        // Sent as the decimal text of the int, so 37 becomes "37".
        params.addQueryStringParameter("wx_bind_id", wx_bind_id + "");

        HttpUtils http = new HttpUtils();

        String url = CloudApplication.urlDomain + resources.getString(R.string.delete_family_member);
        http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        arg0.printStackTrace();
                        Log.i("deleteWXUser", arg1);
                        if (result != null) {
                            CloudApplication.callIfOnline(arg0.getExceptionCode(), resources.getString(R.string.net_error), null, result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            JSONObject jsObjRes = new JSONObject(response.result);
                            int code = jsObjRes.getInt("code");
                            if (result != null) {
                                // Falls back to "error : " plus the code when the reply has no
                                // msg, so code 1402 gives "error : 1402". Success takes the same
                                // path, so a 200 without msg also yields "error : 200".
                                String msg = jsObjRes.has("msg") ? jsObjRes.getString("msg")
                                        : "error : " + code;
                                result.onResult(code, msg, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }
                    }

                });
    }

    /**
     * Saves eight float bounds as query parameters of a GET, as min/max pairs for before sleep,
     * before eating, after eating and the panel value.
     */
    public static void saveMyTarget(final Resources resources, float before_sleep_min, float before_sleep_max, float before_eat_min, float before_eat_max,
                                    float after_eat_min, float after_eat_max, float panel_min, float panel_max, final OnResult result) {
        RequestParams params = new RequestParams();
        if (session.get("bearer_token") != null)
            params.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        params.addQueryStringParameter("__time", getNumber());
        params.addQueryStringParameter("sv", (String) session.get("appversion"));
        params.addQueryStringParameter("from_platform", (String) session.get("phone_info"));
        // Each float is sent in Float.toString form, so 4.4f goes as "4.4" and 7f as "7.0".
        params.addQueryStringParameter("before_sleep_min", before_sleep_min + "");
        params.addQueryStringParameter("before_sleep_max", before_sleep_max + "");
        params.addQueryStringParameter("before_eat_min", before_eat_min + "");
        params.addQueryStringParameter("before_eat_max", before_eat_max + "");
        params.addQueryStringParameter("after_eat_min", after_eat_min + "");
        params.addQueryStringParameter("after_eat_max", after_eat_max + "");
        params.addQueryStringParameter("panel_min", panel_min + "");
        params.addQueryStringParameter("panel_max", panel_max + "");

        HttpUtils http = new HttpUtils();

        String url = CloudApplication.urlDomain + resources.getString(R.string.save_my_target);
        http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        arg0.printStackTrace();
                        Log.i("saveMyTarget", arg1);
                        if (result != null) {
                            CloudApplication.callIfOnline(arg0.getExceptionCode(), resources.getString(R.string.net_error), null, result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        try {
                            JSONObject jsObjRes = new JSONObject(response.result);
                            int code = jsObjRes.getInt("code");
                            if (result != null) {
                                // Uses the same fallback as deleteWXUser: the code is handed on
                                // unchanged and only the message may be built locally.
                                String msg = jsObjRes.has("msg") ? jsObjRes.getString("msg") : "error : " + code;
                                result.onResult(code, msg, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }
                    }

                });
    }

    /**
     * currentTimeMillis() % 254 lies in 0..253, and subtracting 127 gives -127..126. That range
     * already fits a byte, so the cast keeps the value. A remainder of 200 returns "73".
     */
    public static String getNumber() {
        int result = (int) (System.currentTimeMillis() % 254L - 127L);
        byte nresult = (byte) result;
        return nresult + "";
    }
}
