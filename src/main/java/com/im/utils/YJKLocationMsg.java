package com.im.utils;

/**
 * 位置消息
 */
public class YJKLocationMsg {
    /** 纬度*/
    public double latitude;
    /** 经度*/
    public double longitude;
    /** 地址*/
    public String locationAddress;

}
