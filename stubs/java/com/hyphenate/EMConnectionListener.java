// Stands in for the Easemob IM SDK (com.hyphenate): listener of the IM connection state.
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    /** error: 206 the account logged in on another device, 207 the account was removed, else a network fault. */
    void onDisconnected(int error);
}
