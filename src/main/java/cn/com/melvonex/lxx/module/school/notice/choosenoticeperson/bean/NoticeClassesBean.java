/*
 * Getter-only Serializable class entry; serializing it also serializes both user lists, so
 * NoticeUserBean must be Serializable or writing fails with NotSerializableException.
 */
package cn.com.melvonex.lxx.module.school.notice.choosenoticeperson.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A class the sender may notify, with its parents and students (senderObjectList).
 */
public class NoticeClassesBean implements Serializable {
    private String classId;
    private String className;
    /**
     * Parents and students are kept apart, each null when absent.
     */
    private ArrayList<NoticeUserBean> parents;
    private ArrayList<NoticeUserBean> students;

    public String getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public ArrayList<NoticeUserBean> getParents() {
        return parents;
    }

    public ArrayList<NoticeUserBean> getStudents() {
        return students;
    }
}
