/*
 * Holds the full state of one activity as a mutable, serializable data holder: identifiers,
 * creator details, text fields, a numeric status with its display text, three long time values,
 * and three lists of applicant and child records. Nothing here validates or derives a value; each
 * getter returns exactly what the matching setter or deserialization stored. toString concatenates
 * most fields into one line for logging.
 */
package cn.com.melvonex.lxx.module.school.active.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implementing Serializable lets the whole bean travel in an Intent extra or Bundle. Serializing
 * it succeeds only if the element classes stored in its three lists are Serializable too.
 */
public class ActiveDetailBean implements Serializable {

    /**
     * Both flags are plain ints rather than booleans, and this class gives their values no
     * meaning. They default to 0 until set. toString prints isEdit but not isAdmin.
     */
    private int isEdit;
    private int isAdmin;

    private String activityId;
    private String associationId;
    private String activeNotice;
    private String createrUserId;
    private String createrUserName;
    private String createrUserAvatar;
    private String activeAvatar;
    private String name;
    private String address;
    private String activeDes;
    /**
     * activeStatus and activeStatusMean are stored independently. Setting one never updates the
     * other, so callers must keep the code and its text in step.
     */
    private int activeStatus;
    private String className;
    private String activeStatusMean;
    /**
     * The three times are raw long values with no unit, range or ordering enforced here. A time
     * that is never set stays 0.
     */
    private long startTime;
    private long endTime;
    private long applyEndTime;
    /**
     * The lists start out empty, so the getters return a non-null list until a setter replaces it.
     * Passing null to a setter, or deserializing null, removes that guarantee.
     */
    private ArrayList<ActiveApplyUserBean> applyList = new ArrayList<>();
    private ArrayList<ActiveApplyUserBean> unApplyList = new ArrayList<>();
    private ArrayList<ActiveApplyChildBean> childrenList = new ArrayList<>();
    /**
     * studentStatus is a bare int; like the other int fields it reads 0 when the source never
     * supplied it.
     */
    private int studentStatus;

    public String getAssociationId() {
        return associationId;
    }

    public void setAssociationId(String associationId) {
        this.associationId = associationId;
    }

    public String getActiveNotice() {
        return activeNotice;
    }

    public void setActiveNotice(String activeNotice) {
        this.activeNotice = activeNotice;
    }

    public int getStudentStatus() {
        return studentStatus;
    }

    public void setStudentStatus(int studentStatus) {
        this.studentStatus = studentStatus;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCreaterUserId() {
        return createrUserId;
    }

    public void setCreaterUserId(String createrUserId) {
        this.createrUserId = createrUserId;
    }

    public String getCreaterUserName() {
        return createrUserName;
    }

    public void setCreaterUserName(String createrUserName) {
        this.createrUserName = createrUserName;
    }

    public String getCreaterUserAvatar() {
        return createrUserAvatar;
    }

    public void setCreaterUserAvatar(String createrUserAvatar) {
        this.createrUserAvatar = createrUserAvatar;
    }

    public String getActiveAvatar() {
        return activeAvatar;
    }

    public void setActiveAvatar(String activeAvatar) {
        this.activeAvatar = activeAvatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getActiveDes() {
        return activeDes;
    }

    public void setActiveDes(String activeDes) {
        this.activeDes = activeDes;
    }

    public int getActiveStatus() {
        return activeStatus;
    }

    public void setActiveStatus(int activeStatus) {
        this.activeStatus = activeStatus;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getActiveStatusMean() {
        return activeStatusMean;
    }

    public void setActiveStatusMean(String activeStatusMean) {
        this.activeStatusMean = activeStatusMean;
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

    /**
     * The getter hands out the bean's own list, not a copy, so adding to or clearing the returned
     * list changes this bean.
     */
    public ArrayList<ActiveApplyUserBean> getApplyList() {
        return applyList;
    }

    /**
     * The setter keeps the caller's reference as is, so later changes to that list show through
     * this bean, and a null is accepted.
     */
    public void setApplyList(ArrayList<ActiveApplyUserBean> applyList) {
        this.applyList = applyList;
    }

    public ArrayList<ActiveApplyUserBean> getUnApplyList() {
        return unApplyList;
    }

    public void setUnApplyList(ArrayList<ActiveApplyUserBean> unApplyList) {
        this.unApplyList = unApplyList;
    }

    public ArrayList<ActiveApplyChildBean> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(ArrayList<ActiveApplyChildBean> childrenList) {
        this.childrenList = childrenList;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Each string field is wrapped in single quotes and each numeric field is printed bare. The
     * lists are printed through their own toString, which in turn calls toString on every element.
     */
    @Override
    public String toString() {
        return "ActiveDetailBean{" +
                "isEdit=" + isEdit +
                ", activityId='" + activityId + '\'' +
                ", associationId='" + associationId + '\'' +
                ", createrUserId='" + createrUserId + '\'' +
                ", createrUserName='" + createrUserName + '\'' +
                ", createrUserAvatar='" + createrUserAvatar + '\'' +
                ", activeAvatar='" + activeAvatar + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", activeDes='" + activeDes + '\'' +
                ", activeStatus=" + activeStatus +
                ", className='" + className + '\'' +
                ", activeStatusMean='" + activeStatusMean + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", applyEndTime=" + applyEndTime +
                ", activeNotice='" + activeNotice + '\'' +
                ", applyList=" + applyList +
                ", unApplyList=" + unApplyList +
                ", childrenList=" + childrenList +
                ", studentStatus=" + studentStatus +
                '}';
    }
}
