/*
 * A plain mutable holder: every field has a getter and a setter, nothing is checked or derived,
 * and until a setter runs the strings are null and time and position are zero.
 */
package cn.com.melvonex.lxx.module.im.bean;

/**
 * One hit of a chat record search: sender, text, time and the message's index in the conversation.
 */
public class SearchChatRecordItemBean {

    private String photoUrl;
    private String name;
    private String content;
    private long time;
    /**
     * An unset position reads 0, which is also the index of the first message, so the two cases
     * look the same.
     */
    private int position;

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
