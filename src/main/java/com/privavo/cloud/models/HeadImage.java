package com.privavo.cloud.models;

/**
 * A banner article of the knowledge screen.
 */
public class HeadImage {
    private int wiki_id;
    private String wiki_title;
    private String wiki_cover;

    public int getWiki_id() { return wiki_id; }
    public String getWiki_title() { return wiki_title; }
    public String getWiki_cover() { return wiki_cover; }
}
