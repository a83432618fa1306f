/*
 * Serializable holder for one recipient's id, display name, avatar and parentType, so it can be
 * put into a Bundle or an Intent extra. It does no checking, and each field stays null until its
 * setter is called.
 */
package cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.bean;

import java.io.Serializable;

/**
 * A person (or a class or group node) in the recipient tree; parentType is shown as "(爸爸)".
 */
public class NoticeUserBean implements Serializable {
    /**
     * Identifies the recipient. Nothing here makes it unique or non-null, so code that matches
     * recipients by id must allow for null.
     */
    private String userId;
    private String userName;
    private String avatar;
    private String parentType;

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

    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }
}
