package com.privavo.cloud.glucosedevice;

import android.bluetooth.BluetoothDevice;

class BluetoothLeService$3$2 implements Runnable {
	final BluetoothLeService$3 outer;
	final BluetoothDevice device;

	BluetoothLeService$3$2(BluetoothLeService$3 outer,
			BluetoothDevice bluetoothdevice) {

		this.outer = outer;
		device = bluetoothdevice;
	}

	@Override
	public void run() {
		// Connects to the device matched by its name and address octet.
		outer.service.connect(device.getAddress());
	}
}
