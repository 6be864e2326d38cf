/*
 * Reads and writes the app's settings file. Simple values go straight through, and records are
 * kept as JSON under fixed keys. GsonUtil handles JSON for the wiki and pedometer records, and a
 * plain Gson handles the glucose sections.
 */
package com.privavo.cloud.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.privavo.cloud.CloudApplication;
import com.privavo.cloud.models.GlucoseSection;
import com.privavo.cloud.models.PedometerRecord;
import com.privavo.cloud.models.WikiRecords;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * The app's stored settings (one SharedPreferences file); objects are kept as JSON text.
 */
public class PreferenceHelper {
    private static final String NAME = "cloud_preferences";
    private static final String WIKI_RECORDS = "wiki_records";
    private static final String PEDOMETER_RECORD = "pedometer_record";
    private static final String GLUCOSE_SECTIONS = "glucose_sections";

    private final SharedPreferences preferences;

    /**
     * Private mode keeps the file readable by this app only.
     */
    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new helper on each call; every one reads the same file, so no state is lost.
     */
    public static PreferenceHelper getInstance() {
        return new PreferenceHelper(CloudApplication.getInstance());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // commit() writes to disk before returning, so a read right after sees the new value.
        preferences.edit().putBoolean(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public WikiRecords getWikiRecords() {
        // When nothing is stored, the null string goes to Gson, which returns null, so callers get
        // null.
        return GsonUtil.fromJson(preferences.getString(WIKI_RECORDS, null), WikiRecords.class);
    }

    public void saveWikiRecords(WikiRecords records) {
        putString(WIKI_RECORDS, GsonUtil.toJson(records));
    }

    public PedometerRecord getPedometerRecord() {
        return GsonUtil.fromJson(preferences.getString(PEDOMETER_RECORD, null), PedometerRecord.class);
    }

    public void savePedometerRecord(int steps, int calories, float distance, DateTime time) {
        PedometerRecord record = new PedometerRecord();
        record.setSteps(steps);
        record.setCalories(calories);
        record.setDistance(distance);
        // The same instant fills both the date and the last-update time. GsonUtil writes them as
        // "yyyy-MM-dd HH:mm:ss" text.
        record.setDate(time.toDate());
        record.setLast_update(time.toDate());
        putString(PEDOMETER_RECORD, GsonUtil.toJson(record));
    }

    public void saveSections(Map<String, GlucoseSection> sections) {
        // A fresh default Gson is used here, so GsonUtil's date format does not apply to these
        // sections.
        putString(GLUCOSE_SECTIONS, new Gson().toJson(sections));
    }
}
