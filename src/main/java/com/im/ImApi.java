/*
 * Builds and sends POST requests to the IM backend with xUtils, each to ChatManager.appKey plus a
 * path, and hands the response to a callback class. Session values come from a shared
 * SessionManager: the bearer token when one is stored, and the own user name. Every request
 * carries a __time token from createTimeToken. fetchUserInfos and fetchHxUserInfos report to an
 * ApiCallback, while sendMessage only logs its outcome.
 */
package com.im;

import android.content.res.Resources;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valvidor.tangguoyun.R;
import com.privavo.cloud.util.SessionManager;

import java.io.File;
import java.util.List;

public class ImApi {
	static SessionManager prefs = SessionManager.getInstance();

	static public void fetchUserInfos(Resources resources, List<String> hxusers_list, ApiCallback callback){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("__time",createTimeToken());
		// The token goes in the query string here but in the body in sendMessage.
		if(prefs.contains("bearer_token")){
			params.addQueryStringParameter("bearer_token", prefs.get("bearer_token")  + "");
		}
		
		// With USERNAME "me" and list [a, b], the joined value is "me|a|b".
		String myUserName = (String) prefs.get("USERNAME");
		
		// the own user name followed by the requested users, separated by "|"
		if(null != hxusers_list && hxusers_list.size() > 0){
			int len = hxusers_list.size();
			
			for(int i=0; i<len; i++){
				myUserName += "|" + hxusers_list.get(i);
			}
			// A null or empty list sends no hxusers parameter at all.
			params.addBodyParameter("hxusers", myUserName);
		}
		
		new HttpUtils().send(HttpRequest.HttpMethod.POST,ChatManager.appKey + resources.getString(R.string.gethxuserinfo),params, new HxUsersCallback(resources,callback));
	}




	/**
	 * Takes an already joined hxusers string and the token from the caller instead of the session,
	 * and posts to a fixed path.
	 */
	static public void fetchHxUserInfos(String hxusers, String bear_token, ApiCallback callback){
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("hxusers", hxusers);
		params.addBodyParameter("bearer_token", bear_token);

		params.addBodyParameter("__time",createTimeToken());
		
		new HttpUtils().send(HttpRequest.HttpMethod.POST,ChatManager.appKey + "/is_api/get_userinfos_by_huanxin/",params, new HxUserInfoCallback(callback));
	
	}


	
    public static void sendMessage(Resources resources, String hxuser_id, int msg_content_type, int chatType, String source_text, File img, String hxid, File img_thumbnail){


		RequestParams params = new RequestParams();
		params.addBodyParameter("__time",createTimeToken());
		if(prefs.contains("bearer_token")){
			params.addBodyParameter("bearer_token", prefs.get("bearer_token")  + "");
		}
		
		params.addBodyParameter("to_hxusers", hxuser_id);
		params.addBodyParameter("hx_msgid",hxid);
		params.addBodyParameter("msg_content_type", msg_content_type + "");
		params.addBodyParameter("chatType", chatType + "");

		params.addBodyParameter("msg_content", source_text);
		
		// content type 3 carries an image
		if(msg_content_type == 3){
			if(null != img)params.addBodyParameter("img",img);
			if(null != img_thumbnail)params.addBodyParameter("img_thumbnail",img_thumbnail);
		}

		Log.d("msg_content_type", msg_content_type  + "");

		
		new HttpUtils().send(HttpRequest.HttpMethod.POST,ChatManager.appKey + resources.getString(R.string.send_msg),params, new SendMessageCallback(resources, hxuser_id));

    	
    }
	
	
	// current time folded into the byte range -127..126
	public static String createTimeToken(){
		// The remainder 0..253 minus 127 fits a byte, so the cast keeps it; a remainder of 200
		// gives 73.
		return (byte)(System.currentTimeMillis() % 254 - 127) + "";
	}


	
}
