/*
 * Serializable record of one sports item: its id and name, the applied count and the list of
 * SportTeacherMember entries, each with plain get/set access.
 */
package cn.com.melvonex.lxx.module.school.sportsmeet.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SportTeacherItemDetail implements Serializable{
    private String sportItemId;
    private String sportItemName;
    /**
     * The applied count is a String, so callers must parse it before doing arithmetic; it is not
     * derived from the size of the members list.
     */
    private String sportApplyNum;
    private ArrayList<SportTeacherMember> members;

    public String getSportItemId() {
        return sportItemId;
    }

    public void setSportItemId(String sportItemId) {
        this.sportItemId = sportItemId;
    }

    public String getSportItemName() {
        return sportItemName;
    }

    public void setSportItemName(String sportItemName) {
        this.sportItemName = sportItemName;
    }

    public String getSportApplyNum() {
        return sportApplyNum;
    }

    public void setSportApplyNum(String sportApplyNum) {
        this.sportApplyNum = sportApplyNum;
    }

    public ArrayList<SportTeacherMember> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<SportTeacherMember> members) {
        this.members = members;
    }
}
