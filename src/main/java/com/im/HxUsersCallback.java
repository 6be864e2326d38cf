/*
 * Parses a user-list response into UserInfo objects with Gson and reports them to an ApiCallback
 * under the key userInfos. Code 200 builds the map. Other codes report the server's msg or a
 * fallback text. JSON errors and HTTP failures report the net_error resource string. The Resources
 * object supplies both the log tags and these messages.
 */
package com.im;

import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.models.UserInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class HxUsersCallback extends RequestCallBack<String> {
	final ApiCallback callback;
	final Resources resources;

	HxUsersCallback(Resources resources, ApiCallback callback) {
		this.resources = resources;
		this.callback = callback;
	}

	@Override
	public void onFailure(HttpException arg0, String arg1) {
		arg0.printStackTrace();
		Log.i(resources.getString(R.string.gethxuserinfo),arg1);
		if(callback != null) callback.onResult(arg0.getExceptionCode(), resources.getString(R.string.net_error), null);
	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0) {
		try {
			JSONObject jsonObject = new JSONObject(arg0.result);
			Log.i(resources.getString(R.string.gethxuserinfo),arg0.result);
			int code = jsonObject.getInt("code");
			if(code == 200){
				
				// data must be a JSON object of objects, and it is looked up again for each key
				// below.
				Iterator<String> iterator = ((JSONObject)jsonObject.getJSONObject("data")).keys();
				Map<String, UserInfo> userInfos = new HashMap<String, UserInfo>();
				Gson gson = new Gson();
				while (iterator.hasNext()) {
					String hxuser_id = String.valueOf(iterator.next());
					UserInfo userInfo = gson.fromJson(((JSONObject)jsonObject.getJSONObject("data")).getJSONObject(hxuser_id).toString(), UserInfo.class);
					// The username comes from the key, replacing any value Gson set from the
					// entry.
					userInfo.setUsername(hxuser_id);
					userInfos.put(hxuser_id, userInfo);
				}
				
				Map<String, Object> data = new HashMap<String, Object>();
				// Callers read the map back under this key.
				data.put("userInfos", userInfos);
				
				if(callback != null) callback.onResult(code, null, data);
			}else{
				if(callback != null){
					// Without msg, code 403 yields "error : 403".
					String msg = jsonObject.has("msg") ?  jsonObject.getString("msg") : "error : " + code;
					callback.onResult(code, msg, null);
				}
			}
		} catch (JSONException e) {
			// Malformed JSON is printed and reported to the callback as an error.
			e.printStackTrace();
			if(callback != null) callback.onResult(-1, resources.getString(R.string.net_error), null);
		}
		
	}
}
