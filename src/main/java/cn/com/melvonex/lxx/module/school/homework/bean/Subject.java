package cn.com.melvonex.lxx.module.school.homework.bean;

import java.io.Serializable;

/**
 * A subject homework can be set in; select marks the one the homework's title names. Serializable:
 * the list goes to SelectTitleActivity in the intent.
 */
public class Subject implements Serializable {

    private int lessonId;
    private String lessonName;
    private boolean select;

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

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
