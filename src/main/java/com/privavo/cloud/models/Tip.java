/*
 * Holds one tip record as private fields with a getter and setter for each, and checks nothing, so
 * any int or long value is stored as given.
 */
package com.privavo.cloud.models;

import java.util.Map;

public class Tip {
    private int tip_id;
    private int tip_type;
    private int tip_count;
    private long tip_time;
    private Map<String, Integer[]> tip_extra;

    public int getTip_id() {
        return tip_id;
    }

    public void setTip_id(int tip_id) {
        this.tip_id = tip_id;
    }

    public int getTip_type() {
        return tip_type;
    }

    public void setTip_type(int tip_type) {
        this.tip_type = tip_type;
    }

    public int getTip_count() {
        return tip_count;
    }

    public void setTip_count(int tip_count) {
        this.tip_count = tip_count;
    }

    public long getTip_time() {
        return tip_time;
    }

    public void setTip_time(long tip_time) {
        this.tip_time = tip_time;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it or to its arrays show up in
     * this tip; it is null until set.
     */
    public Map<String, Integer[]> getTip_extra() {
        return tip_extra;
    }

    public void setTip_extra(Map<String, Integer[]> tip_extra) {
        this.tip_extra = tip_extra;
    }
}
