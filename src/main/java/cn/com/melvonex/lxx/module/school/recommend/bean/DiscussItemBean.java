/*
 * Serializable data holder for one discussion comment: its ids, author name, photo URL, creation
 * time as text, content, praise state and count, and the embedded sub-replies. DiscussListAdapter
 * reads these fields to bind one row. Being Serializable, an instance can be placed in an Intent
 * or Bundle.
 */
package cn.com.melvonex.lxx.module.school.recommend.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DiscussItemBean implements Serializable{
    private String hotId;
    private String commentId;
    private String createUserId;
    private String photo;
    private String createUserName;
    private String createTime;
    private String content;
    private int praiseCount;
    /**
     * Total number of replies, which can exceed the size of receiveComment; the adapter shows its
     * more-replies button when it does.
     */
    private int totalReceive;
    /**
     * Embedded replies. May be null, which the adapter treats like an empty list by hiding the
     * reply area.
     */
    private ArrayList<SubReplyBean> receiveComment;

    public int getTotalReceive() {
        return totalReceive;
    }

    public void setTotalReceive(int totalReceive) {
        this.totalReceive = totalReceive;
    }

    public ArrayList<SubReplyBean> getReceiveComment() {
        return receiveComment;
    }

    public void setReceiveComment(ArrayList<SubReplyBean> receiveComment) {
        this.receiveComment = receiveComment;
    }

    /**
     * The adapter treats 1 as already praised and any other value, including the default 0, as not
     * praised.
     */
    private int praiseFlag;

    public String getHotId() {
        return hotId;
    }
    public void setHotId(String hotId) {
        this.hotId = hotId;
    }
    public String getCommentId() {
        return commentId;
    }
    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }
    public String getCreateUserId() {
        return createUserId;
    }
    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }
    public String getPhoto() {
        return photo;
    }
    public void setPhoto(String photo) {
        this.photo = photo;
    }
    public String getCreateUserName() {
        return createUserName;
    }
    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }
    public String getCreateTime() {
        return createTime;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public int getPraiseCount() {
        return praiseCount;
    }
    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }
    public int getPraiseFlag() {
        return praiseFlag;
    }
    public void setPraiseFlag(int praiseFlag) {
        this.praiseFlag = praiseFlag;
    }
}
