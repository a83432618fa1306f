/*
 * Serializable holder for three lists of parent, student and teacher entries. Each list starts
 * empty, so a getter returns a list rather than null until a setter replaces it.
 */
package cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DeleteUserBean2 implements Serializable{
    private ArrayList<ParentUploadBean> parents = new ArrayList<ParentUploadBean>();
    private ArrayList<StudentUploadBean> students = new ArrayList<StudentUploadBean>();
    private ArrayList<TeacherUploadBean> teachers = new ArrayList<TeacherUploadBean>();

    public ArrayList<ParentUploadBean> getParents() {
        return parents;
    }

    /**
     * Stores the given list as it is, so passing null makes getParents return null, and later
     * changes to the caller's list show through here.
     */
    public void setParents(ArrayList<ParentUploadBean> parents) {
        this.parents = parents;
    }

    public ArrayList<StudentUploadBean> getStudents() {
        return students;
    }

    public void setStudents(ArrayList<StudentUploadBean> students) {
        this.students = students;
    }

    public ArrayList<TeacherUploadBean> getTeachers() {
        return teachers;
    }

    public void setTeachers(ArrayList<TeacherUploadBean> teachers) {
        this.teachers = teachers;
    }
}
