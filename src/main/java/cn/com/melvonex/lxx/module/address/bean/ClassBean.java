/*
 * Carries one class of the contacts list as four strings with getters and setters. Its classId is
 * text, unlike the numeric id of a class search result.
 */
package cn.com.melvonex.lxx.module.address.bean;

import java.io.Serializable;

/**
 * One of my classes in the contacts list; its fields are what ClassListActivity's bundle needs.
 */
public class ClassBean implements Serializable {

    /**
     * Kept as a String and passed on unchanged as the classId bundle string.
     */
    private String classId;
    private String className;
    private String adviserId;
    private String adviserName;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAdviserId() {
        return adviserId;
    }

    public void setAdviserId(String adviserId) {
        this.adviserId = adviserId;
    }

    public String getAdviserName() {
        return adviserName;
    }

    public void setAdviserName(String adviserName) {
        this.adviserName = adviserName;
    }
}
