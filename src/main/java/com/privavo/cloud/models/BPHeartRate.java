package com.privavo.cloud.models;

/**
 * The heart-rate range of a blood-pressure target, JSON {min, max}.
 */
public class BPHeartRate {
    private String min;
    private String max;

    public String getMin() { return min; }
    public String getMax() { return max; }
}
