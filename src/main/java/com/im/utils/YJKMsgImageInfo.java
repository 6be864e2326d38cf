package com.im.utils;

/**
 * 图片文件
 */

public class YJKMsgImageInfo {
    /** 图片原地址*/
    public String img_url;
    /** 图片小图地址*/
    public String thumbnail_url;
}
