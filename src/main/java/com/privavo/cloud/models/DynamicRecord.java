/*
 * Plain holder for one e-case entry and its report pictures; most fields have getters and setters,
 * so it can be filled from the server and stored locally. Each Report is tied to its record
 * through _p_id, which holds the record's _id. Reports of a stored record are therefore found by
 * that server id, not by the local id.
 */
package com.privavo.cloud.models;

import java.util.List;

/**
 * One entry of the e-case (weight, drinking, smoking, sport, complications) with its report
 * pictures. Stored rows are keyed by _id, the server id; id is the local row id.
 */
public class DynamicRecord {
    private int id;
    private int _id;
    private int _user_id;
    /**
     * Weight and the count fields are ints, so fractional values cannot be held.
     */
    private int recent_weight;
    private int drink_wine_times;
    private int drink_wine_kind;
    private int smoke_times;
    private int sports_times;
    private int sports_extent;
    private long add_time;
    /**
     * Has a getter but no setter; add_time is kept beside it as a separate time.
     */
    private long create_time_stamp;
    /**
     * Complications are held as one string, in whatever format its writer uses.
     */
    private String complications_selected;
    /**
     * Stays null until setReports is called; nothing here creates an empty list.
     */
    private List<Report> reports;

    /** A report picture; _p_id is the _id of its record. */
    public static class Report {
        private int id;
        private int _id;
        /**
         * Must equal the parent record's _id, not its local id, for the picture to belong to that
         * record.
         */
        private int _p_id;
        private String img_url;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public int get_id() { return _id; }
        public void set_id(int _id) { this._id = _id; }
        public int get_p_id() { return _p_id; }
        public void set_p_id(int _p_id) { this._p_id = _p_id; }
        public String getImg_url() { return img_url; }
        public void setImg_url(String img_url) { this.img_url = img_url; }
    }

    /**
     * Unlike _id, id has only a getter.
     */
    public int getId() { return id; }
    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }
    public int getRecent_weight() { return recent_weight; }
    public void setRecent_weight(int recent_weight) { this.recent_weight = recent_weight; }
    public int getDrink_wine_times() { return drink_wine_times; }
    public void setDrink_wine_times(int drink_wine_times) { this.drink_wine_times = drink_wine_times; }
    public int getDrink_wine_kind() { return drink_wine_kind; }
    public void setDrink_wine_kind(int drink_wine_kind) { this.drink_wine_kind = drink_wine_kind; }
    public int getSmoke_times() { return smoke_times; }
    public void setSmoke_times(int smoke_times) { this.smoke_times = smoke_times; }
    public int getSports_times() { return sports_times; }
    public void setSports_times(int sports_times) { this.sports_times = sports_times; }
    public int getSports_extent() { return sports_extent; }
    public void setSports_extent(int sports_extent) { this.sports_extent = sports_extent; }
    public long getAdd_time() { return add_time; }
    public void setAdd_time(long add_time) { this.add_time = add_time; }
    public long getCreate_time_stamp() { return create_time_stamp; }
    public String getComplications_selected() { return complications_selected; }
    public void setComplications_selected(String complications_selected) { this.complications_selected = complications_selected; }
    public List<Report> getReports() { return reports; }
    public void setReports(List<Report> reports) { this.reports = reports; }
}
