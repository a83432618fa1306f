/*
 * Pairs a teacher's userId with the classLessonId of one lesson; both are plain settable strings,
 * and Serializable lets the bean travel in an Intent or bundle.
 */
package cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean;

import java.io.Serializable;

/**
 * A teacher's lesson in the class to remove.
 */
public class TeacherUploadBean implements Serializable {

    private String userId;
    private String classLessonId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClassLessonId() {
        return classLessonId;
    }

    public void setClassLessonId(String classLessonId) {
        this.classLessonId = classLessonId;
    }
}
