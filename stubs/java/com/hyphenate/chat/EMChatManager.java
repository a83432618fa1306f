// Stands in for the Easemob IM SDK (com.hyphenate.chat): the conversations of the logged-in user, kept on this device.
package com.hyphenate.chat;

public class EMChatManager {

    private final EMClient client;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** Loads the current user's stored conversations into memory; none are stored yet. */
    public void loadAllConversations() {
    }
}
