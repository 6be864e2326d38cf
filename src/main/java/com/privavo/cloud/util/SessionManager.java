/*
 * Keeps one process-wide key-value session in memory, with the logged-in user, wealth and a
 * timestamp stored under fixed keys. The five core methods are synchronized on the singleton, so
 * any thread can use the store. The many other accessors are aliases that call them.
 */
package com.privavo.cloud.util;

import android.app.Activity;

import com.privavo.cloud.SessionConfig;
import com.privavo.cloud.models.User;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * The app's in-memory session: one key-value store for the whole process. Session is its older
 * name and reads the same store.
 */
public class SessionManager {
    private static final SessionManager instance = new SessionManager();
    /**
     * The key for the timestamp; getLastStatisticsTime reads it and setLastCampaignTime writes it.
     */
    private static final String LAST_STATISTICS_TIME = "_last_statistics_time_";

    /**
     * Only the synchronized methods below touch this map.
     */
    final Map<String, Object> store = new HashMap<String, Object>();

    public static SessionManager getInstance() {
        return instance;
    }

    public static SessionManager getSession() {
        return instance;
    }

    public synchronized Object get(String key) {
        return store.get(key);
    }

    public synchronized void put(String key, Object value) {
        store.put(key, value);
    }

    public synchronized void remove(String key) {
        store.remove(key);
    }

    public synchronized boolean contains(String key) {
        return store.containsKey(key);
    }

    public synchronized void clear() {
        store.clear();
    }

    public void clearAll() {
        clear();
    }

    /** Nothing is kept across starts: login fills the session again. */
    public void load() {
    }

    public String getString(String key) {
        Object value = get(key);
        // Turns any stored object into its string form, and gives null when the key is missing.
        return value == null ? null : String.valueOf(value);
    }

    public Object getValue(String key) {
        return get(key);
    }

    public void setValue(String key, Object value) {
        put(key, value);
    }

    public Object getCache(String key) {
        return get(key);
    }

    public void putCache(String key, Object value) {
        put(key, value);
    }

    public Object getAttribute(String key) {
        return get(key);
    }

    public void putActivity(String key, Activity activity) {
        put(key, activity);
    }

    public void saveMap(String key, Map map) {
        put(key, map);
    }

    public int getWealth() {
        Object wealth = get(SessionConfig.Wealth);
        // Parses the stored value's text form, so an Integer or a numeric string both work. A
        // missing value gives 0, and non-numeric text throws NumberFormatException.
        return wealth == null ? 0 : Integer.parseInt(String.valueOf(wealth));
    }

    public User getUser() {
        // Casts whatever is stored under the user key; any object there that is not a User throws
        // ClassCastException.
        return (User) get(SessionConfig.USER);
    }

    public User getCurrentUser() {
        return getUser();
    }

    public void setUser(User user) {
        put(SessionConfig.USER, user);
    }

    public boolean isLoggedIn() {
        // Logged in means only that a User object is in the session.
        return getUser() != null;
    }

    public DateTime getLastStatisticsTime() {
        return (DateTime) get(LAST_STATISTICS_TIME);
    }

    public void setLastCampaignTime(DateTime time) {
        put(LAST_STATISTICS_TIME, time);
    }
}
