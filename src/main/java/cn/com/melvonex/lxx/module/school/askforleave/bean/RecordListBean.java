/*
 * Holds one entry of a leave request's approval history as a plain mutable value object. The
 * constructor or the setters fill it, and the getters read it back, with no checks or derived
 * state. It implements Serializable so it can be put into an Intent or Bundle, which requires
 * every field to stay serializable.
 */
package cn.com.melvonex.lxx.module.school.askforleave.bean;

import java.io.Serializable;

/**
 * 申请记录bean
 */

public class RecordListBean implements Serializable {

    private String userName;
    private String avatar;
    /**
     * Kept as a string exactly as received; nothing here parses or validates it as a date.
     */
    private String operatorDate;
    private long userId;
    private String remark;
    /**
     * The numeric code and the text in approvalTypeMean are stored independently, and neither
     * setter updates the other, so callers must keep the two consistent.
     */
    private int approvalType;
    private String approvalTypeMean;

    /**
     * The no-argument constructor leaves every string null and both numbers at zero, for code that
     * fills the fields through setters.
     */
    public RecordListBean() {
    }

    public RecordListBean(String userName, String avatar, String operatorDate, long userId, String remark, int approvalType, String approvalTypeMean) {
        this.userName = userName;
        this.avatar = avatar;
        this.operatorDate = operatorDate;
        this.userId = userId;
        this.remark = remark;
        this.approvalType = approvalType;
        this.approvalTypeMean = approvalTypeMean;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public String getOperatorDate() {
        return operatorDate;
    }

    public void setOperatorDate(String operatorDate) {
        this.operatorDate = operatorDate;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getApprovalType() {
        return approvalType;
    }

    public void setApprovalType(int approvalType) {
        this.approvalType = approvalType;
    }

    public String getApprovalTypeMean() {
        return approvalTypeMean;
    }

    public void setApprovalTypeMean(String approvalTypeMean) {
        this.approvalTypeMean = approvalTypeMean;
    }
}
