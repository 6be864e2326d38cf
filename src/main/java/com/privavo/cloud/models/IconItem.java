package com.privavo.cloud.models;

/**
 * A knowledge category icon; icon is a path relative to the server.
 */
public class IconItem {
    private int id;
    private String name;
    private String icon;

    public int getId() { return id; }
    public String getName() { return name; }
    public String getIcon() { return icon; }
}
