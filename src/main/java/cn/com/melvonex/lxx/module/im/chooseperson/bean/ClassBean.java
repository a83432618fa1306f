/*
 * Serializable value holder that pairs a class's id and name with its users; it has only getters
 * and setters, so users stays null until it is set.
 */
package cn.com.melvonex.lxx.module.im.chooseperson.bean;

import java.io.Serializable;

/**
 * A class with its teachers, parents and students, offered for a group chat.
 */
public class ClassBean implements Serializable {

    private String classId;
    private String className;
    private ClassUsersBean users;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public ClassUsersBean getUsers() {
        return users;
    }

    public void setUsers(ClassUsersBean users) {
        this.users = users;
    }
}
