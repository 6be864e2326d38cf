/*
 * Keeps a running step total. It adds one on each onStep from a step detector and lets the total
 * be set directly. Every change is pushed to all registered StepCountListener instances in the
 * order they were added.
 */
package com.privavo.cloud.ui.sport;

import java.util.ArrayList;

public class StepCountNotifier implements StepListener {

    private int stepCount = 0;
    private ArrayList<StepCountListener> listeners
            = new ArrayList<StepCountListener>();

    /**
     * Overwrites the total, for example to restore a saved count, and notifies listeners even if
     * the value is unchanged.
     */
    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
        notifyListeners();
    }

    @Override
    public void onStep() {
        stepCount++;
        notifyListeners();
    }

    public void addListener(StepCountListener listener) {
        // Duplicates are not filtered, so a listener added twice is notified twice per change.
        listeners.add(listener);
    }

    public void notifyListeners() {
        for (StepCountListener listener : listeners) {
            listener.onStepCountChanged(stepCount);
        }
    }
}
