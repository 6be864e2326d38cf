package com.privavo.cloud.models;

/**
 * One glucose target range, JSON {min, max}.
 */
public class TargetDetail {
    private float min;
    private float max;

    public float getMin() { return min; }
    public void setMin(float min) { this.min = min; }
    public float getMax() { return max; }
    public void setMax(float max) { this.max = max; }
}
