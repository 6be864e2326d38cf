package com.privavo.cloud.glucosedevice;

import android.bluetooth.BluetoothDevice;

class BluetoothLeService$3$1 implements Runnable {
	final BluetoothLeService$3 outer;
	final BluetoothDevice device;

	BluetoothLeService$3$1(BluetoothLeService$3 outer,
			BluetoothDevice bluetoothdevice) {

		this.outer = outer;
		device = bluetoothdevice;
	}

	@Override
	public void run() {
		// Connects to the device matched by its advertised local name.
		outer.service.connect(device.getAddress());
	}
}
