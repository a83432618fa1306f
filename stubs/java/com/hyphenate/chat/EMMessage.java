// Stands in for the Easemob IM SDK (com.hyphenate.chat.EMMessage): one message, with its attributes, kept on this device.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum Direct {SEND, RECEIVE}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    /** Error code of a missing attribute. */
    private static final int ATTRIBUTE_NOT_FOUND = 500;

    private String msgId = UUID.randomUUID().toString();
    private String from;
    private String to;
    private Type type;
    private Direct direct;
    private ChatType chatType = ChatType.Chat;
    private long msgTime = System.currentTimeMillis();
    private boolean unread;
    private EMMessageBody body;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    /** An empty outgoing message of the type; sendMessage fills in sender, id and time. */
    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    /** An empty incoming message of the type, for EMChatManager.receiveMessage. */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.unread = true;
        return message;
    }

    /** An outgoing single-chat text message to the user (or, with setChatType(GroupChat), the group). */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.setReceipt(to);
        return message;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /** The conversation the message belongs to: the peer of a single chat, else the group. */
    public String conversationId() {
        return chatType == ChatType.Chat && direct == Direct.RECEIVE ? from : to;
    }

    /** A null text is kept as "". */
    public void setAttribute(String key, String value) {
        attributes.put(key, value == null ? "" : value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new HyphenateException(ATTRIBUTE_NOT_FOUND, "attribute " + key + " not found");
        }
        return String.valueOf(value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    // ---- kept on the device as JSON ----

    JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("msgId", msgId);
        o.put("from", from);
        o.put("to", to);
        o.put("type", type.name());
        o.put("direct", direct.name());
        o.put("chatType", chatType.name());
        o.put("msgTime", msgTime);
        o.put("unread", unread);
        // Only a text body is written here, so once reloaded through fromJson a message of any
        // other type has a null body, whereas the Easemob SDK's local store keeps image, voice,
        // file and other bodies too.
        if (body instanceof EMTextMessageBody) {
            o.put("txt", ((EMTextMessageBody) body).getMessage());
        }
        JSONObject attrs = new JSONObject();
        for (Map.Entry<String, Object> e : attributes.entrySet()) {
            attrs.put(e.getKey(), e.getValue());
        }
        o.put("attributes", attrs);
        return o;
    }

    static EMMessage fromJson(JSONObject o) throws JSONException {
        EMMessage m = new EMMessage(Type.valueOf(o.getString("type")), Direct.valueOf(o.getString("direct")));
        m.msgId = o.getString("msgId");
        m.from = o.optString("from", null);
        m.to = o.optString("to", null);
        m.chatType = ChatType.valueOf(o.getString("chatType"));
        m.msgTime = o.getLong("msgTime");
        m.unread = o.optBoolean("unread");
        if (o.has("txt")) {
            m.body = new EMTextMessageBody(o.getString("txt"));
        }
        JSONObject attrs = o.getJSONObject("attributes");
        Iterator<String> keys = attrs.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = attrs.get(key);
            // Only strings, booleans and ints are kept, and any other number comes back as its int
            // value (a stored long loses its high bits), whereas the Easemob SDK also offers long,
            // JSONObject and JSONArray attributes.
            if (value instanceof String || value instanceof Boolean || value instanceof Integer) {
                m.attributes.put(key, value);
            } else if (value instanceof Number) {
                m.attributes.put(key, ((Number) value).intValue());
            }
        }
        return m;
    }
}
