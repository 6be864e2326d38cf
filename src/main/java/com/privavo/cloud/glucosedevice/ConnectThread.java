package com.privavo.cloud.glucosedevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.privavo.cloud.util.LogUtil;

import java.lang.reflect.Method;

/**
 * This thread runs while attempting to make an outgoing connection
 * with a device. It runs straight through; the connection either
 * succeeds or fails.
 */
class ConnectThread extends Thread {

    final BluetoothDeviceState service;

    private final BluetoothDevice device;
    boolean secure;

    private String socketType;


    public ConnectThread(BluetoothDeviceState service, BluetoothDevice device, boolean secure) {
        this.service = service;
        this.device = device;
        this.secure = secure;
        socketType = secure ? "Secure" : "Insecure";
    }

    @Override
    public void run() {
        LogUtil.info("BluetoothChatService",
                "BEGIN mConnectThread SocketType:" + socketType);
        setName("ConnectThread" + socketType);

        // Cancel discovery because it will slow down a connection
        service.bluetoothAdapter.cancelDiscovery();

        // Make a connection to the BluetoothSocket
        try {
            // Closes and nulls any earlier static socket before a new one is created.
            cancel();
            synchronized (BluetoothDeviceState.socketLock) {
                // Attempts 0, 3, 6 and so on open RFCOMM channel 1 directly through the reflective
                // createRfcommSocket, which is not in the public BluetoothDevice API. Other
                // attempts use the SPP or insecure UUID service record.
                if (service.connectAttempts % 3 == 0) {
                    Class<?> clazz = null;
                    clazz = device.getClass();
                    Class<?>[] paramTypes = new Class<?>[]{Integer.TYPE};
                    Method m = null;
                    m = clazz.getMethod("createRfcommSocket", paramTypes);
                    Object[] params = new Object[]{Integer.valueOf(1)};
                    BluetoothDeviceState.socket = (BluetoothSocket) m.invoke(device, params);

                } else if (secure) {
                    BluetoothDeviceState.socket = device.createRfcommSocketToServiceRecord(BluetoothDeviceState.sppUuid);
                } else {
                    BluetoothDeviceState.socket = device.createInsecureRfcommSocketToServiceRecord(BluetoothDeviceState.insecureUuid);
                }
                // connect() blocks while socketLock is held, so cancel() on another thread waits
                // until this returns or throws.
                BluetoothDeviceState.socket.connect();
            }
            LogUtil.info("BluetoothChatService", "connected bluetooth socket success:" + BluetoothDeviceState.socket.hashCode());
        } catch (Exception e2) {
            // Close the socket
            try {
                // On every 10th failure, unless reconnect is disabled, 8 then 9 are posted and the
                // failure report is delayed by 5 s.
                service.connectAttempts = service.connectAttempts + 1;
                //每连接失败10次，提示一次用户
                if (service.connectAttempts % 10 == 0 && BluetoothDeviceState.disableReconnect != 1) {
                    service.handler.sendEmptyMessage(8);
                    service.handler.sendEmptyMessage(9);
                    Thread.sleep(5000);
                }
                synchronized (BluetoothDeviceState.socketLock) {
                    // socket is null if creation itself threw. The resulting exception is caught
                    // below and only logged.
                    BluetoothDeviceState.socket.close();
                }
            } catch (Exception e2a) {
                LogUtil.debug("BluetoothChatService", "unable to close() "
                        + socketType + " socket during connection failure");
            }
            // Start the service over to restart listening mode
            service.connectionFailed();
            LogUtil.info("BluetoothChatService", "connected bluetooth socket fail");
            return;
        }

        // Reset the ConnectThread because we're done
        synchronized (service) {
            service.connectThread = null;
        }

        // Start the connected thread
        service.connected(BluetoothDeviceState.socket, device, socketType);
    }

    /**
     * Closes whatever socket is currently static, even one opened by another ConnectThread.
     */
    public void cancel() {
        try {
            if (BluetoothDeviceState.socket != null) {
                synchronized (BluetoothDeviceState.socketLock) {
                    BluetoothDeviceState.socket.close();
                    LogUtil.info("BluetoothChatService", "disConnected bluetooth socket:" + BluetoothDeviceState.socket.hashCode());
                    BluetoothDeviceState.socket = null;
                }
            }
        } catch (Exception e) {
            LogUtil.debug("BluetoothChatService", "close() of connect "
                    + socketType + " socket failed");
        }
    }
}
