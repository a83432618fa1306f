/*
 * Serializable holder for two lists of Association objects, joinList and unJoinList; each list is
 * stored and returned whole by its getter and setter, with no copying and no null checks.
 */
package cn.com.melvonex.lxx.module.school.club.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ClubJoinList implements Serializable{

    private ArrayList<Association> unJoinList;
    private ArrayList<Association> joinList;

    public ArrayList<Association> getUnJoinList() {
        return unJoinList;
    }

    public void setUnJoinList(ArrayList<Association> unJoinList) {
        this.unJoinList = unJoinList;
    }

    public ArrayList<Association> getJoinList() {
        return joinList;
    }

    public void setJoinList(ArrayList<Association> joinList) {
        this.joinList = joinList;
    }
}
