/*
 * Callback that receives a month of loaded health values.
 */
package com.privavo.cloud.widget;

import com.privavo.cloud.models.HealthValue;
import com.privavo.cloud.models.Monthly;

public interface MonthlyListener<T extends HealthValue> {
    public void onMonthlyLoaded(Monthly<T> result);
}
