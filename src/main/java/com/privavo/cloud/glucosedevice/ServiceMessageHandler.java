package com.privavo.cloud.glucosedevice;

import android.os.Handler;
import android.os.Message;

import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.ToastUtils;

/**
 * service 通知
 */
class ServiceMessageHandler extends Handler {

    final GlucoseDeviceManager2 manager;

    ServiceMessageHandler(GlucoseDeviceManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // what 1 and 6 have no case and are ignored. setListener must run before messages 4, 5, 7
        // or 9 arrive.
        switch (msg.what) {
            case 3: // 写入成功
                LogUtil.debug("BluetoothChatService", "write success");
                break;
            case 7: // 连接丢失
                manager.listener.onReadyToMeasure();
                break;
            case 5: // 连接失败
                manager.listener.retryScan();
                break;
            case 4: // 已连接
                manager.listener.onMeasurementReady();
                break;
            case 9: // 多次连接失败
                manager.listener.showTurnOnPrompt();
                break;

            case 8: // 提示打开血糖仪
                // deviceReady is set by a 03 frame, so this prompt stops once the meter enters
                // data transfer mode.
                if(!manager.deviceReady) {
                    ToastUtils.showShortToast("请确认血糖仪已经打开");
                }
                break;

            case 2: // 收到数据
                byte[] resData = (byte[])msg.obj;
                manager.parseResponse(resData);
                break;

        }

    }
}
