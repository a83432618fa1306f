/*
 * Pairs a list of ClassBean entries with a separate list of UserBean friends. The setters store
 * the given lists as they are, without copying, and the getters return those same lists.
 */
package cn.com.melvonex.lxx.module.im.chooseperson.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description :全校的选择人集合
 *
 */
public class ClassesBean implements Serializable {

    private ArrayList<ClassBean> classData;
    private ArrayList<UserBean> friendData;

    public ArrayList<ClassBean> getClassData() {
        return classData;
    }

    public void setClassData(ArrayList<ClassBean> classData) {
        this.classData = classData;
    }

    public ArrayList<UserBean> getFriendData() {
        return friendData;
    }

    public void setFriendData(ArrayList<UserBean> friendData) {
        this.friendData = friendData;
    }
}
