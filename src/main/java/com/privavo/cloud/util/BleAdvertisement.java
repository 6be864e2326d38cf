/*
 * Holds the service UUID list and local name built by AdvertisementParser; the list reference is
 * stored and returned as given, not copied.
 */
package com.privavo.cloud.util;

import java.util.List;
import java.util.UUID;

public class BleAdvertisement {
    private List<UUID> serviceUuids;
    private String localName;

    public BleAdvertisement(List<UUID> uuids, String name) {
        serviceUuids = uuids;
        localName = name;
    }

    public List<UUID> getServiceUuids() {
        return serviceUuids;
    }

    public String getLocalName() {
        return localName;
    }
}
