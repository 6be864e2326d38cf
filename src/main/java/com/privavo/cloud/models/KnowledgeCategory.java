/*
 * Holds one knowledge category as parsed under "categories" by GlucoseRequest.getHealthKnowleges,
 * with its articles in wikis. page, numpages and wikis have setters so a caller can advance the
 * category as further pages load.
 */
package com.privavo.cloud.models;

import java.util.List;

/**
 * A knowledge category with the page of articles loaded so far.
 */
public class KnowledgeCategory {
    private int id;
    private int page;
    private int numpages;
    private String name;
    private List<Knowledge> wikis;

    public int getId() { return id; }
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public int getNumpages() { return numpages; }
    public void setNumpages(int numpages) { this.numpages = numpages; }
    public String getName() { return name; }
    public List<Knowledge> getWikis() { return wikis; }
    public void setWikis(List<Knowledge> wikis) { this.wikis = wikis; }
}
