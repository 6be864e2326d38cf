/*
 * Walks raw BLE advertising bytes as a run of length-type-data structures and gathers 16-bit and
 * 128-bit service UUIDs and the complete local name into a BleAdvertisement. Each length byte
 * counts the type byte plus the data, so the data spans length minus one bytes. Parsing stops at a
 * zero length, at a structure longer than the bytes left, or once two or fewer bytes remain. Other
 * structure types are skipped.
 */
package com.privavo.cloud.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Parser to extract BLE advertisement data.
 */
public class AdvertisementParser {
    private static final String TAG = AdvertisementParser.class.getSimpleName();

    static final short INCOMPLETE_16BIT_SERVICE_UUIDS = 0x02;
    static final short COMPLETE_16BIT_SERVICE_UUIDS = 0x03;
    static final short INCOMPLETE_128BIT_SERVICE_UUIDS = 0x06;
    static final short COMPLETE_128BIT_SERVICE_UUIDS = 0x07;
    static final short COMPLETE_LOCAL_NAME = 0x09;

    public static BleAdvertisement parseAdvertisement(byte[] advertisedData){
        List<UUID> uuids = new ArrayList<UUID>();
        String localName = null;

        if(advertisedData == null){
            return new BleAdvertisement(uuids, localName);
        }

        // Little-endian order matches how multi-byte UUIDs are laid out in advertising data, so
        // getShort and getLong read them directly.
        ByteBuffer buffer = ByteBuffer.wrap(advertisedData).order(ByteOrder.LITTLE_ENDIAN);
        while(buffer.remaining() > 2){
            int length = buffer.get() & 0xFF;
            if(length == 0) break;

            byte type = buffer.get();
            int dataLength = length - 1;
            if(dataLength > buffer.remaining()) break;
            // End of this structure; the buffer is moved back here after the switch, so leftover
            // bytes such as an odd trailing byte in a 16-bit list are skipped.
            int end = buffer.position() + dataLength;
            switch(type){
            case INCOMPLETE_16BIT_SERVICE_UUIDS:
            case COMPLETE_16BIT_SERVICE_UUIDS:
                while(dataLength >= 2){
                    // Expands a 16-bit UUID into the Bluetooth base UUID: bytes 0x0F 0x18 read as
                    // 0x180F and give 0000180f-0000-1000-8000-00805f9b34fb.
                    uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                    dataLength -= 2;
                }
                break;

            case INCOMPLETE_128BIT_SERVICE_UUIDS:
            case COMPLETE_128BIT_SERVICE_UUIDS:
                while(dataLength >= 16){
                    // The low 64 bits come first in the data, so lsb is read before msb.
                    long lsb = buffer.getLong();
                    long msb = buffer.getLong();
                    uuids.add(new UUID(msb, lsb));
                    dataLength -= 16;
                }
                break;

            case COMPLETE_LOCAL_NAME:
                byte[] nameBytes = new byte[dataLength];
                buffer.get(nameBytes);
                try {
                    localName = new String(nameBytes, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
            }
            buffer.position(end);
        }

        return new BleAdvertisement(uuids, localName);
    }
}
