/*
 * Holds one member's userId, int userType code and classLessonId as plain settable fields with no
 * checks. An unset userType reads 0, which matches none of the three codes, and Serializable lets
 * the bean travel in an intent.
 */
package cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean;

import java.io.Serializable;

/**
 * One member to remove in the older removal request (userType 1 student, 2 parent, 4 teacher).
 */
public class DeleteUserBean implements Serializable {

    private String userId;
    private int userType;
    private String classLessonId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getClassLessonId() {
        return classLessonId;
    }

    public void setClassLessonId(String classLessonId) {
        this.classLessonId = classLessonId;
    }
}
