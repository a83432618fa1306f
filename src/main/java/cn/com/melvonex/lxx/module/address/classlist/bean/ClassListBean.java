/*
 * Serializable holder that groups class members into three lists of ClassListItemBean (parents,
 * students and teachers) next to an integer user type. Each list starts empty rather than null, so
 * a getter returns a usable list until a setter replaces it. Setters keep the caller's list
 * itself, so the caller's later changes show here.
 */
package cn.com.melvonex.lxx.module.address.classlist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassListBean implements Serializable {

    private int userType;
    private ArrayList<ClassListItemBean> parents = new ArrayList<>();
    private ArrayList<ClassListItemBean> students = new ArrayList<>();
    private ArrayList<ClassListItemBean> teachers = new ArrayList<>();

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public ArrayList<ClassListItemBean> getParents() {
        return parents;
    }

    public void setParents(ArrayList<ClassListItemBean> parents) {
        this.parents = parents;
    }

    public ArrayList<ClassListItemBean> getStudents() {
        return students;
    }

    public void setStudents(ArrayList<ClassListItemBean> students) {
        this.students = students;
    }

    public ArrayList<ClassListItemBean> getTeachers() {
        return teachers;
    }

    public void setTeachers(ArrayList<ClassListItemBean> teachers) {
        this.teachers = teachers;
    }
}
