// Stands in for the Easemob IM SDK (com.hyphenate.chat): the conversations of the logged-in user, kept on this device.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * There is no IM server: a sent message lands in its conversation (read, for its sender); a message
 * for the logged-in user reaches this device only through receiveMessage, which stores it unread and
 * tells the message listeners, as the SDK does when a message arrives. Conversations are kept per
 * user in the app's files (hyphenate/<user>/conversations.json).
 */
public class EMChatManager {

    private final EMClient client;
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<EMMessageListener>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** Loads the current user's stored conversations into memory (the last message of each). */
    public synchronized void loadAllConversations() {
        conversations.clear();
        File file = storeFile();
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            JSONArray list = new JSONObject(read(file)).getJSONArray("conversations");
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                EMConversation conversation = new EMConversation(this, c.getString("id"),
                        EMConversation.EMConversationType.valueOf(c.getString("type")));
                JSONArray messages = c.getJSONArray("messages");
                for (int j = 0; j < messages.length(); j++) {
                    conversation.restore(EMMessage.fromJson(messages.getJSONObject(j)));
                }
                conversations.put(conversation.conversationId(), conversation);
            }
        } catch (JSONException | IOException e) {
            conversations.clear();
        }
    }

    /** The conversation, or null when there is none. */
    public synchronized EMConversation getConversation(String id) {
        return id == null ? null : conversations.get(id);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        return getConversation(id, type, false);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = getConversation(id);
        if (conversation == null && createIfNotExists && id != null && client.getCurrentUser() != null) {
            conversation = new EMConversation(this, id, type);
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /** A copy: conversation id to conversation, empty ones included. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new HashMap<String, EMConversation>(conversations);
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Sends as the logged-in user: the message gets its sender and time and lands in the
     * conversation with its receiver (the group for a group message), read. Command messages have
     * no one to reach on this device and are dropped.
     */
    public void sendMessage(EMMessage message) {
        String user = client.getCurrentUser();
        if (user == null || message.getTo() == null) {
            return;
        }
        message.setFrom(user);
        message.setMsgTime(System.currentTimeMillis());
        message.setUnread(false);
        if (message.getType() == EMMessage.Type.CMD) {
            return;
        }
        synchronized (this) {
            getConversation(message.getTo(), typeOf(message), true).append(message);
        }
        save();
    }

    /**
     * Delivers a message to the logged-in user, as the IM server would: a chat message is stored
     * unread in its conversation (the sender's, or the group's) and the message listeners hear of
     * it; a command message only goes to the listeners. Messages of a blocked group are dropped.
     * The listeners are called on the calling thread.
     */
    public void receiveMessage(EMMessage message) {
        String user = client.getCurrentUser();
        if (user == null || message.getFrom() == null) {
            return;
        }
        if (message.getTo() == null) {
            message.setTo(user);
        }
        List<EMMessage> list = Collections.singletonList(message);
        if (message.getType() == EMMessage.Type.CMD) {
            for (EMMessageListener listener : messageListeners) {
                listener.onCmdMessageReceived(list);
            }
            return;
        }
        if (message.getChatType() != EMMessage.ChatType.Chat && client.groupManager().isBlocked(message.getTo())) {
            return;
        }
        message.setUnread(true);
        synchronized (this) {
            getConversation(message.conversationId(), typeOf(message), true).append(message);
        }
        save();
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageReceived(list);
        }
    }

    /** Removes the conversation (and its stored messages); true when there was one. */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        boolean removed;
        synchronized (this) {
            removed = conversations.remove(id) != null;
        }
        save();
        return removed;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    // ---- used by the client ----

    synchronized void reset() {
        conversations.clear();
        messageListeners.clear();
    }

    synchronized void unload() {
        conversations.clear();
    }

    /** Writes the current user's conversations with all their messages. */
    synchronized void save() {
        File file = storeFile();
        if (file == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray();
            for (EMConversation conversation : conversations.values()) {
                JSONArray messages = new JSONArray();
                for (EMMessage message : conversation.storedMessages()) {
                    messages.put(message.toJson());
                }
                JSONObject c = new JSONObject();
                c.put("id", conversation.conversationId());
                c.put("type", conversation.getType().name());
                c.put("messages", messages);
                list.put(c);
            }
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(new JSONObject().put("conversations", list).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (JSONException | IOException e) {
            // kept in memory only
        }
    }

    private File storeFile() {
        File dir = client.userDir();
        return dir == null ? null : new File(dir, "conversations.json");
    }

    private static EMConversation.EMConversationType typeOf(EMMessage message) {
        switch (message.getChatType()) {
            case GroupChat:
                return EMConversation.EMConversationType.GroupChat;
            case ChatRoom:
                return EMConversation.EMConversationType.ChatRoom;
            default:
                return EMConversation.EMConversationType.Chat;
        }
    }

    static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
                off += n;
            }
            return new String(buf, 0, off, "UTF-8");
        } finally {
            in.close();
        }
    }
}
