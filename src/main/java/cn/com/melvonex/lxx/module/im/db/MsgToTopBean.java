/*
 * Mutable holder whose three fields are all strings, matching the TEXT columns DBManager reads and
 * writes. The pinned flag and the time are therefore text, not a boolean and a long.
 */
package cn.com.melvonex.lxx.module.im.db;

import java.io.Serializable;

/**
 * A row of msg_to_top_table: whether a conversation is pinned ("1"/"0") and since when (ms).
 */
public class MsgToTopBean implements Serializable {

    private String conversationId;
    private String isToTop;
    private String time;

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getIsToTop() {
        return isToTop;
    }

    public void setIsToTop(String isToTop) {
        this.isToTop = isToTop;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
