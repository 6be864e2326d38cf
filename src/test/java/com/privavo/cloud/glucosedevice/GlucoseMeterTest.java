/*
 * Feeds hand-built meter frames through DeviceActivity's Bluetooth paths, with Robolectric shadows
 * standing in for the radio. On the BLE path connectBle binds BluetoothLeService, reports a
 * scanned meter, exposes the GATT service and waits for the phone's time-sync write; a frame is
 * then delivered as a characteristic change. On the classic path a bonded device is used and
 * frames go through the shadow socket's streams. Each test ends when the screen finishes, checking
 * its result code and the "testValue" float extra or the toast shown.
 */
package com.privavo.cloud.glucosedevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;

import com.privavo.cloud.Backend;
import com.privavo.cloud.CloudApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Sinocare meter's frames fed through the app's own BLE and classic Bluetooth code. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseMeterTest {
    /**
     * In Robolectric this is a shadowed adapter, so devices, bonds and scan callbacks are set
     * through shadowOf.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /** 53 4E LEN 00 TYPE CMD payload SUM, LEN counting the bytes after itself, SUM the bytes from LEN. */
    private static byte[] frame(int type, int cmd, int... payload) {
        // Payload plus seven bytes: two header bytes, LEN, a zero byte, TYPE, CMD and SUM. f[3]
        // stays 0 because new arrays start zeroed.
        byte[] f = new byte[payload.length + 7];
        f[0] = 0x53;
        f[1] = 0x4E;
        // LEN counts byte 3, TYPE, CMD, the payload and SUM, so two payload bytes give 6.
        f[2] = (byte) (payload.length + 4);
        f[4] = (byte) type;
        f[5] = (byte) cmd;
        int sum = 0;
        for (int i = 0; i < payload.length; i++)
            f[6 + i] = (byte) payload[i];
        // The sum runs from LEN up to the byte before SUM, masking each byte with 0xFF so it adds
        // unsigned; the cast below keeps only its low eight bits.
        for (int i = 2; i < f.length - 1; i++)
            sum += f[i] & 0xFF;
        f[f.length - 1] = (byte) sum;
        return f;
    }

    @Before
    public void bluetoothOn() {
        // Runs before each test so DeviceActivity finds Bluetooth switched on.
        shadowOf(adapter).setEnabled(true);
    }

    /** Opens DeviceActivity on the BLE path and brings the meter's GATT link up to the time sync. */
    private BluetoothGatt connectBle(DeviceActivity[] screen, BluetoothGattCharacteristic ffe1) throws Exception {
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        CloudApplication app = CloudApplication.getInstance();
        // Registering the service's binder makes the app's bindService calls connect to this
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), service.onBind(new Intent()));
        // "isSupport" true takes the BLE path; the classic test passes false.
        screen[0] = Robolectric.buildActivity(DeviceActivity.class,
                new Intent(app, DeviceActivity.class).putExtra("isSupport", true)).setup().get();
        // Waits until the screen has started an LE scan and takes its callback, so a found device
        // can be reported to it.
        BluetoothAdapter.LeScanCallback scan = Backend.until(() -> shadowOf(adapter).getSingleLeScanCallback());

        BluetoothDevice meter = adapter.getRemoteDevice("00:11:0B:22:33:44");
        shadowOf(meter).setName("Sinocare");
        // A device named "Sinocare" is reported with RSSI -60 and an empty scan record; the
        // service then connects and its bluetoothGatt field becomes non-null.
        scan.onLeScan(meter, -60, new byte[0]);
        BluetoothGatt gatt = Backend.until(() -> service.bluetoothGatt);

        BluetoothGattService ffe0 = new BluetoothGattService(UUID.fromString(GattUuids.serviceUuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ffe0.addCharacteristic(ffe1);
        // The service uses the app's own GattUuids and carries the test's characteristic, so
        // service discovery finds the characteristic the app writes to and listens on.
        shadowOf(gatt).addDiscoverableService(ffe0);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        // Only the first six bytes of the first write are compared: LEN 9, so five payload bytes,
        // type 0x04 and command 0x06. The payload and the sum are left unchecked.
        byte[] sync = Backend.until(() -> shadowOf(gatt).getLatestWrittenBytes());
        assertArrayEquals(new byte[] {0x53, 0x4E, 0x09, 0x00, 0x04, 0x06}, Arrays.copyOf(sync, 6));
        return gatt;
    }

    @Test
    public void aBleReadingEndsTheScreenWithTheValue() throws Exception {
        DeviceActivity[] screen = new DeviceActivity[1];
        // Write-without-response and notify are set on the characteristic for the app's writes and
        // for its notifications.
        BluetoothGattCharacteristic ffe1 = new BluetoothGattCharacteristic(UUID.fromString(GattUuids.serviceCharUuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGatt gatt = connectBle(screen, ffe1);

        // Command 0x04 with seven payload bytes, so LEN is 11. This reading differs from the
        // classic test's only in the last payload byte, 0x38 (56) against 0x5A (90), and the
        // asserted values are 5.6 against 9.0.
        ffe1.setValue(frame(0, 0x04, 0x10, 0x03, 0x05, 0x08, 0x1E, 0x00, 0x38));
        // The frame arrives as a notification, through the same callback the connection used.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ffe1);
        Backend.until(screen[0]::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen[0]).getResultCode());
        assertEquals(5.6f, shadowOf(screen[0]).getResultIntent().getFloatExtra("testValue", 0), 0.001f);
    }

    @Test
    public void aBleErrorFrameEndsTheScreenWithoutAReading() throws Exception {
        DeviceActivity[] screen = new DeviceActivity[1];
        BluetoothGattCharacteristic ffe1 = new BluetoothGattCharacteristic(UUID.fromString(GattUuids.serviceCharUuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGatt gatt = connectBle(screen, ffe1);

        // Nine bytes in all; the sum covers 6, 0, 0, 0x02, 1 and 1, which gives 10, so the last
        // byte is 0x0A.
        ffe1.setValue(frame(0, 0x02, 0x01, 0x01));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ffe1);
        Backend.until(screen[0]::isFinishing);
        // An error frame ends the screen canceled, with no reading set, and shows the toast
        // checked below.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen[0]).getResultCode());
        assertEquals("测量结果高于33.3mmol/L", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClassicReadingArrivesThroughTheSocket() throws Exception {
        // A different address from the BLE test; the meter is known only as a bonded device, with
        // no scan involved.
        BluetoothDevice meter = adapter.getRemoteDevice("00:11:0E:22:33:44");
        shadowOf(meter).setName("Sinocare");
        shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
        DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class,
                new Intent().putExtra("isSupport", false)).setup().get();

        // the phone sets the meter's clock once the socket is up
        Backend.until(() -> screen.messages[1].equals(screen.statusText.getText().toString()));
        byte[] sync = new byte[6];
        // The same six-byte sync header as on BLE is read back from what the app wrote to the
        // socket.
        shadowOf(BluetoothDeviceState.socket).getOutputStreamSink().read(sync);
        assertArrayEquals(new byte[] {0x53, 0x4E, 0x09, 0x00, 0x04, 0x06}, sync);

        // This frame, command 0x03 with payload 1, 0, has to arrive before the reading; the test
        // waits for the deviceReady flag on the GlucoseDeviceManager2 singleton before sending it.
        shadowOf(BluetoothDeviceState.socket).getInputStreamFeeder().write(frame(0, 0x03, 0x01, 0x00));
        Backend.until(() -> GlucoseDeviceManager2.getInstance().deviceReady);
        shadowOf(BluetoothDeviceState.socket).getInputStreamFeeder().write(frame(0, 0x04, 0x10, 0x03, 0x05, 0x08, 0x1E, 0x00, 0x5A));
        Backend.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(9.0f, shadowOf(screen).getResultIntent().getFloatExtra("testValue", 0), 0.001f);
    }
}
