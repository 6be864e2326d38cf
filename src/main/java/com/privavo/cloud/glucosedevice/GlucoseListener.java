/*
 * Callbacks of a glucose-meter session: prompts, scan and idle states, measuring steps, the final
 * value, a list of stored readings, the calibration outcome and free-text messages.
 */
package com.privavo.cloud.glucosedevice;

import java.util.List;

/**
 * 血糖仪回调
 */
public interface GlucoseListener {

    void showTurnOnPrompt();

    void onDeviceNotFound();

    void onIdle();

    void retryScan();

    void onMeasurementReady();

    void onReadyToMeasure();

    void onError(String message);

    void onWaitingForBlood();

    void onBeginMeasure();

    void onMeasureStarted();

    void finishWithResult(float resultValue);

    void onDataList(List<String> dataList);

    void onCalibrationResult(boolean success);

    void onMessage(String message);
}
