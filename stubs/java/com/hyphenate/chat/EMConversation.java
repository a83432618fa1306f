// Stands in for the Easemob IM SDK (com.hyphenate.chat.EMConversation): one conversation of the logged-in user, kept on this device.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * All messages of the conversation are stored (oldest first); the newest part of them is loaded in
 * memory (getAllMessages). Loading the store keeps only the last message in memory, as the SDK
 * does; loadMoreMsgFromDB brings older ones in. New messages are stored and loaded.
 */
public class EMConversation {

    public enum EMConversationType {Chat, GroupChat, ChatRoom}

    private final EMChatManager manager;
    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> stored = new ArrayList<EMMessage>();
    /** Index in stored of the first message loaded in memory. */
    private int loadedFrom;

    EMConversation(EMChatManager manager, String conversationId, EMConversationType type) {
        this.manager = manager;
        this.conversationId = conversationId;
        this.type = type;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    /** The newest stored message, or null. */
    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    /** The messages loaded in memory, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(stored.subList(loadedFrom, stored.size()));
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    /**
     * Loads up to pageSize stored messages older than startMsgId (null or "": older than the ones
     * loaded) into memory and returns them, oldest first.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = loadedFrom;
        if (startMsgId != null && startMsgId.length() > 0) {
            for (int i = 0; i < stored.size(); i++) {
                if (stored.get(i).getMsgId().equals(startMsgId)) {
                    end = i;
                    break;
                }
            }
        }
        int start = Math.max(0, end - Math.max(0, pageSize));
        loadedFrom = Math.min(loadedFrom, start);
        return new ArrayList<EMMessage>(stored.subList(start, end));
    }

    /** Drops the messages from memory only; they stay stored. */
    public synchronized void clear() {
        loadedFrom = stored.size();
    }

    /** Deletes all messages, in memory and stored. */
    public void clearAllMessages() {
        synchronized (this) {
            stored.clear();
            loadedFrom = 0;
        }
        manager.save();
    }

    public void markAllMessagesAsRead() {
        synchronized (this) {
            for (EMMessage message : stored) {
                message.setUnread(false);
            }
        }
        manager.save();
    }

    /** Received messages not read yet. */
    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : stored) {
            if (message.direct() == EMMessage.Direct.RECEIVE && message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    // ---- used by the chat manager ----

    synchronized void append(EMMessage message) {
        stored.add(message);
    }

    /** Puts a stored message back when the store is loaded; only the last one stays in memory. */
    synchronized void restore(EMMessage message) {
        stored.add(message);
        loadedFrom = stored.size() - 1;
    }

    synchronized List<EMMessage> storedMessages() {
        return new ArrayList<EMMessage>(stored);
    }
}
