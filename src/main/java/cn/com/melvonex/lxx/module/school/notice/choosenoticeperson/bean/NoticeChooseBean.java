/*
 * Serializable holder for a response payload made of two lists, one of NoticeClassesBean and one
 * of NoticeUserBean. It is filled and read through plain getters and setters, and toString prints
 * both lists.
 */
package cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description  选择通知接收人接口返回的固定格式
 */

public class NoticeChooseBean implements Serializable {
    /**
     * Both lists stay null until set, and the getters return the held list itself, so a caller
     * that edits it changes this bean.
     */
    private ArrayList<NoticeClassesBean> classes;
    private ArrayList<NoticeUserBean> teachers;

    public ArrayList<NoticeClassesBean> getClasses() {
        return classes;
    }

    public void setClasses(ArrayList<NoticeClassesBean> classes) {
        this.classes = classes;
    }

    public ArrayList<NoticeUserBean> getTeachers() {
        return teachers;
    }

    public void setTeachers(ArrayList<NoticeUserBean> teachers) {
        this.teachers = teachers;
    }

    @Override
    public String toString() {
        return "NoticeChooseBean{" +
                "classes=" + classes +
                ", teachers=" + teachers +
                '}';
    }
}
