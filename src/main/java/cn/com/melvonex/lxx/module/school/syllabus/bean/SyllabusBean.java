package cn.com.melvonex.lxx.module.school.syllabus.bean;

import java.io.Serializable;

/**
 * 一个班级的课表: syllabusUrl is the uploaded image ("" when none); update 1 = the user may upload
 * or delete it. Handed to each page in its arguments, so Serializable.
 */
public class SyllabusBean implements Serializable {
    private String classId;
    private String className;
    private String syllabusUrl;
    private int update;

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

    public String getSyllabusUrl() {
        return syllabusUrl;
    }

    public void setSyllabusUrl(String syllabusUrl) {
        this.syllabusUrl = syllabusUrl;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }
}
