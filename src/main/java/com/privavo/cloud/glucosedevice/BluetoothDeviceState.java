package com.privavo.cloud.glucosedevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.privavo.cloud.util.LogUtil;

import java.util.UUID;

/**
 * 血糖仪蓝牙连接管理类
 */
public class BluetoothDeviceState {

    // 血糖仪的UUID
    static final UUID sppUuid = java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 非安全连接使用的UUID
    static final UUID insecureUuid = java.util.UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");

    // 定义蓝牙连接device
    static BluetoothSocket socket;

    // 重连标识
    public static int disableReconnect = 0;

    /**
     * Guards the static socket shared by every instance; ConnectThread creates, connects and
     * closes it only while holding this lock.
     */
    static final  Object socketLock = new Object();

    final Handler handler;

    /**
     * Counts failed connects. ConnectThread picks the socket type from attempts % 3 and sends
     * messages 8 and 9 on every 10th failure.
     */
    int connectAttempts = 0;

    ConnectThread connectThread;

    ConnectedThread connectedThread;

    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * Read and written only inside synchronized methods of this instance.
     */
    private  int mState = STATE_NONE;

    // 1: 正在关闭
    public static int state = 0;

    public static final int STATE_NONE = 0;

    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2; // 已经找到蓝牙设备，准备连接

    public static final int STATE_CONNECTED = 3;

    public BluetoothDeviceState(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * Posts what=1 with the new state in arg1. ServiceMessageHandler has no case for 1, so it
     * ignores it.
     */
    private synchronized void setState(int state) {
        LogUtil.debug("BluetoothChatService", "setState() " + this.mState + " -> " + state);
        this.mState = state;
        //UI渲染 (1: 状态变化)
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return this.mState;
    }

    /**
     * Drops both worker threads and marks LISTEN. No listening socket is opened here.
     */
    public synchronized void start() {
        LogUtil.debug("BluetoothChatService", "start");

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        setState(STATE_LISTEN);
    }

    /**
     * Any running session is closed before the new attempt starts.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        LogUtil.debug("BluetoothChatService", "connect to: " + device);

        // Cancel any thread attempting to make a connection
        if (mState == STATE_CONNECTING) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // Start the thread to connect with the given device
        connectThread = new ConnectThread(this, device, secure);
        connectThread.start();
        // connect holds this monitor, so the new thread's call to connected() blocks until this
        // returns. CONNECTING is therefore always set before CONNECTED.
        setState(STATE_CONNECTING);
    }

    /**
     * Starts the reader before posting what=4 (with "device_name", which may be null) and setting
     * CONNECTED.
     */
    public synchronized void connected(BluetoothSocket socket,
                                       BluetoothDevice device,
                                       final String socketType) {
        LogUtil.debug("BluetoothChatService",
                "connected, Socket Type:"
                        + socketType);

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        //Start the thread to manage the connection and perform transmissions
        connectedThread = new ConnectedThread(this, socket,
                socketType);
        connectedThread.start();


        // Send the name of the connected device back to the UI Activity (4: 已连接)
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);

        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        LogUtil.debug("BluetoothChatService", "stop");
        state = 1;
        final ConnectThread oldConnectThread = connectThread;
        final ConnectedThread oldConnectedThread = connectedThread;
        connectThread = null;
        connectedThread = null;
        setState(STATE_NONE);
        // Cancelling runs on a new thread so the caller does not block on socket close. State
        // reaches NONE before this method returns.
        new Thread(){
            @Override
            public void run() {
                if (oldConnectThread != null) {
                    oldConnectThread.cancel();
                }

                if (oldConnectedThread != null) {
                    oldConnectedThread.cancel();
                }

                state = 0;
            }
        }.start();
    }

    /**
     * Data is dropped unless CONNECTED. The thread is copied under the lock and written outside
     * it, so a slow write does not hold the monitor.
     */
    public void write(byte[] out) {
        // Create temporary object
        ConnectedThread r;
        // Synchronize a copy of the ConnectedThread
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = connectedThread;
        }
        // Perform the write unsynchronized
        r.write(out);
    }

    /**
     * Indicate that the connection attempt failed and notify the UI Activity.
     */
    final void connectionFailed() {
        // Send a failure message back to the Activity (5: 连接失败)
        Message msg = handler.obtainMessage(5);
        // what=5 with a "toast" string, then reset to LISTEN.
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Unable to connect device");
        msg.setData(bundle);
        handler.sendMessage(msg);

        // Start the service over to restart listening mode
        BluetoothDeviceState.this.start();
    }

    /**
     * Indicate that the connection was lost and notify the UI Activity.
     */
    final void connectionLost() {
        // Send a failure message back to the Activity (7: 连接丢失)
        Message msg = handler.obtainMessage(7);
        // what=7 with a "toast" string, then reset to LISTEN.
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Device connection was lost");
        msg.setData(bundle);
        handler.sendMessage(msg);

        // Start the service over to restart listening mode
        BluetoothDeviceState.this.start();
    }
}
