package com.privavo.cloud.models;

/**
 * One check-report image; url and thumb_url are relative to the server.
 */
public class CheckReport {
    private int id;
    private String url;
    public String thumb_url;
    private long add_time;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public long getAdd_time() { return add_time; }
    public void setAdd_time(long add_time) { this.add_time = add_time; }
}
