/*
 * Holds one health-knowledge article parsed from server replies; its field names match the JSON
 * keys that GlucoseRequest reads with Requests.gson. Only wiki_id and iconId have setters, so
 * stored rows can be re-keyed and regrouped while the other fields keep their parsed values.
 */
package com.privavo.cloud.models;

/**
 * A health-knowledge article; stored rows are keyed by wiki_id and grouped by iconId.
 */
public class Knowledge {
    private int id;
    private int wiki_id;
    private int iconId;
    private long update_time;
    private String wiki_title;
    private String wiki_excerpt;
    private String wiki_cover;
    private String wiki_author;
    private String wiki_access_url;

    public int getWiki_id() { return wiki_id; }
    public void setWiki_id(int wiki_id) { this.wiki_id = wiki_id; }
    public int getIconId() { return iconId; }
    public void setIconId(int iconId) { this.iconId = iconId; }
    public long getUpdate_time() { return update_time; }
    public String getWiki_title() { return wiki_title; }
    public String getWiki_excerpt() { return wiki_excerpt; }
    public String getWiki_cover() { return wiki_cover; }
    public String getWiki_author() { return wiki_author; }
    public String getWiki_access_url() { return wiki_access_url; }
}
