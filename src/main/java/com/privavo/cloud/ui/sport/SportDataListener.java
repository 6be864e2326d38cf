/*
 * Callback that receives updated distance, step and calorie values.
 */
package com.privavo.cloud.ui.sport;

public interface SportDataListener {
    void onDistanceChanged(double distance);
    void onStepsChanged(int steps);
    void onCaloriesChanged(double calories);
}
