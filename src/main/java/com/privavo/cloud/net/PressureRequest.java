/*
 * Uploads one blood pressure reading by POST and pages through stored readings by GET, both with
 * xUtils HttpUtils against CloudApplication.urlDomain plus a path from string resources. The token
 * comes from the shared SessionManager singleton. Replies are parsed with org.json and Gson and
 * delivered asynchronously to the caller's OnResult. Transport failures go to
 * CloudApplication.callIfOnline. A reply that cannot be parsed is reported directly as code 0 with
 * the network-error text, instead of going through MineRequest's reportUnreadable path. getNumber
 * supplies the __time value for the GET only.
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
import com.privavo.cloud.models.BloodPressure;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.util.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PressureRequest {

    /**
     * Read when each request is built, so the current token is the one sent.
     */
    static SessionManager session = SessionManager.getInstance();

    /**
     * 上传血压接口
     */
    public static void savePressureValue(final Resources resources, int systolic_pressure, int diastolic_pressure, int heart_rate, long test_time, int test_type, String test_device, final OnResult result) {

        // Sent as form body fields rather than query parameters. Unlike the GET calls, no __time,
        // sv or from_platform is added.
        RequestParams params = new RequestParams();
        // The token is included only when the session holds one.
        if (session.get("bearer_token") != null)
            params.addBodyParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        params.addBodyParameter("diastolic_pressure", diastolic_pressure + "");
        params.addBodyParameter("systolic_pressure", systolic_pressure + "");
        params.addBodyParameter("heart_rate", heart_rate + "");
        // The long goes as its decimal text, so 1500000000000 is sent as "1500000000000".
        params.addBodyParameter("test_time", test_time + "");
        params.addBodyParameter("test_type", test_type + "");
        // Passed as given, without the string conversion used for the numeric fields.
        params.addBodyParameter("test_device", test_device);
        Log.d("上传血压值时间", test_time + "");
        HttpUtils http = new HttpUtils();
        String url = CloudApplication.urlDomain
                + resources.getString(R.string.save_pressure);
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        arg0.printStackTrace();
                        if (result != null) {
                            CloudApplication.callIfOnline(arg0.getExceptionCode(), resources.getString(R.string.net_error), null, result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {

                        // "data" is parsed before the code is looked at. A reply lacking "data",
                        // "bloodpressure_id", "task_refresh" or "task_ids" throws, and the
                        // callback is then called with code 0 and no data, whatever the code.
                        try {
                            JSONObject jsObjRes = new JSONObject(response.result);
                            Log.i("In PressureRequest", "json = " + jsObjRes);
                            Map<String, Object> data = new HashMap<String, Object>();

                            int code = jsObjRes.getInt("code");
                            // Reading "data" with getString and parsing it again accepts it either
                            // as a nested object or as JSON text.
                            JSONObject jsonObject = new JSONObject(jsObjRes.getString("data"));
                            int userglucoseId = jsonObject.getInt("bloodpressure_id");
                            boolean is_task_refresh = jsonObject.getBoolean("task_refresh");

                            // Each entry is read as text and then parsed as an int, so both 5 and
                            // "5" give 5.
                            JSONArray jsonArray = (JSONArray) jsonObject.get("task_ids");
                            ArrayList<Integer> ids = null;
                            // An empty task_ids array leaves ids null rather than an empty list,
                            // so "ids" in the map may be null.
                            if (jsonArray.length() > 0) {
                                ids = new ArrayList<Integer>();
                                for (int i = 0; i < jsonArray.length(); ++i) {
                                    ids.add(Integer.parseInt(jsonArray.getString(i)));
                                }
                            }
                            data.put("ids", ids);

                            // The reading's id is stored under the key "userglucose_id".
                            data.put("userglucose_id", userglucoseId);

                            // Task entries are built the same way as in MineRequest.loadFamilys.
                            // Here, though, a bad entry throws to the outer catch and discards the
                            // whole reply.
                            if (is_task_refresh) {
                                String tasks_update_detail = jsonObject.getString("tasks_update_detail");
                                JSONObject object = new JSONObject(tasks_update_detail);
                                Iterator<String> iterator = object.keys();
                                List<Task> results = new ArrayList<Task>();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String value = object.getString(key);
                                    JSONObject jsonObjectTask = new JSONObject(value);
                                    String task_process = jsonObjectTask.getString("task_process");
                                    JSONObject task_process_jsonObject = new JSONObject(task_process);
                                    int need = task_process_jsonObject.getInt("need");
                                    int already = task_process_jsonObject.getInt("already");

                                    String task_info = jsonObjectTask.getString("task_info");
                                    JSONObject task_info_jsonObject = new JSONObject(task_info);
                                    int task_type = task_info_jsonObject.getInt("task_type");
                                    String name = task_info_jsonObject.getString("name");
                                    String jump_to = task_info_jsonObject.getString("jump_to");
                                    String reward = task_info_jsonObject.getString("reward");

                                    int itemId = jsonObjectTask.getInt("id");
                                    Task task = new Task();
                                    task.setAlready(already);
                                    task.setGroupId(task_type);
                                    task.setItemId(itemId);
                                    task.setJump(jump_to);
                                    task.setName(name);
                                    task.setNeed(need);
                                    task.setReward(reward);

                                    results.add(task);
                                }
                                data.put("tasks", results);
                            }

                            if (result != null) {
                                String msg = jsObjRes.has("msg") ? jsObjRes.getString("msg")
                                        : "error : " + code;
                                Log.d("测血压接口消息", msg);
                                // The code is passed on as the server sent it, and the map is
                                // filled for any code, so the code must be checked before the map
                                // is used.
                                result.onResult(code, msg, data);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (result != null) {
                                result.onResult(0, resources.getString(R.string.net_error), null);
                            }
                        }
                    }

                });
    }

    /**
     * Returns the same clock-derived value as MineRequest.getNumber: a remainder of 10 gives -117.
     */
    public static String getNumber() {
        int result = (int) (System.currentTimeMillis() % 254L - 127L);
        byte nresult = (byte) result;
        return nresult + "";
    }

    /**
     * Requests one page of stored readings. page and pageSize are sent as given, and the reply's
     * page, pagesize and numpages are handed back so paging state comes from the server.
     */
    public static void getBloodPressure(final Resources resources, int page, int pageSize, final OnResult result) {

        RequestParams params = new RequestParams();
        // Added without the presence check that the other requests use.
        params.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        params.addQueryStringParameter("page", page + "");
        params.addQueryStringParameter("pagesize", pageSize + "");
        // Only __time is added here; sv and from_platform are not sent.
        params.addQueryStringParameter("__time", getNumber());
        HttpUtils http = new HttpUtils();
        String url = CloudApplication.urlDomain
                + resources.getString(R.string.get_blood_pressure_value);
        http.send(HttpRequest.HttpMethod.GET, url, params,
                new RequestCallBack<String>() {

                    // Network failures are logged here and reported to the callback.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        Log.d("PressureRequest_getBloodPressure", arg1);
                        if (result != null) {
                            CloudApplication.callIfOnline(arg0.getExceptionCode(), resources.getString(R.string.net_error), null, result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        Log.d("患者血压值：", response.result);
                        // Declared outside the try, but the catch reports code 0 directly and
                        // never reads these values.
                        int code = 0;
                        int pageIndex = 0;
                        int pagesize = 0;
                        int numpages = 0;
                        try {
                            JSONObject jsObjRes = new JSONObject(response.result);
                            code = jsObjRes.getInt("code");
                            String msg = null;
                            if (code == 200) {
                                Map<String, Object> resultMap = new HashMap<String, Object>();
                                // getJSONObject requires a nested object here, unlike the
                                // read-as-text-then-parse approach in savePressureValue.
                                JSONObject jsonObject = jsObjRes.getJSONObject("data");
                                pageIndex = jsonObject.getInt("page");
                                pagesize = jsonObject.getInt("pagesize");
                                numpages = jsonObject.getInt("numpages");

                                Gson gson = new Gson();

                                List<BloodPressure> bloodPressures;
                                // Gson maps the "bloodpressures" text to BloodPressure objects in
                                // array order.
                                bloodPressures = gson.fromJson(jsonObject.getString("bloodpressures"), new TypeToken<List<BloodPressure>>() {
                                }.getType());

                                resultMap.put("page", pageIndex);
                                resultMap.put("pagesize", pagesize);
                                resultMap.put("numpages", numpages);
                                // Callers read the page data back under the keys "page",
                                // "pagesize", "numpages" and "pressures".
                                resultMap.put("pressures", bloodPressures);

                                if (result != null) {
                                    result.onResult(code, null, resultMap);
                                }
                            } else {
                                // Without a msg field the bare code text is used, so 1401 gives
                                // "1401", not the "error : " form of the other requests.
                                msg = jsObjRes.has("msg") ? jsObjRes.getString("msg") : "" + code;
                                if (result != null) {
                                    result.onResult(code, msg, null);
                                }
                            }
                        } catch (JSONException e) {
                            // On a parse error the callback is called with code 0 and no page.
                            e.printStackTrace();
                            if (result != null) {
                                result.onResult(0, resources.getString(R.string.net_error), null);
                            }
                        }
                    }

                });
    }

}
