/*
 * Turns the BrivazaObserver callbacks of a second glucose meter into Handler messages and logs
 * every callback under the tag "test". Events go to the handler stored in Session under
 * "BG_Five_Handler". Handshake, power-off and bottle id also go to "BG5ServiceHandler", offline
 * data goes only to that service handler, and msgStart only logs. Each forwarded value sits in a
 * Bundle in msg.obj under "data", and State uses the same progress codes as BGFirst.
 */
package com.privavo.cloud.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import brivaza.androidBg.Observer.BrivazaObserver;

public class BGFive implements BrivazaObserver{
    Session session=Session.getSession();

    public final static int Result=200;
    public final static int HandShake=112;
    public final static int DeviceId=101;
    public final static int StripIn=110;
    public final static int StripOut=114;
    public final static int PowerOff=256;
    public final static int Error=500;
    public final static int GetBlood=119;
    /**
     * BottleId and OffLineData are codes the service handler receives, alongside HandShake and
     * PowerOff.
     */
    public final static int BottleId=997;
    public final static int OffLineData=996;

    /**
     * State is static, so it holds the last event from any instance. msgOffLineData, msgStart and
     * msgError leave it unchanged.
     */
    public static int State=-1;

    @Override
    public void msgCode(String code) {
        Log.i("test", "msgCode : "+code);
        // The code string is sent under the DeviceId message code, so the UI handler receives it
        // the same way as BGFirst's device id.
        if(session.get("BG_Five_Handler")!=null){
            Message msg=new Message();
            msg.what=DeviceId;
            Bundle b=new Bundle();
            b.putString("data", code);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG_Five_Handler");
            handler.sendMessage(msg);
        }
        State=1;
    }

    @Override
    public void msgBlood() {
        Log.i("test", "msgBlood");
        if(session.get("BG_Five_Handler")!=null){
            Message msg=new Message();
            msg.what=GetBlood;
            Handler handler=(Handler) session.get("BG_Five_Handler");
            handler.sendMessage(msg);
        }
        State=3;
    }

    @Override
    public void msgInden(boolean inCorrectCode) {
        Log.i("test", "msgInden : "+inCorrectCode);
        if(session.get("BG_Five_Handler")!=null){
            Message msg=new Message();
            msg.what=HandShake;
            Bundle b=new Bundle();
            b.putBoolean("data", inCorrectCode);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG_Five_Handler");
            handler.sendMessage(msg);
        }
        // A second Message is built for the service handler because one Message instance can be
        // queued only once.
        if(session.get("BG5ServiceHandler")!=null){
            Message msg=new Message();
            msg.what=HandShake;
            Bundle b=new Bundle();
            b.putBoolean("data", inCorrectCode);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG5ServiceHandler");
            handler.sendMessage(msg);
        }
        State=1;
    }

    @Override
    public void msgPowerOff() {
        Log.i("test", "msgPowerOff");
        if(session.get("BG_Five_Handler")!=null){
            Message msg=new Message();
            msg.what=PowerOff;
            Handler handler=(Handler) session.get("BG_Five_Handler");
            handler.sendMessage(msg);
        }
        if(session.get("BG5ServiceHandler")!=null){
            Message msg=new Message();
            msg.what=PowerOff;
            Handler handler=(Handler) session.get("BG5ServiceHandler");
            handler.sendMessage(msg);
        }
        State=4;
    }

    @Override
    public void msgResult(int result) {
        Log.i("test", "msgResult : "+result);
        if(session.get("BG_Five_Handler")!=null){
            Message msg=new Message();
            msg.what=Result;
            Bundle b=new Bundle();
            b.putInt("data", result);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG_Five_Handler");
            handler.sendMessage(msg);
        }
        State=5;
    }

    @Override
    public void msgStripIn() {
        Log.i("test", "msgStripIn");
        if(session.get("BG_Five_Handler")!=null){
            Message msg=new Message();
            msg.what=StripIn;
            Handler handler=(Handler) session.get("BG_Five_Handler");
            handler.sendMessage(msg);
        }
        State=2;
    }

    @Override
    public void msgStripOut() {
        Log.i("test", "msgStripOut");
        if(session.get("BG_Five_Handler")!=null){
            Message msg=new Message();
            msg.what=StripOut;
            Handler handler=(Handler) session.get("BG_Five_Handler");
            handler.sendMessage(msg);
        }
        State=1;
    }

    @Override
    public void msgBottleId(int bottleId) {
        // The bottle id goes to both handlers, each in its own Message and Bundle.
        Log.i("test", "msgBottleId : "+bottleId);
        if(session.get("BG_Five_Handler")!=null){
            Message msg=new Message();
            msg.what=BottleId;
            Bundle b=new Bundle();
            b.putInt("data", bottleId);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG_Five_Handler");
            handler.sendMessage(msg);
        }
        if(session.get("BG5ServiceHandler")!=null){
            Message msg=new Message();
            msg.what=BottleId;
            Bundle b=new Bundle();
            b.putInt("data", bottleId);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG5ServiceHandler");
            handler.sendMessage(msg);
        }
        State=1;
    }

    @Override
    public void msgOffLineData(String oldTime) {
        Log.i("test", "msgOffLineData : "+oldTime);
        if(session.get("BG5ServiceHandler")!=null){
            Message msg=new Message();
            msg.what=OffLineData;
            Bundle b=new Bundle();
            b.putString("data", oldTime);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG5ServiceHandler");
            handler.sendMessage(msg);
        }
    }

    /**
     * Only logs: no handler is notified and State keeps its value.
     */
    @Override
    public void msgStart() {
        Log.i("test", "msgStart");
    }

    /**
     * Errors reach only the UI handler, not the service handler.
     */
    @Override
    public void msgError(int errorCode) {
        Log.i("test", "msgError : "+errorCode);
        if(session.get("BG_Five_Handler")!=null){
            Message msg=new Message();
            msg.what=Error;
            Bundle b=new Bundle();
            b.putInt("data", errorCode);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG_Five_Handler");
            handler.sendMessage(msg);
        }
    }

    /**
     * Uses the same table as BGFirst.showError. For example, 9 asks for a strip to be reinserted,
     * 10 reports a communication error and unlisted codes show the generic prefix plus the number.
     * It logs and shows a toast, so it needs a Looper thread.
     */
    public static void showError(Context context,int code){
        String msg="";
        switch (code) {
            case 101:
                msg="血糖仪进入待机模式，请重新插入";
                break;
            case 7:
                msg="请确认二维码信息正确";
                break;
            case 8:
                msg="通信错误，请重新开始测量或扫描二维码";
                break;
            case 9:
                msg="请插入试条重新测量";
                break;
            case 0:
                msg="连接失败，设备电池电量低";
                break;
            case 1:
                msg="血糖测量结果超出范围，请拔插试纸重新进行测试";
                break;
            case 2:
                msg="未知干扰导致故障，请重新测量";
                break;
            case 3:
                msg="试条已被使用，请更换试条重新测量";
                break;
            case 4:
                msg="数据传输错误，请更换试条重新测量";
                break;
            case 5:
                msg="环境温度不适宜测量，请将设备放置室内30分钟，重新测量";
                break;
            case 6:
                msg="环境温度不适宜测量，请将设备放置室内30分钟，重新测量";
                break;
            case 10:
                msg="通信错误，请重新连接血糖仪";
                break;
            default:
                msg="发生错误："+code;
                break;
        }
        Log.i("test", msg);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
