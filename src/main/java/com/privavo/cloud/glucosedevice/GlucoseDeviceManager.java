/*
 * Drives a Bluetooth glucose meter: start binds BluetoothLeService and registers gattReceiver, the
 * service connection initializes the service and starts a scan, and gattReceiver turns GATT
 * broadcasts into GlucoseListener callbacks. Data broadcasts carry space-separated hex tokens.
 * Frames starting 53 4E hold a command code in token 5. Code 05 frames, plus any non-header
 * fragments that follow them, are buffered until their token count matches the length announced in
 * token 2, then parsed into text records. Both callbacks use listener without a null check, so
 * setListener must be called before start, and stop must only follow start.
 */
package com.privavo.cloud.glucosedevice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import com.privavo.cloud.util.LogUtil;

import org.joda.time.DateTime;

public class GlucoseDeviceManager implements GlucoseDeviceController {
    private GlucoseDeviceManager() {
    }

    /**
     * Stays 0 until stop runs, is 1 while stop tears down, and becomes 2 once unbind and
     * unregister both return.
     */
    public static int connectState = 0;

    private static GlucoseDeviceManager instance;

    /**
     * Creates the single instance on the first call and returns it afterwards; the private
     * constructor leaves this as the only way to get one.
     */
    public static GlucoseDeviceManager getInstance() {
        if (instance == null) {
            instance = new GlucoseDeviceManager();
        }
        return instance;
    }

    /**
     * Target of every callback fired from serviceConnection and gattReceiver.
     */
    GlucoseListener listener;

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. bluetoothService stays null until
     * onServiceConnected runs, and reconnect, syncTime and stop all use it.
     */
    @Override
    public void start(Context context) {
        Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
        context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Registered after binding so that broadcasts from the service reach gattReceiver; the
        // filter's action strings must match those compared in onReceive.
        context.registerReceiver(gattReceiver, createIntentFilter());
    }

    @Override
    public void stop(Context context) {
        // If start was never called, unbindService and unregisterReceiver throw
        // IllegalArgumentException, and connectState is left at 1.
        connectState = 1;
        if (bluetoothService != null) {
            // Guarded because bluetoothService stays null until onServiceConnected runs, and
            // onServiceDisconnected sets it back to null.
            bluetoothService.disconnect();
        }
        context.unbindService(serviceConnection);
        context.unregisterReceiver(gattReceiver);
        connectState = 2;
    }

    @Override
    public void reconnect() {
        if (bluetoothService != null) {
            bluetoothService.reconnect();
        }
    }

    @Override
    public void syncTime(DateTime dateTime) {
        // Sends nothing while the service is not connected; the command bytes come from
        // TimeCommandBuilder.
        if (bluetoothService != null) {
            bluetoothService.writeHexCommand(TimeCommandBuilder.buildTimeCommand(dateTime));
        }
    }

    @Override
    public void setListener(GlucoseListener listener) {
        this.listener = listener;
    }

    /**
     * Assigned in onServiceConnected; null before the first connection and after the connection is
     * lost.
     */
    BluetoothLeService bluetoothService;
    /**
     * True after service discovery succeeds; set false on disconnect, on code 0B, and on code 0C
     * with status 1.
     */
    boolean connected = false;
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The cast requires the bound service to return a LocalBinder. Scanning starts only if
            // initialize succeeds; otherwise the listener is asked to retry and no scan runs.
            bluetoothService = ((LocalBinder) service).getService();
            if (!bluetoothService.initialize()) {
                LogUtil.error(BluetoothLeService.TAG, "Unable to initialize Bluetooth");
                listener.retryScan();
                return;
            }
            bluetoothService.startScan();
            listener.onIdle();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Runs when the connection to the service is lost, not on unbindService; reconnect,
            // syncTime and stop then skip the service.
            bluetoothService = null;
        }
    };

    /**
     * Each string must equal the one compared in gattReceiver, including the not-find-device
     * action that has an underscore before ACTION.
     */
    private static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.ACTION_GATT_SERVICES_DISCOVERED_FAIL");
        intentFilter.addAction("com.example.bluetooth.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth_ACTION_GATT_NOT_FIND_DEVICE");
        intentFilter.addAction("ACTION_CONNECT_FAILURE");
        return intentFilter;
    }

    /**
     * 处理蓝牙中断的数据包
     */
    List<String[]> dataPackets = new ArrayList<>();
    /**
     * Formatted records of the current batch; cleared when a frame whose token 7 is 1 arrives, and
     * handed to the listener when the batch completes.
     */
    List<String> results = new ArrayList<>();
    /**
     * Length announced by token 2 of the latest header; the joined frames must hold exactly
     * totalFrames + 3 tokens.
     */
    int totalFrames = 0;
    /**
     * Tokens received so far for the current record, summed over the header and its fragments.
     */
    int receivedLength = 0;
    /**
     * Batch size from token 6, read only from a frame whose token 7 is 1.
     */
    int totalPackets = 0;
    /**
     * Token 7 of the latest header; the batch ends when it equals totalPackets.
     */
    int packetNumber = 0;

    /**
     * 处理数据部分
     */
    final void assemblePackets() {
        // 检查数据整合过程中的包个数，包个数是否合法。包个数有多少，是由头包决定。
        if (receivedLength == totalFrames + 3) {
            // Example: token 2 of 0A gives totalFrames 10, so a 9-token header plus a 4-token
            // fragment make 13 tokens and are joined here. With 12 or 14 tokens nothing is joined.
            // Fragments are copied in arrival order.
            String[] recordData = new String[receivedLength];
            int position = 0;// 这是一个打包所用的指针

            for (String[] frag : dataPackets) {
                System.arraycopy(frag, 0, recordData, position, frag.length);
                position += frag.length;
            }

            // A record is appended even before the batch ends, so results grows by one entry per
            // joined record.
            results.add(parseRecord(recordData));

            // The listener receives the results list itself, which the next frame numbered 1
            // clears.
            if (packetNumber == totalPackets) {
                listener.onDataList(results);
            }
        }
    }

    /**
     * Uses Integer.parseInt, so a token that is not hex, or is above 7FFFFFFF, throws
     * NumberFormatException before the value is widened to long.
     */
    private long parseHex(String hex) {
        return Integer.parseInt(hex, 16);
    }


    /**
     * Records start at token 9 and take 8 tokens each, with token 8 giving their count; a count of
     * 0F returns an empty string. Offsets 0 to 4 of a record hold year, month, day, hour and
     * minute in hex, and offsets 5 and 6 form a 16-bit value in tenths. Example: token 8 of 02
     * gives location 16, so the loop stops at i 16 after two records; value tokens 00 5A give 90,
     * written as 9.0mmol/l.
     */
    private String parseRecord(String[] packet) {
        String sportRecord = "";
        if ("0F".equals(packet[8])) {

        } else {
            int location = Integer.valueOf(packet[8], 16) * 8;
            // 每条记录占 8 个字节：年、月、日、时、分，随后为测量值
            for (int i = 1; i <= packet.length; i++) {
                if (i == location) {
                    break;
                }
                switch (i % 8) {
                    case 1:
                        sportRecord += Integer.parseInt(packet[i + 8], 16) + "年";
                        break;
                    case 2:
                        sportRecord += (Integer.parseInt(packet[i + 8], 16)) + "月";
                        break;
                    case 3:
                        sportRecord += (Integer.parseInt(packet[i + 8], 16)) + "日";
                        break;
                    case 4:
                        sportRecord += Integer.parseInt(packet[i + 8], 16) + "时";
                        break;
                    case 5:
                        sportRecord += Integer.parseInt(packet[i + 8], 16) + "分";
                        break;
                    case 7:
                        String decimalText = "" + Integer.parseInt(packet[i + 7] + packet[i + 8], 16);
                        sportRecord += (Double.parseDouble(decimalText) / 10) + "mmol/l\n";
                        break;
                    default:
                        break;
                }
            }
        }
        return sportRecord;
    }


    /**
     * True only when the frame has at least 8 tokens and token 7 parses to 1; the receiver treats
     * such a frame as the start of a new batch.
     */
    private boolean isFinalFrame(String[] packet) {
        if (packet.length >= 8) {
            return Integer.parseInt(packet[7], 16) == 1;
        } else {
            return false;
        }
    }

    /**
     * Case-insensitive, unlike the startsWith check in onReceive, which needs an upper-case 53 4E.
     */
    final boolean isHeaderFrame(String[] packet) {
        return packet[0].equalsIgnoreCase("53") && packet[1].equalsIgnoreCase("4E");
    }

    /**
     * status is compared as its decimal text, so 1 matches "1". statusCode 0 maps 1 to 3 to low
     * battery, out-of-temperature-range and wrong-operation messages. statusCode 1 maps 1 and 2 to
     * results above 33.3 or below 1.1 mmol/L. Any other pair returns an empty string. Example:
     * tokens 01 and 02 give the below-1.1 message.
     */
    final String describeStatus(long statusCode, long status) {
        String stateName = "";
        if (statusCode == 0L) {
            switch (status + "") {
                case "1":
                    stateName = "电力不足";
                    break;
                case "2":
                    stateName = "超过仪器测试温度范围";
                    break;
                case "3":
                    stateName = "错误操作，具体请参见说明书";
                    break;
                default:
                    break;
            }
        } else if (statusCode == 1L) {
            String hex = status + "";
            switch (hex) {
                case "1":
                    stateName = "测量结果高于33.3mmol/L";
                    break;
                case "2":
                    stateName = "测量结果低于1.1mmol/L";
                    break;
                default:
                    break;
            }
        }
        return stateName;
    }

    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.example.bluetooth.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                listener.onMeasurementReady();
                connected = true;
            } else if ("com.example.bluetooth.ACTION_GATT_SERVICES_DISCOVERED_FAIL".equals(action)) {
                listener.retryScan();
            } else if ("com.example.bluetooth.ACTION_GATT_DISCONNECTED".equals(action)) {
                listener.onReadyToMeasure();
                connected = false;
            } else if ("com.example.bluetooth_ACTION_GATT_NOT_FIND_DEVICE".equals(action)) {
                listener.onDeviceNotFound();
            } else if ("ACTION_CONNECT_FAILURE".equals(action)) {
                listener.showTurnOnPrompt();
            } else if ("com.example.bluetooth.ACTION_DATA_AVAILABLE".equals(action)) {
                final String data = intent.getStringExtra("com.example.bluetooth.EXTRA_DATA");

                // Tokens are split on single spaces, and each is expected to be a two-digit hex
                // byte.
                String[] header = data.split(" ");

                // Frames that do not start with an upper-case 53 4E are treated as continuation
                // fragments and go to the final else branch.
                if (data.startsWith("53 4E")) {
                    // 头包
                    if (header != null && header.length > 0) {
                        // Only a length above 6 is checked here. Cases that read later tokens
                        // check the frame length themselves.
                        if (header.length > 6) {
                            String code = header[5];
                            // Codes are matched as exact strings, so they must arrive in upper
                            // case, such as 0A; unlisted codes are ignored.
                            switch (code) {
                                case "01":
                                    long second = header.length > 10 ? parseHex(header[10]) : 0;
                                    break;
                                case "02"://错误状态
                                    // Needs tokens 6 and 7, which are passed to describeStatus as
                                    // statusCode and status.
                                    if (header.length < 8) {
                                        break;
                                    }
                                    String meg = "错误1:" + parseHex(header[6]) + "错误2:" + parseHex(header[7]);
                                    listener.onError(describeStatus(parseHex(header[6]), parseHex(header[7])));
                                    break;
                                case "03"://测量结束
                                    long total = parseHex(header[6]); // 总turns
                                    long complete = header.length > 7 ? parseHex(header[7]) : 0; // 完成turns

                                    listener.onWaitingForBlood();
                                    break;
                                case "04":// 有效值
                                    // Tokens 11 and 12 form a 16-bit value in tenths: 00 7B gives
                                    // 123, reported as 12.3.
                                    if (header.length < 13) {
                                        break;
                                    }
                                    String hexValue = (header[11] + header[12]);
                                    float value = Integer.valueOf(hexValue, 16) / 10f;
                                    listener.finishWithResult(value);
                                    break;
                                case "05":
                                    if (header.length < 8) {
                                        break;
                                    }
                                    // Here this is the receiver object, so both synchronized
                                    // blocks in onReceive lock the same monitor around the shared
                                    // buffers.
                                    synchronized (this) {
                                        // A frame whose token 7 is 1 starts a new batch: earlier
                                        // results and fragments are dropped, and totalPackets is
                                        // read from token 6.
                                        if (isFinalFrame(header)) {
                                            // 清空
                                            results.clear();
                                            dataPackets.clear();
                                            totalFrames = Integer.parseInt(header[2], 16);// 基本数据包转换为十进制
                                            receivedLength = header.length;
                                            totalPackets = Integer.parseInt(header[6], 16);
                                            packetNumber = Integer.parseInt(header[7], 16);
                                            dataPackets.add(header);

                                        } else if (isHeaderFrame(header)) {
                                            // 清空前一个包的数据
                                            dataPackets.clear();
                                            // results is kept, so records already parsed in this
                                            // batch survive while the new record's fragments are
                                            // collected.
                                            totalFrames = Integer.parseInt(header[2], 16);// 基本数据包转换为十进制
                                            receivedLength = header.length;
                                            packetNumber = Integer.parseInt(header[7], 16);
                                            dataPackets.add(header);
                                        } else {
                                            dataPackets.add(header);
                                            receivedLength += header.length;
                                        }
                                        // Runs after every frame, so a record that fits in one
                                        // frame is parsed at once.
                                        assemblePackets();
                                    }
                                    break;
                                case "07":
                                    if (header.length < 11) {
                                        break;
                                    }
                                    String deviceName = "";
                                    // Tokens 6 to 10 are joined without separators; the length
                                    // check above guarantees that token 10 exists.
                                    for (int i = 0; i < 5; i++) {
                                        deviceName += header[6 + i];
                                    }
                                    listener.onMessage(deviceName);
                                    break;
                                case "08":
                                    if (header.length > 7 && parseHex(header[7]) == 1) {
                                    }
                                    break;
                                case "09":
                                    // Passes true when token 6 is 0; the outer length check of
                                    // more than 6 already guarantees that token 6 exists.
                                    listener.onCalibrationResult(parseHex(header[6]) == 0x00);
                                    break;
                                case "0A"://测量开始 血糖测量
                                    listener.onBeginMeasure();

                                    break;
                                case "0B"://测量完毕
                                    listener.onMeasureStarted();
                                    connected = false;
                                    break;
                                case "0C"://设置血糖测量完毕
                                    // Only status 1 clears connected; any other value leaves it
                                    // unchanged.
                                    if (parseHex(header[6]) == 1) {//成功
                                        connected = false;
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    // A fragment with no header is appended to the current record and may complete
                    // the length announced by the last header.
                    synchronized (this) {
                        dataPackets.add(header);
                        receivedLength += header.length;
                        assemblePackets();
                    }
                }
            }
        }
    };
}
