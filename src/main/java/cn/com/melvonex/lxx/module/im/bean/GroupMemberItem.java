/*
 * Holds one group member's userId, userName and avatar as plain settable fields with no checks, so
 * absent values stay null. Being Serializable, a whole member list can be passed in an Intent
 * extra.
 */
package cn.com.melvonex.lxx.module.im.bean;

import java.io.Serializable;

/**
 * One member of a group chat (item of groupUserList).
 */
public class GroupMemberItem implements Serializable {

    private String userId;
    private String userName;
    private String avatar;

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
}
