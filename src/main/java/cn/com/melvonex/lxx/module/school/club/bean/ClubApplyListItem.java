/*
 * Holds one join request as the server sends it, with every id as a string. Only applyStatus has a
 * setter, so the status is the one value that can change on the device after it is read.
 */
package cn.com.melvonex.lxx.module.school.club.bean;

/**
 * One request to join a club: remark is the applicant's reason, applyStatus 0 waiting, otherwise
 * agreed.
 */
public class ClubApplyListItem {

    private String applyId;
    private String userId;
    private String userName;
    private String avatar;
    private String remark;
    private String createdTime;
    private int applyStatus;

    public String getApplyId() {
        return applyId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public int getApplyStatus() {
        return applyStatus;
    }

    /**
     * Lets a request's status be changed in place after it is read.
     */
    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }
}
