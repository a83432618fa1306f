/*
 * Holds one class's members as three separate UserBean lists (parents, students and teachers),
 * each stored and returned as the same list object. It is Serializable, so it can be serialized
 * whole if UserBean is serializable too.
 */
package cn.com.melvonex.lxx.module.im.chooseperson.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassUsersBean implements Serializable {

    private ArrayList<UserBean> parents;
    private ArrayList<UserBean> students;
    private ArrayList<UserBean> teachers;

    public ArrayList<UserBean> getParents() {
        return parents;
    }

    public void setParents(ArrayList<UserBean> parents) {
        this.parents = parents;
    }

    public ArrayList<UserBean> getStudents() {
        return students;
    }

    public void setStudents(ArrayList<UserBean> students) {
        this.students = students;
    }

    public ArrayList<UserBean> getTeachers() {
        return teachers;
    }

    public void setTeachers(ArrayList<UserBean> teachers) {
        this.teachers = teachers;
    }
}
