package cn.com.melvonex.lxx.module.school.askforleave.bean;

import java.io.Serializable;

/**
 * 审批人: one teacher who may approve a leave (approver list, name search, transfer list).
 * selected is kept on the device only (the picker's tick).
 */
public class Approver implements Serializable {
    private long userId;
    private String userName;
    private String avatar;
    private String mobileNo;
    private boolean selected;

    public Approver() {
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getavatar() {
        return avatar;
    }

    public void setavatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
