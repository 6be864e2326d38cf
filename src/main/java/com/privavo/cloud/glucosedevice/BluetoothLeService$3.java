package com.privavo.cloud.glucosedevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.util.AdvertisementParser;
import com.privavo.cloud.util.BleAdvertisement;
import com.privavo.cloud.util.LogUtil;

class BluetoothLeService$3 implements BluetoothAdapter.LeScanCallback {
	final BluetoothLeService service;

	BluetoothLeService$3(BluetoothLeService service) {

		this.service = service;
	}

	@Override
	public void onLeScan(final BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		LogUtil.info(BluetoothLeService.TAG, "find device:" + device.getAddress());
		String[] deviceMack = device.getAddress().split(":");
		// With no device name, the advertised local name must be longer than 8 characters and
		// start with the fixed 8-character prefix.
		if ("null".equals(device.getName()) || device.getName() == null) {
			BleAdvertisement adv = AdvertisementParser.parseAdvertisement(scanRecord);
			LogUtil.info(BluetoothLeService.TAG, "find device scanRecord:" + adv.getLocalName()+adv.getServiceUuids());
			if(adv.getLocalName()!=null && adv.getLocalName().length()>8 && adv.getLocalName().substring(0, 8).equals("Sinocare")){
				// The flag is cleared before stopping so the scan timeout task stays silent.
				service.scanning = false;
				service.bluetoothAdapter.stopLeScan(service.leScanCallback);
				// connect runs on the application handler, not inside the scan callback.
				CloudApplication.getInstance().handler.post(new BluetoothLeService$3$1(this, device));
			}
		} else {
			// Named devices need this exact name in any case, a six-part address, and 0B as the
			// third octet.
			if ((device.getName().equalsIgnoreCase("sinocare"))
					&& deviceMack.length == 6
					&& (deviceMack[2].equalsIgnoreCase("0B"))) {
				service.scanning = false;
				service.bluetoothAdapter.stopLeScan(service.leScanCallback);
				CloudApplication.getInstance().handler.post(new BluetoothLeService$3$2(this, device));
			}
		}
	}
}
