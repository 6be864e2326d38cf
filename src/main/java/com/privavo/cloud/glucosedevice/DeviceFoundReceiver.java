package com.privavo.cloud.glucosedevice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * finding device
 */
class DeviceFoundReceiver extends BroadcastReceiver {

    final GlucoseDeviceManager2 manager;

    DeviceFoundReceiver(GlucoseDeviceManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //搜索发现设备
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            //获取设备
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String btname = device.getName();
            // 判断是否为血糖仪
            if ("Sinocare".equals(btname)) {
                // 连接前，关闭蓝牙搜索
                manager.bluetoothAdapter.cancelDiscovery();
                // Only the first matching device is taken, and later results are ignored while
                // targetDevice is set.
                if (manager.targetDevice == null) {
                    String bluetoothMac = device.getAddress();
                    if (bluetoothMac != null && !"".equals(bluetoothMac)) {
                        StringBuilder builder = new StringBuilder(bluetoothMac);
                        // Requires at least 8 characters, e.g. "AA:BB:CC:DD:EE:FF" becomes
                        // "AA:BB:0E:DD:EE:FF". The connection goes to this rewritten address, not
                        // to the found device.
                        builder.setCharAt(6, '0');
                        builder.setCharAt(7, 'E');
                        bluetoothMac = builder.toString();
                        Toast.makeText(manager.context,"配对密码为：1234", Toast.LENGTH_LONG).show();
                    }
                    manager.targetDevice = manager.bluetoothAdapter.getRemoteDevice(bluetoothMac);;
                    if(manager.targetDevice != null) {
                        manager.connectDevice(manager.targetDevice, true);
                    }
                }
            }
        }
    }
}
