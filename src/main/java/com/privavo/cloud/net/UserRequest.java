package com.privavo.cloud.net;

import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.CheckReport;
import com.privavo.cloud.models.Task;
import com.privavo.cloud.models.Token;
import com.privavo.cloud.models.UiConfig;
import com.privavo.cloud.models.User;
import com.privavo.cloud.util.SessionManager;
import com.privavo.cloud.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相关网络请求集合
 */
public class UserRequest {
    /**
     * These three client fields are sent as query parameters only by login, getZipUrl and
     * findMyPwd, which are the calls that run before or without a bearer token.
     */
    static String response_type="token";
    static String client_id="56f00fd3a01ede4167cbc5705fdefd";
    static String redirect_uri="http://api.ihealth.com/";
    /**
     * Fetched once when the class loads, so every static method and every anonymous callback reads
     * and writes this one session object, including callbacks that run long after the request
     * method has returned.
     */
    static SessionManager session= SessionManager.getInstance();
    /**
     * 登录
     * @param mobile 电话
     * @param password 密码
     * @param result 回调
     */
    public static void login(String mobile,String password, final OnResult result){
        // The query string carries the client fields, and the body carries the __time value, app
        // version, platform and the credentials, so username and password travel in the POST body
        // rather than in the URL.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("response_type", response_type);
        params.addQueryStringParameter("client_id", client_id);
        params.addQueryStringParameter("redirect_uri", redirect_uri);
        // __time is the small byte-range number from getNumber, not a clock reading; for example
        // the server might receive "-5" here.
        params.addBodyParameter("__time",getNumber());
        // The String casts assume the session stores appversion and phone_info as strings; a value
        // of any other type throws ClassCastException here, before any request is sent.
        params.addBodyParameter("sv",(String)session.get("appversion"));
        params.addBodyParameter("from_platform", (String)session.get("phone_info"));
        params.addBodyParameter("username",mobile);
        params.addBodyParameter("password",password);

        HttpUtils http = new HttpUtils();
	    Log.i("url:", CloudApplication.urlDomain + CloudApplication.getInstance().getString(R.string.user_login));
        // send is asynchronous: login returns immediately, and exactly one of onFailure or
        // onSuccess below later receives the outcome.
        http.send(HttpRequest.HttpMethod.POST,CloudApplication.urlDomain + CloudApplication.getInstance().getString(R.string.user_login), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("login", arg1);
                        if(result!=null){
                            // Transport errors hand the exception code and the localized net_error
                            // text, with no data, to callIfOnline, which decides whether and how
                            // the callback is told.
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    CloudApplication.getInstance().getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            // optInt yields 0 when code is missing, so this log line never throws;
                            // the getInt on the next line does throw in that case, and the
                            // JSONException lands in the catch below.
                            System.err.println("login return code:"+obj.optInt("code"));
                            int code = obj.getInt("code");
                            if(code == 200){
                                // On 200, data must contain token, user_info and ui_config
                                // objects; if any is missing, the JSONException fires before the
                                // session writes further down, so a half-parsed reply never
                                // replaces a stored token.
                                Token tk=new Gson().fromJson(obj.getJSONObject("data").getJSONObject("token").toString(), Token.class);
                                User user = new Gson().fromJson(obj.getJSONObject("data").getJSONObject("user_info").toString(), User.class);
                                // The birthday arrives as a string of digits and is converted with
                                // parseLong; a null or empty string leaves birthdayL unset, while
                                // non-numeric text raises NumberFormatException, which is not a
                                // JSONException.
                                if(user.birthday!=null&&user.birthday.length()>0)
                                 user.setBirthdayL(Long.parseLong(user.birthday));
                                UiConfig uiconfig = new Gson().fromJson(obj.getJSONObject("data").getJSONObject("ui_config").toString(), UiConfig.class);
                                // The access token is copied into the User and into the session,
                                // because later requests such as getBaseInfo read it back with
                                // session.get("bearer_token").
                                String bearer_token=tk.getAccess_token();

                                int userId=user.getId();
                                String hx_username = user.getHx_username();
                                user.set_token(bearer_token);
                                Map<String, Object> map=new HashMap<String, Object>();
                                map.put("user", user);

                                // Session writes happen before the callback runs, so a callback
                                // that immediately starts another request already finds the new
                                // token, user id and hx_username in the session.
                                session.put("bearer_token", bearer_token);
                                Log.d("HttpClient", "token received");
                                session.put("user_id", userId);
                                session.put("hx_username", hx_username);
                                // ui_config is stored as its raw JSON text rather than as the
                                // parsed UiConfig object, so readers of this session key must
                                // parse it themselves.
                                session.put("ui_config", obj.getJSONObject("data").getJSONObject("ui_config").toString());
                                if(result != null)
                                    result.onResult(code,null,map);
                            }else{
                                // 回调通知
                                if(result != null)
                                {String msg="error : "+code;
                                    // For codes other than 200 the message defaults to "error : "
                                    // plus the code, so a reply of code 403 without msg yields
                                    // "error : 403"; the server's msg replaces it when present.
                                    if(obj.has("msg"))
                                        msg=obj.getString("msg");
                                    result.onResult(code,msg,null);}
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Any JSONException from parsing, including a missing key, is reported
                            // through Requests.reportUnreadable with the same callback instead of
                            // calling onResult here.
                            Requests.reportUnreadable(result);
                        }
                    }
                });
    }

    /**
     * @param forwardTo 分享目标
     * @param result 回调
     */
    public static void shareCode(final Resources resources,int forwardTo, final OnResult result) {
        // The share target, token, version and platform go into the query string, while __time is
        // added as a body parameter even though this request is a GET.
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        param.addQueryStringParameter("forward_to", ""+forwardTo);
        param.addQueryStringParameter("sv", (String)session.get("appversion"));
        param.addQueryStringParameter("from_platform", (String)session.get("phone_info"));
        param.addBodyParameter("__time",getNumber());
        HttpUtils http = new HttpUtils();
        // The URL path is read from the Resources passed in by the caller, not from the
        // application instance as login does.
        http.send(HttpRequest.HttpMethod.GET, CloudApplication.urlDomain + resources.getString(R.string.share_code), param,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("shareCode", arg1);
                        if(result!=null){
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject myobj = new JSONObject(arg0.result);
                            // The code is not checked before data is parsed, so any reply,
                            // successful or not, must carry data with task_refresh and task_ids,
                            // otherwise the catch reports it as unreadable.
                            int code = myobj.getInt("code");
                            // getString returns the JSON text of the nested data value, which is
                            // parsed again into its own JSONObject.
                            JSONObject object = new JSONObject(myobj.getString("data"));
                            Map<String, Object> data=new HashMap<String, Object>();
                            boolean task_refresh = object.getBoolean("task_refresh");
                            // 解析 JSON 格式谢谢
                            if(task_refresh == true){
                                JSONObject upTask = new JSONObject(object.getString("tasks_update_detail"));
                                Iterator<String> iterator = upTask.keys();
                                List<Task> listTask = new ArrayList<Task>();
                                while(iterator.hasNext()){
                                    String s = iterator.next();
                                    String str = upTask.getString(s);
                                    JSONObject taskObject = new JSONObject(str);
                                    String taskProcess = taskObject.getString("task_process");
                                    int taskId = taskObject.getInt("id");
                                    JSONObject jo = new JSONObject(taskProcess);
                                    int need = jo.getInt("need");
                                    int already = jo.getInt("already");
                                    String taskInfo = taskObject.getString("task_info");
                                    JSONObject infoJO = new JSONObject(taskInfo);
                                    int task_type = infoJO.getInt("task_type");
                                    String name = infoJO.getString("name");
                                    String jumpTo = infoJO.getString("jump_to");
                                    String reward = infoJO.getString("reward");
                                    Task t = new Task();
                                    t.setAlready(already);
                                    t.setGroupId(task_type);
                                    t.setItemId(taskId);
                                    t.setJump(jumpTo);
                                    t.setName(name);
                                    t.setNeed(need);
                                    t.setReward(reward);

                                    listTask.add(t);
                                }
                                // The "tasks" key is put into the map only when task_refresh is
                                // true, so callers must handle the key being absent.
                                data.put("tasks", listTask);
                            }
                            // The cast requires task_ids to be a JSON array; each entry is read as
                            // a string and parsed, so ["3","5"] and [3,5] both give [3, 5], and an
                            // empty array gives an empty list rather than null.
                            JSONArray array = (JSONArray)object.get("task_ids");
                            List<Integer> list = new ArrayList<Integer>();
                            for(int i = 0;i < array.length();i++){
                                String s = array.getString(i);
                                list.add(Integer.parseInt(s));
                            }
                            data.put("ids",list);

                            // The server message is passed through when present and null
                            // otherwise, together with the same data map in both cases.
                            if(myobj.has("msg")){
                                String msg = myobj.getString("msg");
                                result.onResult(code, msg, data);
                            }else{
                                result.onResult(code, null, data);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }

                    }
                });
    }

    /**
     * 获取用户基本信息
     * @param resources
     * @param result
     */
    public static void getBaseInfo(final Resources resources,final OnResult result){
        RequestParams params = new RequestParams();
        // No appversion or platform is sent here; timetap carries the getNumber value in the query
        // string instead of __time.
        params.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        params.addQueryStringParameter("timetap",getNumber());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,CloudApplication.urlDomain + resources.getString(R.string.get_baseinfo), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("getBaseInfo", arg1);
                        if(result != null){
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            Log.d("getBaseInfo",arg0.result);
                            JSONObject obj=new JSONObject(arg0.result);
                            int code=obj.getInt("code");
                            // Only a 200 reply is parsed for the profile; every other code goes to
                            // the error branch with no data.
                            if(code==200)
                            {
                                Map<String, Object> data=new HashMap<String, Object>();
                                JSONObject data_json = new JSONObject(obj.getString("data"));
                                // user_base_info must hold avatar, name, sex, mobile, birthday,
                                // full_percent_int, birthday_date, has_images and the three
                                // partial objects; getString and getInt throw on any missing key.
                                JSONObject user_base_info = new JSONObject(data_json.getString("user_base_info"));
                                User user = new User();
                                user.setAvatar(user_base_info.getString("avatar"));
                                // The server's name field is stored as the user's nickname, not as
                                // a separate name.
                                user.setNickname(user_base_info.getString("name"));
                                user.setSex(user_base_info.getInt("sex"));
                                user.setMobile(user_base_info.getString("mobile"));
                                // optString returns an empty string when hx_username is missing,
                                // so this is the one user field that may be absent without failing
                                // the whole reply.
                                String hx_name = user_base_info.optString("hx_username");
                                user.setHx_username(hx_name);
                                // getString throws when the key is absent, so the length check is
                                // what skips the conversion when the birthday is sent as an empty
                                // string.
                                String birthStr = user_base_info.getString("birthday");
                                if(birthStr!=null && birthStr.length() > 0)
                                    user.setBirthdayL(Long.parseLong(birthStr));
                                int full_percent_int = user_base_info.getInt("full_percent_int");

                                String birthday_date=user_base_info.getString("birthday_date");
                                // birthday_date is put into the map as text, next to the numeric
                                // birthday stored on the User.
                                if(birthday_date!=null)
                                    data.put("birthday_date",birthday_date);

                                user.setFull_percent_int(full_percent_int);
                                data.put("user", user);


                                JSONObject base_data_partial = new JSONObject(user_base_info.getString("base_data_partial"));
                                String firstItemStatus = base_data_partial.getInt("noempty_items_num") + "/" +
                                        base_data_partial.getInt("data_items_num");
                                int firstInt = base_data_partial.getInt("noempty_items_num");
                                int secondInt = base_data_partial.getInt("data_items_num");

                                JSONObject life_habit_partial = new JSONObject(user_base_info.getString("life_habit_partial"));
                                String secondItemStatus = life_habit_partial.getInt("noempty_items_num") + "/" +
                                        life_habit_partial.getInt("data_items_num");
                                int lifeFirst = life_habit_partial.getInt("noempty_items_num");
                                int lifeSecond = life_habit_partial.getInt("data_items_num");

                                JSONObject rel_check_partial = new JSONObject(user_base_info.getString("rel_check_partial"));
                                String thirdItemStatus = rel_check_partial.getInt("noempty_items_num") + "/" +
                                        rel_check_partial.getInt("data_items_num");
                                int checkFirst = rel_check_partial.getInt("noempty_items_num");
                                int checkSecond = rel_check_partial.getInt("data_items_num");
                                int hasImages = user_base_info.getInt("has_images");
                                // Each section yields a filled count and a total, for example
                                // noempty_items_num 3 and data_items_num 10 in base_data_partial
                                // give baseFinish 3 and baseTotal 10.
                                data.put("baseFinish", firstInt);//已完成
                                data.put("baseTotal", secondInt);//总数
                                data.put("lifeFinish", lifeFirst);
                                data.put("lifeTotal", lifeSecond);
                                data.put("relFinish", checkFirst);
                                data.put("relTotal", checkSecond);
                                // has_images is read as an integer and passed on under imageNum.
                                data.put("imageNum", hasImages);
                                boolean task_refresh = false;
                                // Unlike shareCode, task_refresh is optional here and defaults to
                                // false when the key is absent.
                                if(data_json.has("task_refresh"))
                                    task_refresh = data_json.getBoolean("task_refresh");
                                if(task_refresh){
                                    // The same task conversion as in shareCode: each entry's id,
                                    // process counts and info fields become one Task, grouped by
                                    // task_type.
                                    JSONObject upTask = new JSONObject(data_json.getString("tasks_update_detail"));
                                    Iterator<String> iterator = upTask.keys();
                                    List<Task> listTask = new ArrayList<Task>();
                                    while(iterator.hasNext()){
                                        String s = iterator.next();
                                        String str = upTask.getString(s);
                                        JSONObject taskObject = new JSONObject(str);
                                        String taskProcess = taskObject.getString("task_process");
                                        int taskId = taskObject.getInt("id");
                                        JSONObject jo = new JSONObject(taskProcess);
                                        int need = jo.getInt("need");
                                        int already = jo.getInt("already");
                                        String taskInfo = taskObject.getString("task_info");
                                        JSONObject infoJO = new JSONObject(taskInfo);
                                        int task_type = infoJO.getInt("task_type");
                                        String name = infoJO.getString("name");
                                        String jumpTo = infoJO.getString("jump_to");
                                        String reward = infoJO.getString("reward");
                                        Task task = new Task();
                                        task.setAlready(already);
                                        task.setGroupId(task_type);
                                        task.setItemId(taskId);
                                        task.setJump(jumpTo);
                                        task.setName(name);
                                        task.setNeed(need);
                                        task.setReward(reward);
                                        listTask.add(task);
                                    }
                                    data.put("tasks", listTask);
                                }
                                if(result!=null){
                                    result.onResult(code,null, data);}
                            }
                            else{
                                if(result != null)
                                {
                                    // Without a server msg the error text is the code followed by
                                    // a fixed suffix, for example "500:请求错误！".
                                    String msg=code+":请求错误！";
                                    if(obj.has("msg"))
                                        msg=obj.getString("msg");
                                    result.onResult(code, msg, null);}
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }
                    }
                });

    }
    /**
     * Deletes one uploaded check-report image; the callback receives the code and the server msg,
     * or null if there is none, with no data for any code.
     */
    public static void deleteReport(final Resources resources,int imgId,final OnResult result){
        // 构造 RequestParams 对象
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        // Only a single id is sent, converted to text, under the plural image_ids parameter.
        params.addQueryStringParameter("image_ids",imgId+"");
        params.addBodyParameter("__time",getNumber());
        // 进行　POST 请求引用
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, CloudApplication.urlDomain + resources.getString(R.string.delete_report), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("delete_checkreport", arg1);
                        if (result != null) {
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    // 如果返回正常，进行如下解析
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            int code = obj.getInt("code");
                            String msg=null;
                            if(obj.has("msg"))
                                msg=obj.getString("msg");
                            if (result != null) {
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
     * 用户上传检查报告
     * @param file 检查报告文件
     * @param result 回调
     */
    public static void loadCheckReport(final Resources resources, File file, final OnResult result){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        params.addBodyParameter("__time",getNumber());
        // With a null file the request is still sent, just without an image part.
        if(file!=null){
            // Adding a File as a body parameter makes xUtils send it as a file part of the POST
            // body.
            params.addBodyParameter("image", file);
            Log.d("userRequest-load",file.getAbsolutePath());
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, CloudApplication.urlDomain + resources.getString(R.string.upload_checkreport), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("upload_checkreport", arg1);
                        if (result != null) {
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.i("uploadcheck",arg0.result);
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            int code = obj.getInt("code");
                            // Here the message defaults to an empty string rather than null when
                            // the reply has no msg.
                            String msg = "";
                            if(obj.has("msg"))
                                msg = obj.getString("msg");
                            Map<String, Object> data=new HashMap<String, Object>();
                            // data must be present even on non-200 replies; its absence throws and
                            // is reported as unreadable.
                            JSONObject data_json = new JSONObject(obj.getString("data"));

                            // The image id is added under "id" only when it is present and
                            // non-empty, and stays a string rather than an int.
                            if(data_json.has("image_id"))
                            {
                                String image_id=data_json.getString("image_id");
                                if(image_id!=null && image_id.length() > 0)
                                    data.put("id",image_id);
                            }
                            if(result!=null)
                                result.onResult(code, msg, data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }
                    }
                });
    }
    /**
     * Fetches the user's uploaded check-report images as a list of CheckReport objects under
     * "reports", together with the code and message.
     */
    public static void getReport(final Resources resources,final OnResult result){
        // 构造 RequestParams 对象
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        // Like getBaseInfo, this GET sends timetap instead of __time.
        params.addQueryStringParameter("timetap",getNumber());
        // 进行　GET 请求引用
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, CloudApplication.urlDomain + resources.getString(R.string.get_checkreport), params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("getReport", arg1);
                        if(result != null){
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    // 如果返回正常，进行如下解析
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        Log.i("json---------", arg0.result);
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            Map<String, Object> map_data = new HashMap<String, Object>();
                            int code = obj.getInt("code");
                            String msg = "";
                            if(obj.has("msg"))
                                msg = obj.getString("msg");
                            // 得到用户的部分信息

                            JSONObject data = new JSONObject(obj.getString("data"));
                            // 得到此用户上传的所有信息
                            JSONArray array = new JSONArray(data.getString("images"));
                            // 倒序拿到每一张图片的信息

                            List<CheckReport> reportList = new ArrayList<CheckReport>();
                            for(int i = 0 ; i < array.length() ; i++){
                                // Elements are read from the end backwards, so an images array [a,
                                // b, c] gives the list [c, b, a].
                                JSONObject s = array.getJSONObject(array.length() - i - 1);
                                CheckReport report = new CheckReport();

                                report.setId(s.getInt("id"));
                                report.setUrl(s.getString("url"));
                                // optString gives an empty string when thumb_url is missing, so a
                                // report without a thumbnail still parses; id, url and add_time
                                // are required.
                                String thumb = s.optString("thumb_url");
                                report.thumb_url = thumb;
                                // add_time is read as a long and stored as sent, without any unit
                                // conversion.
                                report.setAdd_time(s.getLong("add_time"));
                                reportList.add(report);
                            }

                            map_data.put("reports",reportList);
                            if(result != null)
                                result.onResult(code, msg, map_data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }
                    }
                });
    }
    /**
     * 分享小知识活动
     *
     * @param wikiId
     *            小知识编号
     * @param result
     *            回调
     */
    public static void shareWiki(final Resources resources,int wikiId, final OnResult result) {
        // Same parameter layout as shareCode, with wiki_id in place of forward_to.
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        param.addQueryStringParameter("wiki_id", wikiId+"");
        param.addQueryStringParameter("sv", (String)session.get("appversion"));
        param.addQueryStringParameter("from_platform", (String)session.get("phone_info"));
        param.addBodyParameter("__time",getNumber());
        HttpUtils http = new HttpUtils();
        // The success callback is declared first here; the library still calls only one of the two
        // callbacks.
        http.send(HttpRequest.HttpMethod.GET, CloudApplication.urlDomain + resources.getString(R.string.share_wiki), param, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject myobj = new JSONObject(arg0.result);
                    int code = myobj.getInt("code");
                    // As in shareCode, data, task_refresh and task_ids are required whatever the
                    // code is.
                    JSONObject object = new JSONObject(myobj.getString("data"));
                    Map<String, Object> data=new HashMap<String, Object>();
                    boolean task_refresh = object.getBoolean("task_refresh");
                    // 解析 JSON 格式谢谢
                    if(task_refresh == true){
                        // Same task conversion as shareCode: the task key is used only for lookup,
                        // and groupId comes from task_info.task_type.
                        JSONObject upTask = new JSONObject(object.getString("tasks_update_detail"));
                        Iterator<String> iterator = upTask.keys();
                        List<Task> listTask = new ArrayList<Task>();
                        while(iterator.hasNext()){
                            String s = iterator.next();
                            String str = upTask.getString(s);
                            JSONObject taskObject = new JSONObject(str);
                            String taskProcess = taskObject.getString("task_process");
                            int taskId = taskObject.getInt("id");
                            JSONObject jo = new JSONObject(taskProcess);
                            int need = jo.getInt("need");
                            int already = jo.getInt("already");
                            String taskInfo = taskObject.getString("task_info");
                            JSONObject infoJO = new JSONObject(taskInfo);
                            int task_type = infoJO.getInt("task_type");
                            String name = infoJO.getString("name");
                            String jumpTo = infoJO.getString("jump_to");
                            String reward = infoJO.getString("reward");
                            Task t = new Task();
                            t.setAlready(already);
                            t.setGroupId(task_type);
                            t.setItemId(taskId);
                            t.setJump(jumpTo);
                            t.setName(name);
                            t.setNeed(need);
                            t.setReward(reward);
                            listTask.add(t);
                        }
                        data.put("tasks", listTask);
                    }

                    // Entries are parsed as integers from their string form, and an empty task_ids
                    // array gives an empty list under "ids".
                    JSONArray array = (JSONArray)object.get("task_ids");

                    List<Integer> list = new ArrayList<Integer>();
                    for(int i = 0;i < array.length();i++){
                        String s = array.getString(i);
                        list.add(Integer.parseInt(s));
                    }
                    data.put("ids",list);
                    // Unlike shareCode, the result is checked for null before the callback is
                    // invoked.
                    if(result!=null){
                        if(myobj.has("msg")){
                            String msg = myobj.getString("msg");
                            result.onResult(code, msg, data);
                        }else{
                            result.onResult(code, null, data);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Requests.reportUnreadable(result);
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                arg0.printStackTrace();
                Log.i("shareWiki", arg1);
                if(result!=null){
                    CloudApplication.callIfOnline(arg0.getExceptionCode(),
                            resources.getString(R.string.net_error),
                            null,
                            result);
                }
            }
        });

    }
    /**
     * 获取我的任务列表
     * @param token
     * @param ids  任务id串
     * @param result
     */
    public static void getMyTask(String token,String ids,final OnResult result){
        // The token comes from the caller rather than from the session, and ids is sent as given
        // in task_ids.
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("bearer_token", token);
        param.addQueryStringParameter("task_ids", ids);
        param.addQueryStringParameter("sv", (String)session.get("appversion"));
        param.addQueryStringParameter("from_platform", (String)session.get("phone_info"));
        param.addBodyParameter("__time",getNumber());
        HttpUtils http = new HttpUtils();
        // The path comes from the application instance because no Resources is passed in.
        http.send(HttpRequest.HttpMethod.GET, CloudApplication.urlDomain + CloudApplication.getInstance().getString(R.string.get_taskinfo), param, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject myobj = new JSONObject(arg0.result);
                    int code = myobj.getInt("code");
                    if( code == 200){
                        String data=myobj.getString("data");
                        JSONObject data_obj=new JSONObject(data);
                        // tasks_info must be present; getString throws when it is missing, so only
                        // an empty value takes the no-update path below.
                        String tasks_info=data_obj.getString("tasks_info");

                        // An empty tasks_info ends the call early with code 200, the message
                        // "无数据更新" and null data.
                        if(tasks_info == null||tasks_info.length() == 0)
                        {
                            if(result != null)
                                result.onResult(code, "无数据更新", null); //未更新
                            return;
                        }

                        Map<String, Object> map_data=new HashMap<String, Object>();
                        JSONObject object = new JSONObject(tasks_info);
                        // The cast requires nickname to be a JSON string; a number or null value
                        // here throws ClassCastException instead of a JSONException.
                        String nickName = (String)object.get("nickname");
                        int wealth = object.getInt("wealth");
                        String avatar = object.getString("avatar");

                        // Nickname, avatar and wealth are written to the session before the task
                        // lists are built, so they stay stored even if task parsing later throws.
                        session.put("nickname",nickName);
                        session.put("avatar",avatar);
                        session.put("wealth",wealth);
                        // 每日任务
                        if(object.has("1")) {
                            List<Task> dayTask = new ArrayList<Task>();
                            String daily_tasks = object.getString("1");
                            JSONArray daily_tasks_array =new JSONArray(daily_tasks);
                            for(int k = 0; k < daily_tasks_array.length(); k++){
                                JSONObject oo = daily_tasks_array.getJSONObject(k);
                                String taskInfo = oo.getString("task_info");
                                JSONObject infoObj = new JSONObject(taskInfo);
                                String name = infoObj.getString("name");
                                String reward = infoObj.getString("reward");
                                String jumpTo = infoObj.getString("jump_to");
                                String taskProcess = oo.getString("task_process");
                                int itemID = oo.getInt("id");
                                JSONObject processObj = new JSONObject(taskProcess);
                                int needDo = processObj.getInt("need");
                                int alreadyDo = processObj.getInt("already");

                                Task task = new Task();
                                task.setAlready(alreadyDo);
                                task.setGroupId(1);
                                task.setItemId(itemID);
                                task.setJump(jumpTo);
                                task.setName(name);
                                task.setNeed(needDo);
                                task.setReward(reward);
                                dayTask.add(task);
                            }
                            // The map key is spelled "daliyTasks", and readers must use exactly
                            // this spelling.
                            map_data.put("daliyTasks",dayTask);
                        }
                        // 新手任务
                        if(object.has("2")){
                            List<Task> newTask = new ArrayList<Task>();
                            String newbie_tasks = object.getString("2");
                            JSONArray newbie_tasks_array =new JSONArray(newbie_tasks);
                            for(int k = 0;k < newbie_tasks_array.length();k++){
                                JSONObject jo = newbie_tasks_array.getJSONObject(k);
                                String taskInfo = jo.getString("task_info");
                                String taskProcess = jo.getString("task_process");
                                int id = jo.getInt("id");

                                JSONObject infoObj = new JSONObject(taskInfo);
                                String name = infoObj.getString("name");
                                String reward = infoObj.getString("reward");
                                String jumpTo = infoObj.getString("jump_to");
                                JSONObject processObj = new JSONObject(taskProcess);
                                int needDo = processObj.getInt("need");
                                int alreadyDo = processObj.getInt("already");

                                Task task = new Task();
                                task.setAlready(alreadyDo);
                                task.setGroupId(2);
                                task.setItemId(id);
                                task.setJump(jumpTo);
                                task.setName(name);
                                task.setNeed(needDo);
                                task.setReward(reward);
                                newTask.add(task);
                            }
                            map_data.put("newTasks",newTask);
                        }
                        if(result!=null)
                            result.onResult(code, null, map_data);
                    }
                    else{
                        if(result != null)
                        {
                            // Non-200 replies report "error " plus the code, for example "error
                            // 404", unless the server sends msg.
                            String msg="error "+code;
                            if(myobj.has("msg"))
                                msg=myobj.getString("msg");
                            result.onResult(code, msg, null);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Requests.reportUnreadable(result);
                }

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                arg0.printStackTrace();
                Log.i("getMyTask", arg1);
                if(result!=null){
                    CloudApplication.callIfOnline(arg0.getExceptionCode(),
                            CloudApplication.getInstance().getString(R.string.net_error),
                            null,
                            result);
                }
            }
        });
    }
    /**
     *  完成新手引导，发放任务
     */
    public static void newerGuide(final Resources resources, final OnResult result){

        // Token, version and platform go in the query string; __time is sent as a body parameter
        // on this GET.
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        param.addQueryStringParameter("sv", (String)session.get("appversion"));
        param.addQueryStringParameter("from_platform", (String)session.get("phone_info"));
        param.addBodyParameter("__time",getNumber());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, CloudApplication.urlDomain + resources.getString(R.string.newer_guide),
                param, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);

                            // The code is not checked, so data and task_refresh must be present on
                            // every reply.
                            int code = obj.getInt("code");
                            JSONObject object = new JSONObject(obj.getString("data"));

                            boolean task_refresh = object.getBoolean("task_refresh");
                            // The map is created only when task_refresh is true; otherwise the
                            // callback receives the code with null data.
                            if(task_refresh){
                                JSONObject upTask = new JSONObject(object.getString("tasks_update_detail"));
                                Iterator<String> iterator = upTask.keys();
                                Map<String, Object> map=new HashMap<String, Object>();
                                List<Task> listTask = new ArrayList<Task>();
                                while(iterator.hasNext()){
                                    String s = iterator.next();
                                    String str = upTask.getString(s);
                                    JSONObject taskObject = new JSONObject(str);
                                    String taskProcess = taskObject.getString("task_process");
                                    int taskId = taskObject.getInt("id");
                                    JSONObject jo = new JSONObject(taskProcess);
                                    int need = jo.getInt("need");
                                    int already = jo.getInt("already");
                                    String taskInfo = taskObject.getString("task_info");
                                    JSONObject infoJO = new JSONObject(taskInfo);
                                    int task_type = infoJO.getInt("task_type");
                                    String name = infoJO.getString("name");
                                    String jumpTo = infoJO.getString("jump_to");
                                    String reward = infoJO.getString("reward");
                                    Task task=new Task();
                                    task.setAlready(already);
                                    task.setGroupId(task_type);
                                    task.setItemId(taskId);
                                    task.setJump(jumpTo);
                                    task.setName(name);
                                    task.setNeed(need);
                                    task.setReward(reward);

                                    listTask.add(task);

                                }
                                // The converted tasks are passed on under "tasks", each grouped by
                                // its task_type.
                                map.put("tasks", listTask);
                                if(result!=null)
                                    result.onResult(code, null, map);
                            }
                            else{
                                if(result!=null)
                                    result.onResult(code, null,null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }

                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        arg0.printStackTrace();
                        // Unlike most failure handlers here, nothing is logged before the
                        // net_error text is handed to callIfOnline.
                        if(result!=null){
                            CloudApplication.callIfOnline(arg0.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }
                });

    }

    /**
     * 每日签到
     */
    public static void daliySign(final Resources resources, final OnResult result){

        // Same parameters as newerGuide; the server applies the sign-in to the user named by the
        // session token.
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        param.addQueryStringParameter("sv", (String)session.get("appversion"));
        param.addQueryStringParameter("from_platform", (String)session.get("phone_info"));
        param.addBodyParameter("__time",getNumber());

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.GET, CloudApplication.urlDomain + resources.getString(R.string.daliysign), param, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String jsonStr = arg0.result;
                try {

                    JSONObject object = new JSONObject(jsonStr);
                    int code = object.getInt("code");
                    Map<String, Object> map=new HashMap<String, Object>();

                    // Both branches parse data the same way; they differ only in the message,
                    // which is null on 200 and the server msg otherwise.
                    if(code == 200 ){
                        // 签到
                        String dataString = object.getString("data");
                        JSONObject jo = new JSONObject(dataString);

                        // task_ids must be an array, or the cast throws ClassCastException.
                        JSONArray array = (JSONArray)jo.get("task_ids");
                        // id串
                        List<Integer> list = null;
                        // An empty task_ids array leaves "ids" mapped to null rather than an empty
                        // list, so readers of this map must check for null.
                        if(array.length() > 0){
                            list = new ArrayList<Integer>();
                            for(int i = 0;i < array.length();i++){
                                // Entries are read as strings and parsed, so ["12"] gives [12]; a
                                // non-numeric entry raises NumberFormatException.
                                list.add(Integer.parseInt(array.getString(i)));
                            }
                        }
                        map.put("ids", list);

                        // task_refresh is required here; when true, the tasks are converted with
                        // groupId taken from task_type.
                        boolean task_refresh = jo.getBoolean("task_refresh");
                        if(task_refresh){
                            String details = jo.getString("tasks_update_detail");
                            JSONObject jb = new JSONObject(details);
                            Iterator<String> iterator = jb.keys();
                            List<Task> listTask = new ArrayList<Task>();
                            while(iterator.hasNext()){
                                String s = iterator.next();
                                String str = jb.getString(s);
                                JSONObject taskObject = new JSONObject(str);
                                String taskProcess = taskObject.getString("task_process");
                                int taskId = taskObject.getInt("id");
                                JSONObject job = new JSONObject(taskProcess);
                                int need = job.getInt("need");
                                int already = job.getInt("already");
                                String taskInfo = taskObject.getString("task_info");
                                JSONObject infoJO = new JSONObject(taskInfo);
                                int task_type = infoJO.getInt("task_type");
                                String name = infoJO.getString("name");
                                String jumpTo = infoJO.getString("jump_to");
                                String reward = infoJO.getString("reward");
                                Task task=new Task();
                                task.setAlready(already);
                                task.setGroupId(task_type);
                                task.setItemId(taskId);
                                task.setJump(jumpTo);
                                task.setName(name);
                                task.setNeed(need);
                                task.setReward(reward);
                                listTask.add(task);
                            }
                            map.put("tasks", listTask);
                        }
                        if(result!=null)
                            result.onResult(code, null, map);


                    }else {
                        // A non-200 reply must still carry data with task_ids and task_refresh, or
                        // it is reported as unreadable.
                        String dataString = object.getString("data");
                        String msg = null;
                        JSONObject jo = new JSONObject(dataString);


                        JSONArray array = (JSONArray)jo.get("task_ids");
                        // id串
                        List<Integer> list = null;
                        if(array.length() > 0){
                            list = new ArrayList<Integer>();
                            for(int i = 0;i < array.length();i++){
                                list.add(Integer.parseInt(array.getString(i)));
                            }
                        }
                        map.put("ids", list);

                        boolean task_refresh = jo.getBoolean("task_refresh");
                        if(task_refresh){
                            String details = jo.getString("tasks_update_detail");
                            JSONObject jb = new JSONObject(details);
                            Iterator<String> iterator = jb.keys();
                            List<Task> listTask = new ArrayList<Task>();
                            while(iterator.hasNext()){
                                String s = iterator.next();
                                String str = jb.getString(s);
                                JSONObject taskObject = new JSONObject(str);
                                String taskProcess = taskObject.getString("task_process");
                                int taskId = taskObject.getInt("id");
                                JSONObject job = new JSONObject(taskProcess);
                                int need = job.getInt("need");
                                int already = job.getInt("already");
                                String taskInfo = taskObject.getString("task_info");
                                JSONObject infoJO = new JSONObject(taskInfo);
                                int task_type = infoJO.getInt("task_type");
                                String name = infoJO.getString("name");
                                String jumpTo = infoJO.getString("jump_to");
                                String reward = infoJO.getString("reward");
                                Task task=new Task();
                                task.setAlready(already);
                                task.setGroupId(task_type);
                                task.setItemId(taskId);
                                task.setJump(jumpTo);
                                task.setName(name);
                                task.setNeed(need);
                                task.setReward(reward);
                                listTask.add(task);
                            }
                            map.put("tasks", listTask);
                        }


                        // The message is null unless the server supplies msg.
                        if(object.has("msg")){
                            msg = object.getString("msg");

                        }
                        if(result!=null)
                            result.onResult(code, msg, map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Requests.reportUnreadable(result);
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                arg0.printStackTrace();
                // arg1  error messages
                Log.i("daliySign", arg1);
                if(result!=null){
                    CloudApplication.callIfOnline(arg0.getExceptionCode(),
                            resources.getString(R.string.net_error),
                            null,
                            result);
                }
            }
        });
    }

    /**
     * Checks whether a resource package of the given type and md5 has a newer version; no token is
     * sent, only the client fields.
     */
    public static void getZipUrl(int type, String md5, final OnResult result){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("response_type", response_type);
        params.addQueryStringParameter("client_id", client_id);
        params.addQueryStringParameter("redirect_uri",redirect_uri);
        params.addQueryStringParameter("resource_type",  type + "");
        params.addQueryStringParameter("resource_md5", md5);
        params.addBodyParameter("__time",getNumber());

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, CloudApplication.urlDomain + CloudApplication.getInstance().getString(R.string.get_resource), params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                arg0.printStackTrace();
                if(result!=null){
                    CloudApplication.callIfOnline(arg0.getExceptionCode(),
                            CloudApplication.getInstance().getString(R.string.net_error),
                            null,
                            result);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject object = new JSONObject(arg0.result);
                    String msg="";
                    int code = object.getInt("code");
                    if(object.has("msg"))
                        msg = object.getString("msg");
                    Map<String, Object> map=new HashMap<String, Object>();
                    // Non-200 replies still call back with an empty map rather than null, together
                    // with the server msg or an empty string.
                    if(code==200)
                    {
                        JSONObject data_json = new JSONObject(object.getString("data"));
                        boolean update=data_json.getBoolean("update");
                        String url_str=data_json.getString("url");
                        // The url field carries the download address and its md5 joined by '#':
                        // "pkg.zip#9f2c" gives url "pkg.zip" and md5 "9f2c", and a value without
                        // '#' gives an empty md5.
                        String[] strs=url_str.split("#");
                        map.put("update", update);
                        map.put("url", strs[0]);
                        map.put("md5", strs.length > 1 ? strs[1] : "");
                        Log.d("WEB ZIP MD5:",strs.length > 1 ? strs[1] : "");
                    }
                    if (result != null)
                        result.onResult(code, msg, map);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Requests.reportUnreadable(result);
                }
            }
        });
    }

    /**
     * 删除微信账号
     * @param resources
     * @param wx_bind_id 要删除的fid
     * @param result 回调
     */
    public static void deleteWXUser(final Resources resources, int wx_bind_id, final OnResult result){

        // Every parameter, including __time, goes into the query string of this GET.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        params.addQueryStringParameter("__time", getNumber());
        params.addQueryStringParameter("wx_bind_id",""+wx_bind_id);
        params.addQueryStringParameter("sv", (String)session.get("appversion"));
        params.addQueryStringParameter("from_platform", (String)session.get("phone_info"));

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,CloudApplication.urlDomain + resources.getString(R.string.delete_family_member), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("deleteWXUser", arg1);
                        if(result!=null){
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            int code = obj.getInt("code");
                            // For any code, 200 included, a reply without msg produces "error : "
                            // plus the code, so callers must judge success by the code, not by the
                            // message.
                            if(result!=null)
                            {
                                String msg="error : "+code;
                                if(obj.has("msg"))
                                    msg=obj.getString("msg");
                                result.onResult(code, msg,null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }
                    }
                });
    }
    /**
     * 用户注册
     * @param sms_authcode 验证码
     * @param sms_authcode_id 验证码ID
     * @param user 注册用户
     * @param doctor_invite_code 医生邀请码
     * @param result 回调
     */
    public static void register(final Resources resources,String sms_authcode, int sms_authcode_id, User user, String doctor_invite_code,
                                final OnResult result){
        // Every field goes into the POST body, and no bearer token is sent because the account
        // does not exist yet.
        RequestParams params = new RequestParams();
        params.addBodyParameter("__time",getNumber());
        params.addBodyParameter("sv",(String)session.get("appversion"));
        params.addBodyParameter("from_platform", (String)session.get("phone_info"));
        // user_type is always sent as "0".
        params.addBodyParameter("user_type","0");
        params.addBodyParameter("sms_authcode",sms_authcode);
        params.addBodyParameter("sms_authcode_id",sms_authcode_id+"");
        params.addBodyParameter("mobile", user.getMobile());
        params.addBodyParameter("password", user.getPassword());
        params.addBodyParameter("name", user.getName());
        params.addBodyParameter("sex", "" + user.getSex());
        // A birthday of 0 is treated as not set and omitted from the request.
        if(user.getBirthdayL() != 0)
            params.addBodyParameter("birthday", "" + user.getBirthdayL());
        // height, weight and waistline are always sent, as whatever numbers the User holds.
        params.addBodyParameter("height", "" + user.getHeight());
        params.addBodyParameter("weight", "" + user.getWeight());
        params.addBodyParameter("waistline", "" + user.getWaistline());
        // The invite code is sent only when StringUtils.isNotBlank accepts it.
        if(StringUtils.isNotBlank(doctor_invite_code))
            params.addBodyParameter("doctor_invite_code", doctor_invite_code);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,CloudApplication.urlDomain + resources.getString(R.string.user_register), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("register", arg1);
                        if(result!=null){
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            int code = obj.getInt("code");
                            if(code == 200){
                                // On success user_id is read from the top level of the reply, not
                                // from a data object.
                                int userId = obj.getInt("user_id");
                                Map<String, Object> map = new HashMap<String, Object>();
                                map.put("user_id", userId);
                                // The submitted mobile and password are stored in the session
                                // under _user_mobile and _user_password, before the callback runs.
                                session.put("_user_mobile", user.getMobile());
                                session.put("_user_password", user.getPassword());
                                if(result != null)
                                    result.onResult(code,null, map);

                            }else{
                                // 回调通知
                                if(result != null)
                                {
                                    String msg="error : "+code;
                                    if(obj.has("msg"))
                                        msg=obj.getString("msg");
                                    result.onResult(code,msg, null);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }
                    }
                });

    }
    /**
     * 发送验证码
     *
     * @param mobile
     * @param use_type
     *            验证码用途
     */
    public static void sendSms(final Resources resources,final String mobile,final int use_type,final OnResult result) {
        // The SMS use_type and mobile go into the query string together with the session token.
        RequestParams param = new RequestParams();
        param.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));
        param.addQueryStringParameter("__time",getNumber());
        param.addQueryStringParameter("sv",(String)session.get("appversion"));
        param.addQueryStringParameter("from_platform", (String)session.get("phone_info"));
        param.addQueryStringParameter("use_type", use_type+"");
        param.addQueryStringParameter("mobile", mobile);

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, CloudApplication.urlDomain + resources.getString(R.string.send_sms), param,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("sendSms", arg1);
                        if(result!=null){
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            int code = obj.getInt("code");
                            if( 200 == code ){

                                Map<String, Object> data=new HashMap<String, Object>();
                                // When the reply lacks the code or its id, the map still gets
                                // defaults: an empty string and 0.
                                if(obj.has("sms_auth_code"))
                                    data.put("sms_auth_code", obj.getString("sms_auth_code"));
                                else
                                    data.put("sms_auth_code", "");
                                if(obj.has("sms_auth_code_id"))
                                    data.put("sms_auth_code_id", obj.getInt("sms_auth_code_id"));
                                else
                                    data.put("sms_auth_code_id", 0);
                                result.onResult(code,null, data);

                            }else{
                                if(result!=null)
                                {
                                    String msg="error : "+code;
                                    if(obj.has("msg"))
                                        msg=obj.getString("msg");
                                    result.onResult(code, msg,null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }

                    }
                });
    }

    /**
     * 修改密码
     * @param oldPwd
     * @param newPwd
     * @param result 回调
     */

    public static void modifyPwd(final Resources resources, String oldPwd, String newPwd,final OnResult result){
        // 构造 RequestParams 对象
        RequestParams params = new RequestParams();
        // 以下是必须的参数，添加请求参数

        params.addQueryStringParameter("__time", getNumber());
        // Version, platform and token go into the query string, while both passwords go into the
        // POST body.
        params.addQueryStringParameter("sv",(String)session.get("appversion"));
        params.addQueryStringParameter("from_platform", (String)session.get("phone_info"));
        params.addBodyParameter("old_password", oldPwd);
        params.addBodyParameter("password", newPwd);
        params.addQueryStringParameter("bearer_token", String.valueOf(session.get("bearer_token")));

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,CloudApplication.urlDomain + resources.getString(R.string.modify_pwd), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("modifyPwd", arg1);
                        if(result != null){
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            // Any code, 200 included, reaches the callback with the server msg or
                            // "error : " plus the code, and with null data.
                            int code = obj.getInt("code");
                            if( result != null)
                            {
                                // 返回码为 200 为成功，否则为失败
                                String msg="error : "+code;
                                if(obj.has("msg"))
                                    msg=obj.getString("msg");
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
     * 找回密码
     *
     * @param sms_auth_code_id
     * @param sms_auth_code
     * @param mobile
     * @param password
     * @param result
     */
    public static void findMyPwd(final Resources resources,
                                 int sms_auth_code_id, String sms_auth_code, String mobile, String password,final OnResult result) {
        RequestParams param = new RequestParams();


        // Like login, this call is identified by the client fields rather than a bearer token,
        // because the user cannot sign in.
        param.addQueryStringParameter("response_type", response_type);
        param.addQueryStringParameter("client_id", client_id);
        param.addQueryStringParameter("redirect_uri",redirect_uri);

        param.addQueryStringParameter("__time", getNumber());
        param.addQueryStringParameter("sv",(String)session.get("appversion"));
        param.addQueryStringParameter("from_platform", (String)session.get("phone_info"));
        param.addQueryStringParameter("sms_authcode_id", String.valueOf(sms_auth_code_id));
        param.addQueryStringParameter("sms_authcode", sms_auth_code);
        param.addQueryStringParameter("mobile", mobile);
        // Only the new password is sent in the body; the SMS code, its id and the mobile travel in
        // the query string.
        param.addBodyParameter("new_password", password);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, CloudApplication.urlDomain + resources.getString(R.string.find_mypwd), param,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("onFailure", arg1);
                        if (result != null) {
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);

                            Log.i("onSuccess", arg0.result);
                            int code = obj.getInt("code");
                            if (result != null) {
                                // 返回码为 200 为成功，否则为失败
                                String msg = obj.has("msg") ? obj.getString("msg") : "error : " + code;
                                // On 200 the server message is replaced by a fixed text asking the
                                // user to sign in again.
                                if (code == 200) {
                                    msg = "密码设置成功，请重新登录！";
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
     * 更新用户资料
     * @param mobile
     * @param nickname
     * @param consignee
     * @param file
     * @param sex
     * @param userID
     * @param height
     * @param weight
     * @param waistline
     * @param birthday
     */
    public static void updateMyInfo(final Resources resources, String mobile, String nickname, String consignee,
                                    File file, int sex, String userID, int height, int weight, int waistline,
                                    long birthday, final OnResult result){
        // 构造 RequestParams 对象
        RequestParams params = new RequestParams();
        // 以下是必须的参数，添加请求参数

        params.addQueryStringParameter("__time", getNumber());
        // Every profile field is sent in the query string, and only the avatar file goes into the
        // body.
        params.addQueryStringParameter("sv",(String)session.get("appversion"));
        params.addQueryStringParameter("from_platform", (String)session.get("phone_info"));
        params.addQueryStringParameter("bearer_token",String.valueOf(session.get("bearer_token")));
        // The nickname is sent twice, as both nickname and name.
        params.addQueryStringParameter("nickname", nickname);
        params.addQueryStringParameter("name", nickname);
        params.addQueryStringParameter("mobile", mobile);
        params.addQueryStringParameter("consignee", consignee);
        params.addQueryStringParameter("sex", "" + sex);
        // birthday is sent exactly as passed in, including 0 or negative values.
        params.addQueryStringParameter("birthday", "" + birthday);//BIRTHDAY
        params.addQueryStringParameter("weight", "" + weight);
        params.addQueryStringParameter("height", "" + height);
        params.addQueryStringParameter("waistline", "" + waistline);
        params.addQueryStringParameter("userID", userID);
        if(file != null){
            params.addBodyParameter("avatar", file);
        }
        // 构造 HttpUtils 对象
        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, CloudApplication.urlDomain + resources.getString(R.string.update_my_info), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("updateMyInfo", arg1);
                        if(result != null){

                            // This failure handler hands the library's own error text to
                            // callIfOnline instead of the localized net_error string.
                            CloudApplication.callIfOnline(e.getExceptionCode(),arg1, null, result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            int code = obj.getInt("code");
                            if( result != null)
                            {
                                // 返回码为 200 为成功，否则为失败
                                String msg="error : "+code;
                                if(obj.has("msg"))
                                    msg=obj.getString("msg");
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
     *
     * @param name
     * @param file
     * @param sex 性别
     * @param birthday 生日
     * @param result
     */
    public static void updateUserInfo(final Resources resources, String name, File file, int sex, long birthday, final OnResult result){
        //构造 RequestParams 对象
        RequestParams params = new RequestParams();
        // 以下是必须的参数，添加请求参数
        params.addBodyParameter("bearer_token",String.valueOf(session.get("bearer_token")));
        // Here the token and __time travel as body parameters, while the profile fields use the
        // query string.
        params.addBodyParameter("__time", getNumber());
        // -1 is the marker for a field left unchanged: sex or birthday equal to -1 is not sent at
        // all.
        if(sex != -1) {
            params.addQueryStringParameter("sex", "" + sex);
        }
        if(birthday != -1){
            params.addQueryStringParameter("birthday", "" + birthday);//BIRTHDAY
        }
        if(file != null){
            params.addBodyParameter("avatar", file);
        }

        // name is always sent, even when it is null or empty.
        params.addQueryStringParameter("name", name);
        // 构造 HttpUtils 对象
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, CloudApplication.urlDomain + resources.getString(R.string.update_user), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("updateUserInfo", arg1);
                        if(result != null){

                            // As in updateMyInfo, the library's error text is passed on rather
                            // than net_error.
                            CloudApplication.callIfOnline(e.getExceptionCode(),arg1,
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            Log.d("update user info",arg0.result);
                            JSONObject obj = new JSONObject(arg0.result);
                            Map<String, Object> map_data = new HashMap<String, Object>();
                            int code = obj.getInt("code");
                            String msg = "";
                            // data is required for every code, because task_ids is read from it
                            // after the success and failure branches.
                            JSONObject object = new JSONObject(obj.getString("data"));

                            if( code == 200)
                            {
                                // 返回码为 200 为成功，否则为失败
                                msg = "更新用户信息成功！";
                                // full_percent_int is the completion value passed back under
                                // "full"; on 200 it must be present.
                                int full = object.getInt("full_percent_int");
                                //更新缓存
                                JSONObject userObj=new JSONObject(object.getString("updated_info"));
                                // The cast requires avatar inside updated_info to be a JSON
                                // string; a non-empty value replaces the avatar on the cached
                                // session User in place.
                                String avatar=(String)userObj.get("avatar");
                                User user=SessionManager.getInstance().getUser();
                                if(avatar!=null && avatar.length() > 0&&user!=null)
                                    user.setAvatar(avatar);

                                map_data.put("full", full);

                                Log.d("接口中full",full+"");
                                // Tasks are parsed only when the profile reports exactly 100, so
                                // "tasks" appears in the map only on that reply.
                                if(full == 100){
                                    JSONObject upTask = new JSONObject(object.getString("tasks_update_detail"));
                                    Iterator<String> iterator = upTask.keys();
                                    List<Task> listTask = new ArrayList<Task>();
                                    while(iterator.hasNext()){
                                        String s = iterator.next();
                                        String str = upTask.getString(s);
                                        JSONObject taskObject = new JSONObject(str);
                                        String taskProcess = taskObject.getString("task_process");
                                        int taskId = taskObject.getInt("id");
                                        JSONObject jo = new JSONObject(taskProcess);
                                        int need = jo.getInt("need");
                                        int already = jo.getInt("already");
                                        String taskInfo = taskObject.getString("task_info");
                                        JSONObject infoJO = new JSONObject(taskInfo);
                                        int task_type = infoJO.getInt("task_type");
                                        String name = infoJO.getString("name");
                                        String jumpTo = infoJO.getString("jump_to");
                                        String reward = infoJO.getString("reward");
                                        Task task = new Task();
                                        task.setAlready(already);
                                        task.setGroupId(task_type);
                                        task.setItemId(taskId);
                                        task.setJump(jumpTo);
                                        task.setName(name);
                                        task.setNeed(need);
                                        task.setReward(reward);
                                        listTask.add(task);
                                    }
                                    map_data.put("tasks", listTask);
                                }
                            }
                            else {
                                // Failure text comes from the server msg when present, otherwise a
                                // fixed failure message.
                                msg = obj.has("msg")?obj.getString("msg"):"更新用户信息失败！";
                            }

                            JSONArray array = (JSONArray)object.get("task_ids");
                            // id串
                            List<Integer> list = null;
                            // As in daliySign, an empty task_ids array leaves "ids" mapped to
                            // null.
                            if(array.length() > 0){
                                list = new ArrayList<Integer>();
                                for(int i = 0;i < array.length();i++){
                                    list.add(Integer.parseInt(array.getString(i)));
                                }
                            }
                            map_data.put("ids", list);

                            if(result != null)
                                result.onResult(code, msg, map_data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }
                    }
                });
    }

    /**
     *
     * @return  由当前时间得到的 -127 到 126 之间的数
     */
    public static String getNumber(){
        // The remainder of the millisecond clock modulo 254 lies in 0..253, and subtracting 127
        // shifts it into the range of a byte; for example a remainder of 0 gives -127 and 200
        // gives 73, so the cast to byte never changes the value.
        long time =System.currentTimeMillis()%254-127;
        int n =(int) time;
        byte b = (byte) n;
        return b + "";
    }

    /**
     * 获取环信用户名
     * @param resources
     * @param result
     */
    public static void getHXUserName(final Resources resources, final OnResult result){
        // All parameters go into the query string of this GET, including the session token.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("__time",getNumber());
        params.addQueryStringParameter("sv",(String)session.get("appversion"));
        params.addQueryStringParameter("from_platform", (String)session.get("phone_info"));
        params.addQueryStringParameter("bearer_token",String.valueOf(session.get("bearer_token")));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET,
                CloudApplication.urlDomain + resources.getString(R.string.get_patient_hx_username),
                params,
                new RequestCallBack<String>(){
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        arg0.printStackTrace();
                        Log.i("getHXUserName", arg1);
                        if(result!=null){
                            // The library's error text is passed on instead of net_error.
                            CloudApplication.callIfOnline(arg0.getExceptionCode(),
                                    arg1,
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            int code = obj.getInt("code");
                            if(result != null)
                            {
                                String hxusername=null;
                                // The username is delivered in the message argument of onResult,
                                // with null data; a reply without hx_username passes null and only
                                // logs the code.
                                if(obj.has("hx_username"))
                                    hxusername=obj.getString("hx_username");
                                else
                                    Log.d("","error : "+code);
                                result.onResult(code, hxusername, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }
                    }
                });
    }
    /**
     * Fetches the current promotion without any parameters or token; the map says whether to show
     * it and, if so, its image address and resource md5.
     */
    public static void getCampaignInfo(final Resources resources, final OnResult result){
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, CloudApplication.urlDomain + resources.getString(R.string.get_campaign_info),
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String arg1) {
                        e.printStackTrace();
                        Log.i("campaign", arg1);
                        if (result != null) {
                            CloudApplication.callIfOnline(e.getExceptionCode(),
                                    resources.getString(R.string.net_error),
                                    null,
                                    result);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        try {
                            JSONObject myobj = new JSONObject(info.result);
                            int code = myobj.getInt("code");
                            // Only a 200 reply builds the map; other codes pass the server msg or
                            // the code followed by the fixed suffix, with null data.
                            if(code == 200){	// 正常返回码
                                Map<String, Object> data=new HashMap<String, Object>();
                                // A present promotion key sets isShow to true; promotion must then
                                // hold img and resource_md5, since getString throws on either
                                // being missing.
                                if(myobj.has("promotion") && myobj.getString("promotion") != null){
                                    data.put("isShow", true);
                                    JSONObject promotion = new JSONObject(myobj.getString("promotion"));
                                    if(promotion != null){
                                        String img = promotion.getString("img");
                                        String md5 = promotion.getString("resource_md5");
                                        if(img!=null&& md5 !=null)
                                        {
                                            data.put("imgurl", img);
                                            data.put("md5", md5);
                                        }

                                    }
                                }else{
                                    // With no promotion key, the map carries only isShow set to
                                    // false.
                                    data.put("isShow", false);
                                }
                                if(result != null)
                                    result.onResult(code, null, data);
                            }else{
                                if(result != null)
                                {
                                    String msg = myobj.has("msg")?myobj.getString("msg"):(code+":请求错误！");
                                    result.onResult(code, msg, null);
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }
                    }
                });
    }

    /**
     * Checks an invite code without any token; exists is always put in the map on 200, and
     * doctor_name is added only when the code exists.
     */
    public static void checkInviteCode(String inviteCode, final OnResult result){
        RequestParams params=new RequestParams();
        HttpUtils http=new HttpUtils();
        params.addQueryStringParameter("invite_code",inviteCode);
        http.send(HttpRequest.HttpMethod.GET,CloudApplication.urlDomain+CloudApplication.getInstance().getString(R.string.check_invite_code),
                params,
                new RequestCallBack<String>(){
                    @Override
                    public void onFailure(HttpException arg0,String arg1){
                        arg0.printStackTrace();
                        if (result != null) {
                            CloudApplication.callIfOnline(arg0.getExceptionCode(),
                                    CloudApplication.getInstance().getString(R.string.net_error),
                                    null,
                                    result);
                        }

                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {

                        try {
                            JSONObject obj = new JSONObject(arg0.result);
                            int code = obj.getInt("code");
                            if(code == 200)
                            {
                                Map<String, Object> map_data = new HashMap<String, Object>();
                                // exists is required on 200; its absence throws and is reported as
                                // unreadable.
                                boolean exist=obj.getBoolean("exists");
                                map_data.put("exists", exist);
                                if(exist)
                                    map_data.put("doctor_name", obj.getString("doctor_name"));
                                if(result != null)
                                    result.onResult(code, null, map_data);
                            }
                            else{
                                if(result != null)
                                {
                                    // Non-200 replies ignore any server msg and always use the
                                    // code followed by the fixed suffix.
                                    String msg=code+":请求错误！";
                                    result.onResult(code, msg, null);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Requests.reportUnreadable(result);
                        }

                    }
                });
    }
}
