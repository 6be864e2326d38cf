package com.privavo.cloud.glucosedevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.ToastUtils;

import java.util.Set;

import org.joda.time.DateTime;

public class GlucoseDeviceManager2 implements  GlucoseDeviceController {
    private static GlucoseDeviceManager2 instance;

    // 定义蓝牙连接device
    BluetoothDevice targetDevice;
    GlucoseListener listener;
    Context context;

    private BluetoothDeviceState chatService = null;

    boolean deviceReady = false;

    private GlucoseDeviceManager2() {
    }

    /**
     * Lazy and unsynchronized, so the first call must come from a single thread. That thread needs
     * a Looper, because the Handler field binds to it.
     */
    public static GlucoseDeviceManager2 getInstance() {
        if (instance == null) {
            instance = new GlucoseDeviceManager2();
        }
        return instance;
    }

    @Override
    public void reconnect() {
        // Requires start() to have created chatService. Always reconnects in secure mode.
        if(targetDevice != null) {
            chatService.connect(targetDevice, true);
        }
    }

    @Override
    public void syncTime(DateTime dateTime) {
        //1.血糖仪时间同步
        String command = TimeCommandBuilder.buildTimeCommand(dateTime);
        sendHex(command);
    }

    public void setListener(GlucoseListener listener) {
        this.listener = listener;
    }


    /**
     * 解析血糖仪返回的数据
     *
     * @param bytes
     * @return 原始返回值
     */
    String parseResponse(byte[] bytes) {
        // Each byte becomes "XX ", e.g. {0x53,0x4E,0x09} gives "53 4E 09 ". Only frames starting
        // 53 4E are parsed, and hexBits[5] is the command byte.
        StringBuilder hexSb = new StringBuilder(bytes.length);
        for (byte b : bytes) {
            hexSb.append(String.format("%02X ", b));
        }
        String hex = hexSb.toString();
        if (hex.startsWith("53 4E")) {
            String[] hexBits = hex.split(" ");
            if (hexBits != null && hexBits.length > 0) {
                if (hexBits.length > 6) {
                    switch (hexBits[5]) {
                        case "01":
                            //进入蓝牙降低功耗耗电状态
                            return "";
                        case "02":
                            //返回错误信息
                            if (hexBits.length < 8) {
                                return "";
                            }
                            String error2 = "错误1:" + hexToLong(hexBits[6]) + "错误2:" + hexToLong(hexBits[7]);
                            listener.onError(getErrorMessage(hexToLong(hexBits[6]), hexToLong(hexBits[7])));
                            return error2;
                        case "03":
                            // 进入数据传输模式
                            listener.onWaitingForBlood();
                            deviceReady = true;
                            return "";
                        case "04":

                            // Needs at least 13 bytes. Bytes 11 and 12 form a big-endian value in
                            // tenths, e.g. 00 5A gives 90, reported as 9.0.
                            if (hexBits.length < 13) {
                                return "";
                            }
                            int result = Integer.valueOf(hexBits[11] + hexBits[12], 16).intValue();
                            listener.finishWithResult(result / 10f);
                            return "";
                        case "05":
                            //初始化血糖仪
                            return "";
                        case "06":
                            //删除所有数据
                            return "";
                        case "07":
                            //获取电池电量值
                            String battery = "";
                            if (hexBits.length < 11) {
                                return battery;
                            }
                            // Joins bytes 6 through 10 without spaces, e.g. "0102030405", so the
                            // frame needs at least 11 bytes.
                            for (int i = 0; i < 5; i++) {
                                battery += hexBits[i + 6];
                            }
                            listener.onMessage(battery);
                            return battery;
                        case "08":
                            //压码测试的反馈，收到0x01表示压码测试成功，否则为失败
                            if (hexBits.length > 7 && hexToLong(hexBits[7]) == 1) {
                                return "成功";
                            }
                            return "失败";
                        case "09":
                            //权限获取反馈数据。返回值为0x00的时候表示有获取到权限，否则表示没获取到权限
                            listener.onCalibrationResult(hexToLong(hexBits[6]) == 0l);
                            return "";
                        case "0A":
                            //计算过程中的电量不足
                            listener.onBeginMeasure();
                            return "";
                        case "0B":
                            //开盖自动关机的反馈数据
                            listener.onMeasureStarted();
                            return "";
                        default:
                            break;
                    }
                }
            }
        }
        return "";
    }

    @Override
    public void start(Context dex) {
        this.context = dex;
        // Created once and reused by later start calls.
        if(chatService == null) {
            chatService = new BluetoothDeviceState(context, handler);
        }

        // 血糖仪未连接才搜索
        if (chatService.getState() != BluetoothDeviceState.STATE_CONNECTED) {
            // 查找本地缓存中已配对的血糖仪
            BluetoothDevice bluetoothDevice = findBondedDevice();
            if(bluetoothDevice == null) {
                // 1.注册监听器，找到设备后连接蓝牙
                final IntentFilter actionFoundFilter = new IntentFilter();
                actionFoundFilter.addAction(BluetoothDevice.ACTION_FOUND);
                actionFoundFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                actionFoundFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
                actionFoundFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                // Registered on the context passed to start, each time no bonded device is found.
                unregisterDiscoveryReceiver();
                this.context.registerReceiver(receiver, actionFoundFilter);
                receiverContext = this.context;

                //2.搜索设备
                ToastUtils.showShortToast("正在查找设备...");
                bluetoothAdapter.startDiscovery();
            } else {
                //3. 连接
                targetDevice = bluetoothDevice;
                connectDevice(bluetoothDevice, true);
            }
        }
    }

    private BluetoothDevice findBondedDevice() {
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        // The name match here ignores case, while DeviceFoundReceiver matches case-sensitively.
        LogUtil.debug("BluetoothChatService", "已配对数量:" + bondedDevices.size());
        for (BluetoothDevice bt : bondedDevices) {
            String btname = bt.getName();
            LogUtil.debug("BluetoothChatService", "已配对的设备Name:" + btname);
            if ("Sinocare".equalsIgnoreCase(btname)) {
                return bt;
            }
        }
        return null;
    }

    void connectDevice(BluetoothDevice device, boolean secure) {
        chatService.connect(device, secure);
    }

    private BroadcastReceiver receiver = new DeviceFoundReceiver(this);

    private Context receiverContext;

    private void unregisterDiscoveryReceiver() {
        if (receiverContext != null) {
            try {
                receiverContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already unregistered
            }
            receiverContext = null;
        }
    }

    @Override
    public void stop(Context dex) {
        //1.关闭重连，如果没连接，不重连
        BluetoothDeviceState.disableReconnect = 1;
        unregisterDiscoveryReceiver();
        //2.断开蓝牙
        chatService.stop();
        targetDevice = null;
    }

    //发送指令
    private void sendHex(String hex) {
        // A 0D is inserted before each 0A, e.g. 53 0A 01 becomes 53 0D 0A 01. A time field equal
        // to 10 therefore lengthens the frame by one byte.
        byte[] co = hexToBytes(hex.toString());
        int nr = 0;
        for (int i = 0; i < co.length; i++) {
            if (co[i] == 0x0A) {
                nr++;
            }
        }
        // 每个0x0A前补一个0x0D
        byte[] b = new byte[co.length + nr];
        int q = 0;
        for (int i = 0; i < co.length; i++) {
            if (co[i] == 0x0A) {
                b[q] = 0x0D;
                q++;
                b[q] = 0x0A;
            } else {
                b[q] = co[i];
            }
            q++;
        }
        // Get the message bytes and tell the BluetoothService to write
        chatService.write(b);
    }

    // 将16进制字符串转为字节数组
    private byte[] hexToBytes(String hexString) {
        // An odd-length input silently drops its last character. Non-hex characters throw
        // NumberFormatException.
        int j = hexString.length() / 2;
        char[] chars = hexString.toCharArray();
        String[] pairs = new String[j];
        byte[] bytes = new byte[j];
        for (int i = 0, k = 0; i < j; i++, k += 2) {
            pairs[i] = ("" + chars[k] + chars[(k + 1)]);
            bytes[i] = ((byte) Integer.parseInt(pairs[i], 16));
        }
        return bytes;
    }

    private long hexToLong(String s) {
        return Integer.parseInt(s, 16);
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that constructed the
     * manager.
     */
    Handler handler = new ServiceMessageHandler(this);

    //获取错误信息
    private String getErrorMessage(long error1, long error2) {
        StringBuffer sb = new StringBuffer();
        if (error1 == 0) {
            switch (error2 + "") {
                case "3":
                    sb.append("错误操作，具体请参见说明书");
                    break;
                case "1":
                    sb.append("电力不足");
                    break;
                case "2":
                    sb.append("超过仪器测试温度范围");
                    break;
            }
        } else if (error1 == 1) {
            switch (error2 + "") {
                case "1":
                    sb.append("测量结果高于33.3mmol/L");
                    break;
                case "2":
                    sb.append("测量结果低于1.1mmol/L");
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Null on hardware without Bluetooth.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();


}
