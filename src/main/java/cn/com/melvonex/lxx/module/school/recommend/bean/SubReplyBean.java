/*
 * One reply under a comment: its author, whom it answers, its text and its creation time, all as
 * strings. It is Serializable, so it can travel in a Bundle or an Intent together with its
 * comment.
 */
package cn.com.melvonex.lxx.module.school.recommend.bean;

import java.io.Serializable;

/**
 * 评论的一条回复. receiveUserName is null for a reply to the comment itself, else the name of the
 * replier answered.
 */
public class SubReplyBean implements Serializable {
    private String createUserId;
    private String createUserName;
    private String receiveUserId;
    private String receiveUserName;
    /**
     * The reply text is stored exactly as received; nothing here trims or escapes it.
     */
    private String content;
    /**
     * Kept as the server's string and not parsed here, so any ordering or formatting is up to the
     * code that displays it.
     */
    private String createTime;

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(String receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getReceiveUserName() {
        return receiveUserName;
    }

    public void setReceiveUserName(String receiveUserName) {
        this.receiveUserName = receiveUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
