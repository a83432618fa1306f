package cn.com.melvonex.lxx.module.school.club.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One child of the parent with the clubs the child has joined and the school's other clubs.
 */
public class ClubSonJoinBean implements Serializable {

    private String userId;
    private String userName;
    private ArrayList<Association> joinList;
    private ArrayList<Association> unJoinList;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public ArrayList<Association> getJoinList() {
        return joinList;
    }

    public ArrayList<Association> getUnJoinList() {
        return unJoinList;
    }
}
