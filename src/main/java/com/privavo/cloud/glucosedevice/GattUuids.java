package com.privavo.cloud.glucosedevice;

import java.util.HashMap;

/**
 * GATT UUIDs and the names of some standard GATT attributes.
 */

public class GattUuids {
    /**
     * Keys are lowercase UUID strings, and HashMap lookups are case-sensitive.
     */
    private static HashMap<String, String> serviceNames = new HashMap<String, String>();
    /**
     * These fields are public, static and not final, so any class can reassign them.
     */
    public static String heartRateMeasurementUuid = "00002a18-0000-1000-8000-00805f9b34fb";
    public static String recordAccessUuid = "00002a44-0000-1000-8000-00805f9b34fb";
    public static String controlPointUuid = "00002a52-0000-1000-8000-00805f9b34fb";
    public static String clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";
    public static String notifyCharUuid = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static String writeCharUuid  = "0000fff2-0000-1000-8000-00805f9b34fb";
    public static String serviceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static String serviceCharUuid = "0000ffe1-0000-1000-8000-00805f9b34fb";

    static {
        // Services.
        serviceNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
        serviceNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");

        // Characteristics.
        serviceNames.put(heartRateMeasurementUuid, "Heart Rate Measurement");
        serviceNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
    }
}
