/*
 * Holds one day's group of sport records together with their calorie total, which
 * SportRecordAdapter updates by hand whenever it adds or removes records.
 */
package com.privavo.cloud.ui.sport;

import com.privavo.cloud.models.SportBaseRecord;

import java.util.ArrayList;
import java.util.List;

class DaySection {
    int calories;
    List<SportBaseRecord> records;

    public DaySection() {
        this.records = new ArrayList<>();
    }

    public int getCalories() {
        return calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public List<SportBaseRecord> getRecords() {
        return records;
    }
}
