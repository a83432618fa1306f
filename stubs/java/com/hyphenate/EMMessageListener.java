// Stands in for the Easemob IM SDK (com.hyphenate): listener of the messages that reach the logged-in user.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {

    /** Chat messages received (already stored in their conversations, unread). */
    void onMessageReceived(List<EMMessage> messages);

    /** Command messages received (not stored). */
    void onCmdMessageReceived(List<EMMessage> messages);
}
