// Stands in for the Easemob IM SDK (com.hyphenate.chat): the IM groups of the logged-in user, kept on this device.
package com.hyphenate.chat;

public class EMGroupManager {

    private final EMClient client;

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    /** Loads the current user's stored groups into memory; none are stored yet. */
    public void loadAllGroups() {
    }
}
