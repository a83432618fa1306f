/*
 * Holds the data of one conversation-list row as plain fields with getters and setters and no
 * logic or checks, so fields never set stay null, 0 or false. Whether the peer fields or the group
 * fields are filled goes with type, and pinning is carried by top together with toTopTime.
 */
package cn.com.melvonex.lxx.module.im.bean;

import android.text.style.ImageSpan;
import com.hyphenate.chat.EMMessage;

/**
 * One row of the conversation list: type 1 single chat, 2 group chat, 0 not known; the peer or group,
 * the last message and its time, and whether (since when) the conversation is pinned.
 */
public class ImMsgListItemBean {

    /**
     * Reads 0, not known, until setType is called.
     */
    private int type;
    /**
     * userId, userName and userAvator describe the peer of a single chat.
     */
    private String userId;
    private String userName;
    private String userAvator;
    /**
     * groupName, groupAvator and appGroupId describe a group chat; appGroupId is the group's id on
     * the app's server, separate from conversationId.
     */
    private String groupName;
    private String groupAvator;
    private String appGroupId;
    /**
     * Key of the IM conversation this row stands for.
     */
    private String conversationId;
    private String lastMsg;
    /**
     * The SDK's type of the last message, kept next to its text in lastMsg.
     */
    private EMMessage.Type lastMsgType;
    /**
     * time is a long, while toTopTime, the moment of pinning, is kept as a String.
     */
    private long time;
    /**
     * A ready ImageSpan that stays null unless set.
     */
    private ImageSpan bigExpression;
    private boolean top;
    private String toTopTime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvator() {
        return userAvator;
    }

    public void setUserAvator(String userAvator) {
        this.userAvator = userAvator;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvator() {
        return groupAvator;
    }

    public void setGroupAvator(String groupAvator) {
        this.groupAvator = groupAvator;
    }

    public String getAppGroupId() {
        return appGroupId;
    }

    public void setAppGroupId(String appGroupId) {
        this.appGroupId = appGroupId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public EMMessage.Type getLastMsgType() {
        return lastMsgType;
    }

    public void setLastMsgType(EMMessage.Type lastMsgType) {
        this.lastMsgType = lastMsgType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ImageSpan getBigExpression() {
        return bigExpression;
    }

    public void setBigExpression(ImageSpan bigExpression) {
        this.bigExpression = bigExpression;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public String getToTopTime() {
        return toTopTime;
    }

    public void setToTopTime(String toTopTime) {
        this.toTopTime = toTopTime;
    }
}
