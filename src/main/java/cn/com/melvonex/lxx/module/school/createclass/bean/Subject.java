/*
 * Mutable id-and-name pair filled through setters; until they run, lessonId reads 0 and lessonName
 * reads null.
 */
package cn.com.melvonex.lxx.module.school.createclass.bean;

/**
 * A subject a teacher can teach.
 */
public class Subject {

    private int lessonId;
    private String lessonName;

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public void setLessonName(String lessonName) {
        this.lessonName = lessonName;
    }
}
