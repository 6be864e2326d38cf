/*
 * Holds one wiki entry as public fields, readable directly or through the paired getters and
 * setters. WikiRecords reads wiki_id directly to decide whether a stored record still matches this
 * entry.
 */
package com.privavo.cloud.models;

public class Wiki {

    public long update_time;
    public int wiki_id;
    public String wiki_author;
    public String wiki_title;
    public String wiki_excerpt;
    public String wiki_cover;
    /**
     * send_times and the three fields below are Strings here and have no accessors, so they are
     * reached only by direct field access.
     */
    public String send_times;


    public String dpv;
    public String ppv;
    public String uv;

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public int getWiki_id() {
        return wiki_id;
    }

    public void setWiki_id(int wiki_id) {
        this.wiki_id = wiki_id;
    }

    public String getWiki_author() {
        return wiki_author;
    }

    public void setWiki_author(String wiki_author) {
        this.wiki_author = wiki_author;
    }

    public String getWiki_title() {
        return wiki_title;
    }

    public void setWiki_title(String wiki_title) {
        this.wiki_title = wiki_title;
    }

    public String getWiki_excerpt() {
        return wiki_excerpt;
    }

    public void setWiki_excerpt(String wiki_excerpt) {
        this.wiki_excerpt = wiki_excerpt;
    }

    public String getWiki_cover() {
        return wiki_cover;
    }

    public void setWiki_cover(String wiki_cover) {
        this.wiki_cover = wiki_cover;
    }

}
