package com.privavo.cloud.glucosedevice;

import android.bluetooth.BluetoothSocket;

import com.privavo.cloud.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This thread runs during a connection with a remote device.
 * It handles all incoming and outgoing transmissions.
 */
class ConnectedThread extends Thread {
    final BluetoothDeviceState service;

    private final InputStream inputStream;
    private final OutputStream outputStream;
    private final BluetoothSocket socket;


    public ConnectedThread(BluetoothDeviceState service, BluetoothSocket socket,
                           String socketType) {
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        this.service = service;
        LogUtil.debug("BluetoothChatService", "create ConnectedThread: " + socketType);
        this.socket = socket;
        // Get the BluetoothSocket input and output streams
        try {
            // If either stream cannot be obtained it stays null. run() then fails on its first
            // read and reports connectionLost.
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (Exception e) {
            LogUtil.debug("BluetoothChatService", "temp sockets not created");
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }


    @Override
    public void run() {
        LogUtil.info("BluetoothChatService", "BEGIN mConnectedThread");
        // Each read returns up to 512 bytes. A device frame may be split across reads or merged
        // with the next one.
        byte[] buffer = new byte[512];
        int bytes;
        // Keep listening to the InputStream while connected
        while (true) {
            try {
                // Read from the InputStream
                bytes = inputStream.read(buffer);
                if (bytes < 0) {
                    throw new IOException("end of stream");
                }
                // arg1 of the posted message holds how many leading bytes of obj are valid.
                if (bytes > 0) {
                    byte[] revStr = new byte[bytes];
                    for (int i = 0; i < revStr.length; i++) {
                        revStr[i] = buffer[i];
                    }
                    // Send the obtained bytes to the UI Activity (2: 收到数据)
                    service.handler.obtainMessage(2, bytes, -1,
                            revStr).sendToTarget();
                }
            } catch (Exception e) {
                LogUtil.debug("BluetoothChatService", "disconnected");
                service.connectionLost();
                // Start the service over to restart listening mode
                service.start();
                break;
            }
        }
    }

    /**
     * Write to the connected OutStream.
     *
     * @param buffer The bytes to write
     */
    public void write(byte[] buffer) {
        try {
            // what=6 goes out before the write and what=3 one second after. Write errors are only
            // logged and do not end the connection.
            service.handler.sendEmptyMessage(6);
            outputStream.write(buffer);
            // Notify the UI Activity that the write succeeded (3: 写入成功)
            service.handler.sendEmptyMessageDelayed(3, 1000);
        } catch (Exception e) {
            LogUtil.debug("BluetoothChatService", "Exception during write");
        }
    }

    /**
     * Closing the socket makes the blocked read in run() throw, which ends its loop through
     * connectionLost.
     */
    public void cancel() {
        try {
            socket.close();
        } catch (Exception e) {
            LogUtil.debug("BluetoothChatService", "close() of connect socket failed");
        }
    }
}
