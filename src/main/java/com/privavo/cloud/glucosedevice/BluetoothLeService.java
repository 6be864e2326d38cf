/*
 * Runs the Bluetooth LE link to the glucose meter as a bound service. initialize obtains the
 * adapter and a handler. startScan or reconnect then either scans for a matching device or
 * reconnects to the last address, and a match found by DeviceScanCallback is handed to connect.
 * GattCallback reports connection changes, looks up the write characteristic after service
 * discovery and enables notifications on it. Every outcome leaves the service as an intent
 * broadcast, incoming characteristic values go out as hex text, and commands are sent through
 * writeHexCommand. initialize must run before any scan, because the scan timeout is posted on the
 * handler it creates.
 */
package com.privavo.cloud.glucosedevice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.util.AdvertisementParser;
import com.privavo.cloud.util.BleAdvertisement;
import com.privavo.cloud.util.LogUtil;
import com.privavo.cloud.util.StringUtils;

import java.util.UUID;

/**
 * BLE通讯服务
 */
@SuppressLint("NewApi")
public class BluetoothLeService extends Service {
	/**
	 * Log tag, also used by the activity's listener callbacks.
	 */
	public final static String TAG = BluetoothLeService.class.getSimpleName();
	/**
	 * Only characteristics with one of these three UUIDs get their client configuration descriptor
	 * written by setCharacteristicNotification.
	 */
	public static final UUID heartRateMeasurementUuid = UUID.fromString(GattUuids.heartRateMeasurementUuid);
	public static final UUID recordAccessUuid = UUID.fromString(GattUuids.recordAccessUuid);
	public static final UUID controlPointUuid = UUID.fromString(GattUuids.controlPointUuid);

	private BluetoothManager bluetoothManager;
	/**
	 * Set by initialize; connect, disconnect and setCharacteristicNotification do nothing while it
	 * is null.
	 */
	BluetoothAdapter bluetoothAdapter;
	/**
	 * Address of the last device given a new connection. connect reuses the open GATT client when
	 * asked for this address again, and reconnect falls back to scanning while it is blank.
	 */
	private String deviceAddress;
	/**
	 * Current GATT client. close releases it and sets it to null, which makes onServicesDiscovered
	 * and the guarded methods skip their work.
	 */
	BluetoothGatt bluetoothGatt;
	/**
	 * True from the start of a scan until a matching device clears it; the timeout task reports a
	 * missing device only while it is still true.
	 */
	boolean scanning;

	/**
	 * Found in onServicesDiscovered; writeHexCommand sends nothing while it is null.
	 */
	BluetoothGattCharacteristic writeCharacteristic;
	BluetoothGattService gattService;
	/**
	 * Holds BluetoothProfile state values; the initial 0 equals STATE_DISCONNECTED.
	 */
	int connectionState = 0;

	final UUID gattServiceUuid = UUID.fromString(GattUuids.serviceUuid);
	final UUID writeCharacteristicUuid = UUID.fromString(GattUuids.serviceCharUuid);

	private final IBinder binder = new LocalBinder(this);

	private Handler handler;

	/**
	 * 区分连接状态
	 */
	private final BluetoothGattCallback gattCallback = new GattCallback(this);

	/**
	 * Sends a broadcast that carries only the action, with no extras.
	 */
	final void broadcast(String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * Forwards a characteristic's current value as hex text under the EXTRA_DATA key. A null or
	 * empty value sends no broadcast at all, so receivers never get an empty payload.
	 */
	void broadcastCharacteristic(String action,
	                             BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			String dataStr = bytesToHexString(data);
			if (dataStr.length() > 0) {
				intent.putExtra("com.example.bluetooth.EXTRA_DATA", dataStr);
				sendBroadcast(intent);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.info(TAG, "onBind");
		// A fresh binding starts with no scan marked as running.
		scanning = false;
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		LogUtil.info(TAG, "onUnbind");
		// Disconnect comes before close, so the link is dropped and then the client is released;
		// close leaves bluetoothGatt null for a later connect.
		disconnect();
		close();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		LogUtil.info(TAG, "onDestroy");
		super.onDestroy();
	}

	/**
	 * Must succeed before connect or scanning. It caches the manager, refreshes the adapter and
	 * creates the handler on the calling thread's Looper. Returns false when the system offers no
	 * Bluetooth manager or adapter.
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				LogUtil.info(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			LogUtil.info(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		handler = new Handler();
		return true;
	}

	/**
	 * Returns true when an attempt was started, not when it succeeded; the outcome arrives later
	 * in GattCallback.onConnectionStateChange. For the same address with a live client it reuses
	 * that client through BluetoothGatt.connect, and a failed reuse broadcasts
	 * ACTION_CONNECT_FAILURE.
	 */
	public boolean connect(final String address) {
		if (bluetoothAdapter == null || address == null) {
			LogUtil.info(TAG,
					"BluetoothAdapter not initialized or unspecified address.");
			return false;
		} else if (deviceAddress != null && address.equals(deviceAddress)
				&& bluetoothGatt != null) {
			LogUtil.info(TAG,
					"Trying to use an existing mBluetoothGatt for connection.");
			if (bluetoothGatt.connect()) {
				connectionState = BluetoothProfile.STATE_CONNECTING;
				return true;
			} else {
				broadcast("ACTION_CONNECT_FAILURE");
				return false;
			}
		}
		final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			LogUtil.info(TAG,
					"Device not found.  Unable to connect.");
			return false;
		}
		// Any earlier client is released before a new one opens, so only one GATT client exists at
		// a time. With autoConnect false the system makes a direct attempt rather than waiting for
		// the device to appear.
		close();
		bluetoothGatt = device.connectGatt(this, false, gattCallback);
		LogUtil.info(TAG,
				"Trying to create a new connection.");
		deviceAddress = address;
		connectionState = BluetoothProfile.STATE_CONNECTING;
		return true;
	}

	/**
	 * Only requests the disconnect; the client stays open until close, and the result comes
	 * through onConnectionStateChange.
	 */
	public void disconnect() {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			LogUtil.info(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.disconnect();
	}

	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	/**
	 * Turns local delivery of notifications on or off. Then, for the three UUIDs held in the
	 * static fields, it writes the client configuration descriptor with the indication value so
	 * that the device starts sending. That descriptor write enables indications even when enabled
	 * is false.
	 */
	public void setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			LogUtil.info(TAG, "BluetoothAdapter not initialized");
			return;
		}

		bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		System.out.println("UUID_HEART_RATE_MEASUREMENT:" + heartRateMeasurementUuid);
		System.out.println("characteristic.getUuid():" + characteristic.getUuid());
		if (heartRateMeasurementUuid.equals(characteristic.getUuid()) ||
				recordAccessUuid.equals(characteristic.getUuid()) ||
				controlPointUuid.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(UUID.fromString(GattUuids.clientConfigUuid));
			descriptor
					.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
			bluetoothGatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Each byte becomes two uppercase hex digits and a space, so {0x1A, (byte)0xFF} gives "1A FF
	 * ". The formatter prints negative bytes as their unsigned value.
	 */
	private String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder(src.length);
		for (byte byteChar : src) {
			stringBuilder.append(String.format("%02X ", byteChar));
		}
		return stringBuilder.toString();
	}

	/**
	 * Converts the hex text to bytes, puts a carriage return before each line feed, and writes the
	 * result to writeCharacteristic. Example: "410A42" becomes 41 0A 42, one line feed is counted,
	 * and the sent array is 41 0D 0A 42.
	 */
	public void writeHexCommand(String text) {
		if (writeCharacteristic != null) {
			byte[] data = hexStringToBytes(text.toString());
			int length = 0;
			for (int i = 0; i < data.length; i++) {
				if (data[i] == 0x0a) {
					length++;
				}
			}
			// each line feed is sent as CR LF
			byte[] dataNew = new byte[data.length + length];
			// index runs ahead of i by the number of line feeds already expanded.
			int index = 0;
			for (int i = 0; i < data.length; i++) {
				if (data[i] == 0x0a) {
					dataNew[index] = 0x0d;
					index++;
					dataNew[index] = data[i];
				} else {
					dataNew[index] = data[i];
				}
				index++;
			}
			writeCharacteristic.setValue(dataNew);
			LogUtil.info("发送的指令", "bb" + dataNew[0]);
			// Write type 1 is BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, so the device
			// sends no acknowledgement for this write.
			writeCharacteristic.setWriteType(1);
			bluetoothGatt.writeCharacteristic(writeCharacteristic);
		}
	}

	/**
	 * Reads two characters per byte, so an odd length drops the final character, and a pair that
	 * is not hex makes Integer.parseInt throw NumberFormatException. Example: "0AFF" gives {0x0A,
	 * (byte)0xFF}, because the parsed 255 is narrowed to -1.
	 */
	private byte[] hexStringToBytes(String hexString) {
		int count = hexString.length() / 2;
		char[] charArray = hexString.toCharArray();
		String[] hex = new String[count];
		byte[] bytes = new byte[count];
		for (int i = 0, j = 0; i < count; i++) {
			hex[i] = charArray[j++] + "" + charArray[j++];
			bytes[i] = (byte) Integer.parseInt(hex[i], 16);
		}
		return bytes;
	}

	public void startScan() {
		beginScan();
	}

	/**
	 * With no remembered address it scans; otherwise it connects straight to the last device.
	 */
	public void reconnect() {
		if (StringUtils.isBlank(deviceAddress)) {
			beginScan();
		} else {
			connect(deviceAddress);
		}
	}

	private void beginScan() {
		scanLeDevice(true);
	}

	/**
	 * A single callback instance, so the object passed to startLeScan is the same one later passed
	 * to stopLeScan.
	 */
	BluetoothAdapter.LeScanCallback leScanCallback = new DeviceScanCallback(this);

	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// Clears any pending timeout from an earlier scan, so only the newest 20-second timer
			// can report a missing device.
			handler.removeCallbacksAndMessages(null);
			// After 20000 ms ScanTimeoutTask runs and reports "not found" if no device has
			// matched.
			handler.postDelayed(new ScanTimeoutTask(this), 20000);
			LogUtil.info(TAG, "start scan device");
			scanning = true;
			bluetoothAdapter.startLeScan(leScanCallback);
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	/**
	 * 区分连接状态
	 */
	static class GattCallback extends BluetoothGattCallback {
		final BluetoothLeService service;

		GattCallback(BluetoothLeService service) {
			super();
			this.service = service;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			String intentAction;
			// On connect it records the state, broadcasts, and at once starts service discovery,
			// whose result comes back in onServicesDiscovered. States other than connected and
			// disconnected are ignored.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = "com.example.bluetooth.ACTION_GATT_CONNECTED";
				service.connectionState = BluetoothProfile.STATE_CONNECTED;
				service.broadcast(intentAction);
				LogUtil.info(BluetoothLeService.TAG, "Connected to GATT server.");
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
			// Runs only while a client is open. writeCharacteristic comes from the service with
			// gattServiceUuid and its characteristic with writeCharacteristicUuid.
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
					// Notification setup is requested before the success broadcast, so receivers
					// of ACTION_GATT_SERVICES_DISCOVERED can rely on it having been started.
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
			// Each notification or indication is forwarded as a hex-text broadcast.
			service.broadcastCharacteristic("com.example.bluetooth.ACTION_DATA_AVAILABLE",
					characteristic);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Logs the written bytes decoded as text with the platform default charset.
			LogUtil.info(BluetoothLeService.TAG, "onCharWrite " + gatt.getDevice().getName()
					+ " write " + characteristic.getUuid().toString() + " -> "
					+ new String(characteristic.getValue()));
		}
	}

	/**
	 * Posted by scanLeDevice to run 20 seconds later; it does nothing if a matching device has
	 * already cleared scanning.
	 */
	static class ScanTimeoutTask implements Runnable {
		final BluetoothLeService service;

		ScanTimeoutTask(BluetoothLeService service) {

			this.service = service;
		}

		@Override
		public void run() {
			if (service.scanning) {
				LogUtil.info(BluetoothLeService.TAG, "not find device:");
				service.broadcast("com.example.bluetooth_ACTION_GATT_NOT_FIND_DEVICE");
				service.bluetoothAdapter.stopLeScan(service.leScanCallback);
			}
		}
	}

	/**
	 * Accepts a device in one of two ways. When the reported name is null or the text "null", it
	 * parses the scan record, and the advertised local name must be longer than eight characters
	 * and start with a fixed eight-character prefix. Otherwise the name must equal a fixed name,
	 * ignoring case, and the third octet of the address must be 0B. Example: 12:34:0B:56:78:9A
	 * splits into six parts, and part 2 is 0B.
	 */
	static class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {
		final BluetoothLeService service;

		DeviceScanCallback(BluetoothLeService service) {

			this.service = service;
		}

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			LogUtil.info(BluetoothLeService.TAG, "find device:" + device.getAddress());
			String[] deviceMack = device.getAddress().split(":");
			if ("null".equals(device.getName()) || device.getName() == null) {
				BleAdvertisement adv = AdvertisementParser.parseAdvertisement(scanRecord);
				LogUtil.info(BluetoothLeService.TAG, "find device scanRecord:" + adv.getLocalName()+adv.getServiceUuids());
				if(adv.getLocalName()!=null && adv.getLocalName().length()>8 && adv.getLocalName().substring(0, 8).equals("Sinocare")){
					// The scan is stopped and scanning cleared before the connect is queued, so
					// the timeout task stays silent.
					service.scanning = false;
					service.bluetoothAdapter.stopLeScan(service.leScanCallback);
					// The connect runs later through the application's handler rather than inside
					// the scan callback.
					CloudApplication.getInstance().handler.post(new ConnectAdvertisedDeviceTask(this, device));
				}
			} else {
				if ((device.getName().equalsIgnoreCase("sinocare"))
						&& deviceMack.length == 6
						&& (deviceMack[2].equalsIgnoreCase("0B"))) {
					service.scanning = false;
					service.bluetoothAdapter.stopLeScan(service.leScanCallback);
					CloudApplication.getInstance().handler.post(new ConnectNamedDeviceTask(this, device));
				}
			}
		}

		/**
		 * Both tasks connect to the chosen device's address; they differ only in which match
		 * branch posts them.
		 */
		static class ConnectAdvertisedDeviceTask implements Runnable {
			final DeviceScanCallback outer;
			final BluetoothDevice device;

			ConnectAdvertisedDeviceTask(DeviceScanCallback outer,
					BluetoothDevice bluetoothdevice) {

				this.outer = outer;
				device = bluetoothdevice;
			}

			@Override
			public void run() {
				outer.service.connect(device.getAddress());
			}
		}

		static class ConnectNamedDeviceTask implements Runnable {
			final DeviceScanCallback outer;
			final BluetoothDevice device;

			ConnectNamedDeviceTask(DeviceScanCallback outer,
					BluetoothDevice bluetoothdevice) {

				this.outer = outer;
				device = bluetoothdevice;
			}

			@Override
			public void run() {
				outer.service.connect(device.getAddress());
			}
		}
	}
}
