package cn.com.melvonex.lxx.module.school.askforleave.bean;

/**
 * 请假列表的一行 (my requests and the requests to approve).
 * status: 0 已同意, 1 待审批, 2 已撤销, 3 已拒绝, 5 已转交; applyType "0" 事假, "1" 病假, "2" 其它.
 */
public class MySponsorListItemBean {
    private long leaveId;
    private String title;
    private String content;
    private int status;
    private String statusMean;
    private String applyType;
    private String avatar;
    private String createdTime;

    public long getLeaveId() {
        return leaveId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMean() {
        return statusMean;
    }

    public String getApplyType() {
        return applyType;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreatedTime() {
        return createdTime;
    }
}
