package cn.com.melvonex.lxx.module.school.askforleave.bean;

import cn.com.melvonex.lxx.module.commonbean.ImageBean;

import java.util.ArrayList;

/**
 * 请假详情 (result of ASKFORLEAVE_GET_LEAVE_DETAILS): the request, who applied, who approves it now,
 * its photos and its approval records. status as in MySponsorListItemBean.
 */
public class LeaveDetailsBean {
    private long leaveId;
    private String title;
    private String applyTypeMean;
    private String startTime;
    private String endTime;
    private String days;
    private String applyContent;
    private ArrayList<ImageBean> images;
    private int status;
    private String statusMean;
    private String createdTime;
    private long applyUserId;
    private String avatar;
    private long approveUserId;
    private String approveUserName;
    private ArrayList<RecordListBean> recordList;

    public long getLeaveId() {
        return leaveId;
    }

    public String getTitle() {
        return title;
    }

    public String getApplyTypeMean() {
        return applyTypeMean;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getDays() {
        return days;
    }

    public String getApplyContent() {
        return applyContent;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMean() {
        return statusMean;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public long getApplyUserId() {
        return applyUserId;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getApproveUserId() {
        return approveUserId;
    }

    public String getApproveUserName() {
        return approveUserName;
    }

    public ArrayList<RecordListBean> getRecordList() {
        return recordList;
    }
}
