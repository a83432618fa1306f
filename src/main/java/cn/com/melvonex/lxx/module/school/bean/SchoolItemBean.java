package cn.com.melvonex.lxx.module.school.bean;

import java.io.Serializable;

/**
 * One class the user belongs to, as listSchool returns it. active 1 = the current class; system 1 =
 * a class the user created that is not verified yet; create 1 = created by this user.
 */
public class SchoolItemBean implements Serializable {

    private String schoolId;
    private String schoolName;
    private String classId;
    private String className;
    private int active;
    private int system;
    private int create;

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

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

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public int getCreate() {
        return create;
    }

    public void setCreate(int create) {
        this.create = create;
    }
}
