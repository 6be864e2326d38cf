/*
 * Turns a user-info response into ProfileBean entries keyed by user id and reports the result to
 * the held ApiCallback, skipping the report when the callback is null. onSuccess passes the map
 * only for code 200. Any other code, or any JSON error, reports a null map, and the JSON error
 * case uses code -1. onFailure forwards the HTTP exception code and message.
 */
package com.im;

import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class HxUserInfoCallback extends RequestCallBack<String> {
	final  ApiCallback callback;

	HxUserInfoCallback(ApiCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onFailure(HttpException arg0, String arg1) {
		// The callback is notified on failure.
		arg0.printStackTrace();
		if(callback != null) callback.onResult(arg0.getExceptionCode(), arg1, null);

	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0) {
		try {
		
			JSONObject jsonObject = new JSONObject(arg0.result);
			Log.d("getHxUserInfo", arg0.result);
			int code = jsonObject.getInt("code");
			if(code == 200){
				// Every entry needs nickname, avatar and user_type. One missing field throws, and
				// the whole result is reported to the callback as a failure.
				String user_infos = jsonObject.getString("data");
				// The data field is read as a string and parsed again, so it must be JSON text of
				// an object whose values are themselves objects.
				JSONObject jsonObject_user_infos =  new JSONObject(user_infos);
				
				Iterator<String> iterator = (jsonObject_user_infos).keys();
				Map<String, Object> profiles = new HashMap<String, Object>();
				
				while(iterator.hasNext()){
					String hxuser_id = iterator.next();
					
					user_infos = jsonObject_user_infos.getString(hxuser_id);
					JSONObject user_info =  new JSONObject(user_infos);
				
					String user_name = user_info.getString("nickname");
					String user_icon = user_info.getString("avatar");
					int user_type = user_info.getInt("user_type");
					ProfileBean bn = new ProfileBean();
					bn.setValue(user_icon);
					bn.setName(user_name);
					bn.setLevel(user_type);
					profiles.put(hxuser_id,bn);
					
				}
				
				// The code is 200 here and the message is null on success.
				if(callback != null) callback.onResult(code, null, profiles);
			}else{
				if(callback != null) callback.onResult(code, "请求失败！", null);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			if(callback != null) callback.onResult(-1, "请求失败！", null);
		}
		
	}


}
