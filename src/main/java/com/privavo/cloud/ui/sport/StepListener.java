/*
 * Callback invoked once for each detected step. StepCounter calls it when a candidate passes all
 * its checks.
 */
package com.privavo.cloud.ui.sport;

public interface StepListener {
    void onStep();
}
