/*
 * Logs the outcome of a sendMessage request: the raw response, then success for code 200 or the
 * failing code. Nothing is reported back to the sender.
 */
package com.im;

import android.content.res.Resources;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.valvidor.tangguoyun.R;

import org.json.JSONException;
import org.json.JSONObject;

final class SendMessageCallback extends RequestCallBack<String> {
	final Resources resources;
	/**
	 * Only used as the log tag for a non-200 code.
	 */
	final String username;

	SendMessageCallback(Resources resources, String username) {
		this.resources = resources;
		this.username = username;
	}

	@Override
	public void onFailure(HttpException arg0, String arg1) {
		// A transport failure is printed and otherwise dropped.
		arg0.printStackTrace();
	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0) {

		try {
			JSONObject jsonObject = new JSONObject(arg0.result);
			Log.i(resources.getString(R.string.send_msg),arg0.result);
			int code = jsonObject.getInt("code");
			if(code == 200){
				Log.i(resources.getString(R.string.send_msg),"sendMessage : Success");
			}else{
				Log.i(username,"sendMessage : Failed: Code = " + code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
