/*
 * Serializable wrapper for one list of ClubSonJoinBean entries, held under result and read or
 * replaced whole through its getter and setter.
 */
package cn.com.melvonex.lxx.module.school.club.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 孩子创建和加入社团的反馈数据bean
 */
public class ClubParentSonList implements Serializable{

    /**
     * Null until setResult is called; the getter returns the stored list itself, so changes made
     * by a caller show up here.
     */
    private ArrayList<ClubSonJoinBean> result;

    public ArrayList<ClubSonJoinBean> getResult() {
        return result;
    }

    public void setResult(ArrayList<ClubSonJoinBean> result) {
        this.result = result;
    }
}
