package com.privavo.cloud.glucosedevice;

import com.privavo.cloud.util.LogUtil;

class BluetoothLeService$2 implements Runnable {
	final BluetoothLeService service;

	BluetoothLeService$2(BluetoothLeService service) {

		this.service = service;
	}

	@Override
	public void run() {
		// Acts only if nothing matched within the 20 s window. A match clears scanning first,
		// which makes this a no-op.
		if (service.scanning) {
			LogUtil.info(BluetoothLeService.TAG, "not find device:");
			service.broadcast("com.example.bluetooth_ACTION_GATT_NOT_FIND_DEVICE");
			service.bluetoothAdapter.stopLeScan(service.leScanCallback);
		}
	}
}
