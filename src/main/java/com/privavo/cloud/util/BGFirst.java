/*
 * Receives glucose meter events through the BrivazaBGObserver callbacks and forwards each one as a
 * Message to the Handler stored in Session under "BG_First_Handler". Each callback except msgError
 * also records a progress code in the static State. Values travel in a Bundle placed in msg.obj
 * under the key "data" rather than through setData, so receivers must cast msg.obj. When no
 * handler is registered the event is dropped, but State still changes. showError turns a device
 * error code into a short toast.
 */
package com.privavo.cloud.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.brivaza.bg1.comm.BPObserver.BrivazaBGObserver;

public class BGFirst implements BrivazaBGObserver{
    Session session=Session.getSession();

    /**
     * These are the Message.what codes the handler switches on. They are separate from the device
     * error codes handled in showError.
     */
    public final static int Result=200;
    public final static int HandShake=112;
    public final static int BG1In=10001;
    public final static int BG1Out=10002;
    public final static int DeviceId=101;
    public final static int StripIn=110;
    public final static int StripOut=114;
    public final static int PowerOff=256;
    public final static int Error=500;
    public final static int GetBlood=119;
    public final static int WriteCode=998;

    /**
     * Progress code shared by all instances: -1 before any event, 1 after device id, handshake,
     * strip out or write-code complete, 2 after strip in, 3 after msgGetBlood, 4 after power off
     * and 5 after a result.
     */
    public static int State=-1;

    @Override
    public void msgDeviceId(String deviceId) {
        if(session.get("BG_First_Handler")!=null){
            // Each send builds a fresh Message because a Message that is already queued cannot be
            // sent again.
            Message msg=new Message();
            msg.what=DeviceId;
            Bundle b=new Bundle();
            b.putString("data", deviceId);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG_First_Handler");
            handler.sendMessage(msg);
        }
        State=1;
    }

    @Override
    public void msgGetBlood() {
        if(session.get("BG_First_Handler")!=null){
            Message msg=new Message();
            msg.what=GetBlood;
            Handler handler=(Handler) session.get("BG_First_Handler");
            handler.sendMessage(msg);
        }
        State=3;
    }

    @Override
    public void msgHandShake(boolean inCorrectCode) {
        if(session.get("BG_First_Handler")!=null){
            Message msg=new Message();
            msg.what=HandShake;
            Bundle b=new Bundle();
            b.putBoolean("data", inCorrectCode);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG_First_Handler");
            handler.sendMessage(msg);
        }
        State=1;
    }

    @Override
    public void msgPowerOff() {
        if(session.get("BG_First_Handler")!=null){
            Message msg=new Message();
            msg.what=PowerOff;
            Handler handler=(Handler) session.get("BG_First_Handler");
            handler.sendMessage(msg);
        }
        State=4;
    }

    @Override
    public void msgResult(int result) {
        if(session.get("BG_First_Handler")!=null){
            Message msg=new Message();
            msg.what=Result;
            Bundle b=new Bundle();
            b.putInt("data", result);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG_First_Handler");
            handler.sendMessage(msg);
        }
        State=5;
    }

    @Override
    public void msgStripIn() {
        if(session.get("BG_First_Handler")!=null){
            Message msg=new Message();
            msg.what=StripIn;
            Handler handler=(Handler) session.get("BG_First_Handler");
            handler.sendMessage(msg);
        }
        State=2;
    }

    @Override
    public void msgStripOut() {
        if(session.get("BG_First_Handler")!=null){
            Message msg=new Message();
            msg.what = StripOut;
            Handler handler=(Handler) session.get("BG_First_Handler");
            handler.sendMessage(msg);
        }
        State=1;
    }

    @Override
    public void msgWriteCodeCpmplete() {
        if(session.get("BG_First_Handler")!=null){
            Message msg=new Message();
            msg.what=WriteCode;
            Handler handler=(Handler) session.get("BG_First_Handler");
            handler.sendMessage(msg);
        }
        State=1;
    }

    /**
     * Forwards the raw device error code and leaves State as it was.
     */
    @Override
    public void msgError(int errorCode) {
        if(session.get("BG_First_Handler")!=null){
            Message msg=new Message();
            msg.what=Error;
            Bundle b=new Bundle();
            b.putInt("data", errorCode);
            msg.obj=b;
            Handler handler=(Handler) session.get("BG_First_Handler");
            handler.sendMessage(msg);
        }
    }

    /**
     * Maps a device error code to a Chinese user message. For example, 3 says the strip was
     * already used, and 5 and 6 share the same temperature warning. Any other code, say 42, gives
     * the generic error prefix followed by 42. The text is logged under the tag "test" and shown
     * as a short Toast, so call this on a thread with a Looper, normally the main thread.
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
