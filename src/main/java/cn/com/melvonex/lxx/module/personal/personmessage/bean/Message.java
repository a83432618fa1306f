/*
 * Holds one system message with a getter and a setter for each field. Because it is Serializable,
 * it can travel in an Intent extra or a Bundle.
 */
package cn.com.melvonex.lxx.module.personal.personmessage.bean;

import java.io.Serializable;

/**
 * 系统消息: type 0 is a personal message, any other a system one; hasRead 1 once opened.
 */
public class Message implements Serializable {

    private long id;
    private String title;
    private String content;
    /**
     * Kept as the text it was received in; nothing here parses it.
     */
    private String createdTime;
    /**
     * An int defaults to 0, so a Message whose type was never set counts as personal.
     */
    private int type;
    /**
     * Also defaults to 0, unread, until it is set.
     */
    private int hasRead;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHasRead() {
        return hasRead;
    }

    public void setHasRead(int hasRead) {
        this.hasRead = hasRead;
    }
}
