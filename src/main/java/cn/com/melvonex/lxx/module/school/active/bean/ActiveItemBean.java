/*
 * Holds the summary of one activity for list display. Every field here also exists, with the same
 * name and type, in ActiveDetailBean. It is a mutable, serializable holder whose getters and
 * setters only store and return values, and toString prints a subset of the fields for logging.
 */
package cn.com.melvonex.lxx.module.school.active.bean;

import java.io.Serializable;

/**
 * Serializable allows a single item to be passed in an Intent extra. Every field is a String or a
 * primitive, so serialization needs nothing more.
 */
public class ActiveItemBean implements Serializable {

    private String createrUserName;
    private String activeDes;
    private String activityId;
    private String name;
    private String className;
    private String address;
    /**
     * The start, end and apply-end times are raw longs with no unit or ordering enforced. Each
     * defaults to 0 when absent.
     */
    private long startTime;
    private long endTime;
    private long applyEndTime;
    /**
     * The numeric status and its text activeStatusMean are independent fields. Nothing here keeps
     * them consistent.
     */
    private int activeStatus;
    private String activeStatusMean;
    private String activeAvatar;

    public String getCreaterUserName() {
        return createrUserName;
    }

    public void setCreaterUserName(String createrUserName) {
        this.createrUserName = createrUserName;
    }

    public String getActiveDes() {
        return activeDes;
    }

    public void setActiveDes(String activeDes) {
        this.activeDes = activeDes;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getApplyEndTime() {
        return applyEndTime;
    }

    public void setApplyEndTime(long applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public String getActiveAvatar() {
        return activeAvatar;
    }

    public void setActiveAvatar(String activeAvatar) {
        this.activeAvatar = activeAvatar;
    }

    public String getActiveStatusMean() {
        return activeStatusMean;
    }

    public void setActiveStatusMean(String activeStatusMean) {
        this.activeStatusMean = activeStatusMean;
    }

    /**
     * The three long times are printed inside single quotes as if they were strings, for example
     * startTime='0' on an unset item. createrUserName and activeDes are left out of the output.
     */
    @Override
    public String toString() {
        return "ActiveItemBean{" +
                "activityId='" + activityId + '\'' +
                ", name='" + name + '\'' +
                ", className='" + className + '\'' +
                ", address='" + address + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", applyEndTime='" + applyEndTime + '\'' +
                ", activeStatus=" + activeStatus +
                ", activeStatusMean='" + activeStatusMean + '\'' +
                ", activeAvatar='" + activeAvatar + '\'' +
                '}';
    }
}
