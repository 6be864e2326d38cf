/*
 * Callback that receives the running step total after each step or after the total is set.
 */
package com.privavo.cloud.ui.sport;

public interface StepCountListener {
    void onStepCountChanged(int steps);
}
