package com.privavo.cloud.glucosedevice;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.privavo.cloud.util.LogUtil;

/**
 * 区分连接状态
 */
class BluetoothLeService$1 extends BluetoothGattCallback {
	final BluetoothLeService service;

	BluetoothLeService$1(BluetoothLeService service) {
		super();
		this.service = service;
	}

	/**
	 * Results reach the screens only through broadcasts.
	 */
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		String intentAction;
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			intentAction = "com.example.bluetooth.ACTION_GATT_CONNECTED";
			service.connectionState = BluetoothProfile.STATE_CONNECTED;
			service.broadcast(intentAction);
			LogUtil.info(BluetoothLeService.TAG, "Connected to GATT server.");
			// Service discovery starts only after the link is up. Its result arrives in
			// onServicesDiscovered.
			LogUtil.info(BluetoothLeService.TAG, "Attempting to start service discovery:"
					+ service.bluetoothGatt.discoverServices());

		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			intentAction = "com.example.bluetooth.ACTION_GATT_DISCONNECTED";
			service.connectionState = BluetoothProfile.STATE_DISCONNECTED;
			LogUtil.info(BluetoothLeService.TAG, "Disconnected from GATT server.");
			service.broadcast(intentAction);
		}
	}

	/**
	 * 获取有用的service,characteristic
	 */
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// Skipped once close() has nulled the handle.
		if (service.bluetoothGatt != null) {
			// getService returns null when the device lacks the expected service; that case
			// is reported like a missing characteristic.
			service.gattService = service.bluetoothGatt.getService(service.gattServiceUuid);
			service.writeCharacteristic = service.gattService == null ? null
					: service.gattService.getCharacteristic(service.writeCharacteristicUuid);
			if (service.writeCharacteristic == null) {
				LogUtil.info(BluetoothLeService.TAG, "writeGattCharacteristic not find");
				service.broadcast("com.example.bluetooth.ACTION_GATT_SERVICES_DISCOVERED_FAIL");
			} else {
				// Indications are enabled before discovery success is announced, so data may
				// follow right after that broadcast.
				service.setCharacteristicNotification(service.writeCharacteristic, true);
				service.broadcast("com.example.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
			}
		}
		LogUtil.info(BluetoothLeService.TAG, "onServicesDiscovered received: " + status);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		LogUtil.info(BluetoothLeService.TAG, "onCharacteristicRead  characteristic："
				+ characteristic.getUuid().toString());
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		LogUtil.info(BluetoothLeService.TAG, "onCharacteristicChanged  characteristic："
				+ characteristic.getUuid().toString());
		// Every notified or indicated value is forwarded as hex in a data broadcast.
		service.broadcastCharacteristic("com.example.bluetooth.ACTION_DATA_AVAILABLE",
				characteristic);
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		// The value is decoded with the platform charset, so binary commands log as unreadable
		// text.
		LogUtil.info(BluetoothLeService.TAG, "onCharWrite " + gatt.getDevice().getName()
				+ " write " + characteristic.getUuid().toString() + " -> "
				+ new String(characteristic.getValue()));
	}
}
