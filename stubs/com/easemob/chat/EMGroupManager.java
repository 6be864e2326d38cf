// Stand-in for the Easemob chat SDK's group manager (com.easemob.chat.EMGroupManager): keeps the
// group listeners a chat screen registers. The stand-in has no group server, so no group is ever
// removed or destroyed from outside.
package com.easemob.chat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    private static final EMGroupManager instance = new EMGroupManager();

    final List<GroupReomveListener> listeners = new CopyOnWriteArrayList<GroupReomveListener>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void addGroupChangeListener(GroupReomveListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGroupChangeListener(GroupReomveListener listener) {
        listeners.remove(listener);
    }
}
