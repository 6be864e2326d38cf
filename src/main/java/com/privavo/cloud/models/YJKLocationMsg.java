/*
 * Holds a location as two public doubles, lat and lng, plus an address string.
 */
package com.privavo.cloud.models;

public class YJKLocationMsg {

    public double lat;

    public double lng;

    public String addr;
}
