/*
 * Mutable person entry with a getter and setter for each String field; Serializable, so lists of
 * it can be put in Intent extras as long as the list type is serializable too.
 */
package cn.com.melvonex.lxx.module.school.notice.bean;

import java.io.Serializable;

/**
 * One person in a notice's signed or unsigned list (userTypeName is shown as "(爸爸)").
 */
public class NoticeDetailBeanItem implements Serializable {
    private String userId;
    private String userName;
    private String avatar;
    private String userTypeName;
    /**
     * Plain text as received; nothing here parses or checks it.
     */
    private String signDate;
    /**
     * Kept as a String, so leading zeros and a leading plus sign survive, which a numeric type
     * would drop.
     */
    private String mobile;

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

    public String getUserTypeName() {
        return userTypeName;
    }

    public void setUserTypeName(String userTypeName) {
        this.userTypeName = userTypeName;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
