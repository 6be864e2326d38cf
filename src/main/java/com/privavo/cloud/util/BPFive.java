/*
 * Relays blood-pressure monitor Bluetooth callbacks to the UI as Android messages. Each forwarding
 * callback builds a Message whose what is one of the codes below and, where there is a payload,
 * whose obj is a Bundle. It then looks up the Handler stored under "BP_Five_Handler" in the shared
 * Session and sends the message to it. The static State is also updated after a power-off or a
 * result. showError separately turns a device error code into a logged and toasted text.
 */
package com.privavo.cloud.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import brivaza.android.sdk.BP.observer.bluetooth.Interface_Observer_Bluetooth;

public class BPFive implements Interface_Observer_Bluetooth{
	/**
	 * Message.what codes that the receiving Handler switches on, so each value must stay distinct.
	 */
	public static final int PowerOff=0x100;
	public static final int ConnectSuccess = 0x70;
	public static final int LoadData =0x3E0;
	public static final int LoadBattery =0x321;
	public static final int BP7OrderStart =0x3DE;
	public static final int Result =0xC8;
	public static final int LoadPressure =0x3E1;
	public static final int LoadAngle =0x3DF;
	public static final int Error =0x1F4;
	public static final int OrderStop =0x3E2;
	public static final int OrderStart =0x3E3;
	public static final int OffLineData =0x3E4;
	/**
	 * Static, so shared by every instance; it stays -1 until this class writes 3 after a result or
	 * 4 after a power-off.
	 */
	public static int State=-1; 
	/**
	 * Fetched once when the object is built; a Handler registered later is still found, because
	 * the lookup happens on each callback.
	 */
	Session session=Session.getSession();

	

	@Override
	public void msgAngle(int position) {
		Message msg = new Message();
		msg.what = LoadAngle;
		Bundle data = new Bundle();  
		data.putInt("data", position); 
		// The payload goes in obj rather than setData, so the receiver must cast msg.obj to Bundle
		// and read the key "data".
		msg.obj = data; 
		// When no Handler is registered the message is simply dropped.
		if(session.get("BP_Five_Handler")!=null){
			Handler BP_Five_Handler=(Handler)session.get("BP_Five_Handler");
       		BP_Five_Handler.sendMessage(msg);
		}
	}

	@Override
	public void msgBattery(int percent) {
		Message msg = new Message();
		msg.what = LoadBattery ;
		Bundle data = new Bundle();  
		data.putInt("data", percent); 
		msg.obj = data; 
		if(session.get("BP_Five_Handler")!=null){
			Handler BP_Five_Handler=(Handler)session.get("BP_Five_Handler");
       		BP_Five_Handler.sendMessage(msg);
		}
	}

	@Override
	public void msgError(int errorcode) {
		Message msg = new Message();
		msg.what = Error ;
		Bundle data = new Bundle();  
		data.putInt("data", errorcode); 
		msg.obj = data; 
		if(session.get("BP_Five_Handler")!=null){
			Handler BP_Five_Handler=(Handler)session.get("BP_Five_Handler");
       		BP_Five_Handler.sendMessage(msg);
		}
	}

	@Override
	public void msgInden() {
		
	}

	@Override
	public void msgMeasure(int ppp, int[] angle, boolean isBt) {
		Message msg = new Message();
		msg.what = LoadData;
		Bundle data = new Bundle();  
		// Unlike the other messages this Bundle has three keys ("pressure", "measure", "heart"),
		// which the receiver must read by these names.
		data.putInt("pressure", ppp); 
		data.putIntArray("measure", angle);
		data.putBoolean("heart", isBt);
		msg.obj = data; 
		if(session.get("BP_Five_Handler")!=null){
			Handler BP_Five_Handler=(Handler)session.get("BP_Five_Handler");
       		BP_Five_Handler.sendMessage(msg);
		}
		
	}

	@Override
	public void msgPowerOff() {
		Message msg = new Message();
		msg.what = PowerOff;
		if(session.get("BP_Five_Handler")!=null){
			Handler BP_Five_Handler=(Handler)session.get("BP_Five_Handler");
       		BP_Five_Handler.sendMessage(msg);
		}
		// Set even when no Handler received the message.
		State=4;
	}

	@Override
	public void msgPressure(int ppp) {
		Message msg = new Message();
		msg.what = LoadPressure;
		Bundle data = new Bundle();  
		data.putInt("data", ppp); 
		msg.obj = data; 
		if(session.get("BP_Five_Handler")!=null){
			Handler BP_Five_Handler=(Handler)session.get("BP_Five_Handler");
       		BP_Five_Handler.sendMessage(msg);
		}
	}

	@Override
	public void msgResult(int[] rst) {
			// The log reads rst[0] to rst[2] outside the try, so a null array or one shorter than
			// 3 throws here. No message is then sent and State is left unchanged.
			Log.e("result", rst[0]+" "+rst[1]+" "+rst[2]+" ");
		try {
			Message msg = new Message();
			msg.what = Result;
			Bundle data = new Bundle();
			data.putIntArray("data", rst); 
			msg.obj = data;
			if(session.get("BP_Five_Handler")!=null){
				Handler BP_Five_Handler=(Handler)session.get("BP_Five_Handler");
	       		BP_Five_Handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		State=3;
	}

	@Override
	public void msgUserStatus(int userid) {
		Log.i("test", "user status : " + userid);
	}

	@Override
	public void msgZeroIng() {
		
	}

	@Override
	public void msgZeroOver() {
		
	}
	/**
	 * Codes 0 to 15 map to fixed texts; any other code goes to the default branch, for example 20
	 * gives "发生错误：20". Toast.makeText needs a thread with a Looper, so call this from the UI
	 * thread.
	 */
	public static void showError(Context context,int errorcode){
		String errorinfo="";
		switch (errorcode) {
		case 0:
			errorinfo="超时，未找到合适零点";
			break;
			case 1:
				errorinfo="未找到高压";
				break;
			case 2:
				errorinfo="未找到低压";
				break;
			case 3:
				errorinfo="加压过快";
				break;
			case 4:
				errorinfo="加压过慢";
				break;
			case 5:
				errorinfo="压力超过 300mmHg";
				break;
			case 6:
				errorinfo="压力大于 15mmHg 的时间超过 160s";
				break;
			case 7:
				errorinfo="EE 读写错误";
				break;
			case 8:
				errorinfo="EE 三备份数据错误";
				break;
			case 9:
				errorinfo="保留";
				break;
			case 10:
				errorinfo="SPAN 值错误";
				break;
			case 11:
				errorinfo="CRC 校验错误 ";
				break;
			case 12:
				errorinfo="连接错误";
				break;
			case 13:
				errorinfo="电压过低";
				break;
			case 14:
				errorinfo="测量结果的高压值或低压值超过设定上限";
				break;
			case 15:
				errorinfo="测量过程中手臂移动超过机内设定值";
				break;
		default:
			errorinfo="发生错误："+errorcode;
			break;
		}
		Log.i("test", errorinfo);
		Toast.makeText(context, errorinfo, Toast.LENGTH_SHORT).show();
	}
}
