package cn.com.melvonex.lxx.module.school.club.bean;

import java.util.ArrayList;

/**
 * The club list of the older club screens: mine 1 means associationList holds the user's own clubs,
 * otherwise it holds recommended clubs.
 */
public class AssociationData {

    private ArrayList<Association> associationList = new ArrayList<>();
    private int mine;

    public ArrayList<Association> getAssociationList() {
        return associationList;
    }

    public int getMine() {
        return mine;
    }
}
