/*
 * Base for sport records: stores calories and leaves name, dates, id and amount to subclasses.
 */
package com.privavo.cloud.models;

import com.privavo.cloud.CloudApplication;
import com.valvidor.tangguoyun.R;

import java.io.Serializable;
import java.util.Date;

public abstract class SportBaseRecord implements Serializable {
    // 消耗热量
    private int calories;

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    /**
     * Compares getName() with the pedometer title resource, so any subclass whose name equals that
     * text counts as a pedometer record.
     */
    public boolean isPedometer() {
        return getName().equals(CloudApplication.getInstance().getString(R.string.healthmanage_pedometer_title));
    }

    public abstract Date getBeginDateTime();

    public abstract long getId();

    public abstract Date getDate();

    public abstract int getSportAmount();

    public abstract String getName();
}
