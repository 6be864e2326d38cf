/*
 * Holds two public strings, img_url and thumbnail_url, with no logic.
 */
package com.privavo.cloud.models;

public class YJKMsgImageInfo {
    public String img_url;
    public String thumbnail_url;
}
