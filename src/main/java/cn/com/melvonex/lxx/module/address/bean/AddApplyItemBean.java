/*
 * Carries one inbox row through plain getters and setters; every field except select mirrors
 * server data.
 */
package cn.com.melvonex.lxx.module.address.bean;

import java.io.Serializable;

/**
 * One application in the inbox (friend, join-class or link-child request). applyType: 1 friend,
 * 0/3 join a class, 2/4 link a child; dealResult: 0 pending, 1 accepted. select is the row's local
 * tick in edit mode, not sent by the server.
 */
public class AddApplyItemBean implements Serializable {

    private String id;
    private String userId;
    private String userName;
    private String avatar;
    /**
     * Left at the Java default of 0 when never set, which counts as a join-class application, not
     * a friend request.
     */
    private int applyType;
    private String content;
    /**
     * Left at the Java default of 0 when never set, which reads as pending.
     */
    private int dealResult;
    private String roleType;
    private String childrenName;
    /**
     * Starts false, so a row freshly built from a response is always unselected.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getApplyType() {
        return applyType;
    }

    public void setApplyType(int applyType) {
        this.applyType = applyType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDealResult() {
        return dealResult;
    }

    public void setDealResult(int dealResult) {
        this.dealResult = dealResult;
    }

    public String getRoleType() {
        return roleType;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public String getChildrenName() {
        return childrenName;
    }

    public void setChildrenName(String childrenName) {
        this.childrenName = childrenName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
