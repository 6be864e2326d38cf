package com.privavo.cloud.ui.tools.glucose;

/**
 * The time string and the timestamp describe the same instant; the timestamp is in seconds.
 */
public interface MeasureListener {
    /**
     * 在用户提交血糖数据后回调
     * @param initialPeriod 初始的血糖时段
     * @param period 当前选择的血糖时段
     * @param manuallySet 是否手动设置
     */
    public void onMeasured(int initialPeriod,int period, float glucoseValue, int manuallySet,
            String remark, String time,long timestamp);

}
