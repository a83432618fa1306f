/*
 * Serializable record for one entry of a class list, each field with a plain getter and setter. It
 * holds string identifiers, a user name, an avatar value, a lesson name, a parent type and an
 * integer adviser value. Unset strings stay null and adviser stays zero, so callers must handle
 * fields the data did not fill.
 */
package cn.com.melvonex.lxx.module.address.classlist.bean;

import java.io.Serializable;

public class ClassListItemBean implements Serializable {

    private String classLessonId;
    /**
     * Held as a string here, while BindChildrenActivity sends its relation code as an integer
     * turned into text.
     */
    private String parentType;
    private String sonId;
    private String userId;
    private String userName;
    private String avatar;
    private int adviser;
    private String lessonName;

    public String getClassLessonId() {
        return classLessonId;
    }

    public void setClassLessonId(String classLessonId) {
        this.classLessonId = classLessonId;
    }

    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }

    public String getSonId() {
        return sonId;
    }

    public void setSonId(String sonId) {
        this.sonId = sonId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public int getAdviser() {
        return adviser;
    }

    public void setAdviser(int adviser) {
        this.adviser = adviser;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }
}
