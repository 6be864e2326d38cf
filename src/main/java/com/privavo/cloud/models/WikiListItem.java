/*
 * Exposes one wiki list row through getters only; this class never assigns its fields, so each
 * reads as 0 or null unless set from outside the class.
 */
package com.privavo.cloud.models;

public class WikiListItem {

    private long update_time;
    private int wiki_id;
    private String wiki_title;
    private String wiki_excerpt;
    private String wiki_cover;
    /**
     * Unlike in Wiki, these counters are int values rather than Strings.
     */
    private int send_times;
    private int dpv;
    private int ppv;
    private int uv;

    public long getUpdate_time() {
        return update_time;
    }

    public String getWiki_cover() {
        return wiki_cover;
    }

    public String getWiki_title() {
        return wiki_title;
    }

    public int getWiki_id() {
        return wiki_id;
    }

    public String getWiki_excerpt() {
        return wiki_excerpt;
    }

    public int getSend_times() {
        return send_times;
    }

    public int getDpv() {
        return dpv;
    }

    public int getPpv() {
        return ppv;
    }

    public int getUv() {
        return uv;
    }
}
