/*
 * Forwards each call to the SessionManager singleton, so values stored through either class are
 * seen by both.
 */
package com.privavo.cloud.util;

/**
 * The older name of SessionManager: the same store under the same keys.
 */
public class Session {
    /**
     * Created when the class loads; getSession always returns this one object.
     */
    private static final Session instance = new Session();

    public static Session getSession() {
        return instance;
    }

    public Object get(String key) {
        return SessionManager.getInstance().get(key);
    }

    public void put(String key, Object value) {
        SessionManager.getInstance().put(key, value);
    }

    public void remove(String key) {
        SessionManager.getInstance().remove(key);
    }

    public boolean contains(String key) {
        return SessionManager.getInstance().contains(key);
    }
}
