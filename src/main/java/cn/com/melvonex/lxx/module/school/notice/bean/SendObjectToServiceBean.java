/*
 * Mutable recipient entry for one class, filled through setters; the group flags and userIds are
 * independent, so a class may name whole groups, single users, or both.
 */
package cn.com.melvonex.lxx.module.school.notice.bean;

import java.util.ArrayList;

/**
 * One class of the recipients sent with a new notice: whole groups ("1"/"0") and single people.
 */
public class SendObjectToServiceBean {
    private String classId;
    /**
     * Group flags are text; null when never set, which differs from "0".
     */
    private String parentGroup;
    private String studentGroup;
    /**
     * setUserIds keeps the given list, so ids added to it afterwards are part of this bean too.
     */
    private ArrayList<String> userIds;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getParentGroup() {
        return parentGroup;
    }

    public void setParentGroup(String parentGroup) {
        this.parentGroup = parentGroup;
    }

    public String getStudentGroup() {
        return studentGroup;
    }

    public void setStudentGroup(String studentGroup) {
        this.studentGroup = studentGroup;
    }

    public ArrayList<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(ArrayList<String> userIds) {
        this.userIds = userIds;
    }
}
