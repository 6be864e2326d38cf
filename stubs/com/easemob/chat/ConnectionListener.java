// Stand-in for the Easemob chat SDK's connection listener (com.easemob.chat.ConnectionListener).
package com.easemob.chat;

public interface ConnectionListener {

    void onConnected();

    void onDisConnected(String error);

    void onReConnected();

    void onReConnecting();

    void onConnecting(String progress);
}
