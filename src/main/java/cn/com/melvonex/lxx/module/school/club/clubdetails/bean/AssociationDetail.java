/*
 * Serializable holder for one association's details: its id, name, intro, creation time, the super
 * admin's id, name and avatar, two int fields and a list of member items. Every field is read and
 * written through plain getters and setters. The member list starts as an empty ArrayList, so
 * getUserList returns a non-null list unless setUserList is given null.
 */
package cn.com.melvonex.lxx.module.school.club.clubdetails.bean;

import cn.com.melvonex.lxx.module.school.club.bean.ClubMembersListItem;

import java.io.Serializable;
import java.util.ArrayList;

public class AssociationDetail implements Serializable {

    private String associationId;
    private String associationName;
    private String intro;
    private String createdTime;
    private String superAdminId;
    private String superAdminName;
    private String superAdminAvatar;
    /**
     * Plain int with no default other than 0; nothing in this class reads or checks it.
     */
    private int existsAdmin;
    /**
     * Like existsAdmin, defaults to 0 when never set.
     */
    private int userType;

    public int getExistsAdmin() {
        return existsAdmin;
    }

    public void setExistsAdmin(int existsAdmin) {
        this.existsAdmin = existsAdmin;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getAssociationId() {
        return associationId;
    }

    public void setAssociationId(String associationId) {
        this.associationId = associationId;
    }

    public String getAssociationName() {
        return associationName;
    }

    public void setAssociationName(String associationName) {
        this.associationName = associationName;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getSuperAdminId() {
        return superAdminId;
    }

    public void setSuperAdminId(String superAdminId) {
        this.superAdminId = superAdminId;
    }

    public String getSuperAdminName() {
        return superAdminName;
    }

    public void setSuperAdminName(String superAdminName) {
        this.superAdminName = superAdminName;
    }

    public String getSuperAdminAvatar() {
        return superAdminAvatar;
    }

    public void setSuperAdminAvatar(String superAdminAvatar) {
        this.superAdminAvatar = superAdminAvatar;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object.
     */
    public ArrayList<ClubMembersListItem> getUserList() {
        return userList;
    }

    public void setUserList(ArrayList<ClubMembersListItem> userList) {
        this.userList = userList;
    }

    /**
     * Java runs this initializer at construction even though it sits below the accessors, so a
     * freshly built object already holds an empty list.
     */
    private ArrayList<ClubMembersListItem> userList = new ArrayList<>();

    @Override
    public String toString() {
        // existsAdmin is left out of the text, userType is quoted although it is an int, and
        // userList prints through ArrayList.toString, which calls each item's own toString.
        return "AssociationDetail{" +
                "associationId='" + associationId + '\'' +
                ", associationName='" + associationName + '\'' +
                ", intro='" + intro + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", superAdminId='" + superAdminId + '\'' +
                ", superAdminName='" + superAdminName + '\'' +
                ", superAdminAvatar='" + superAdminAvatar + '\'' +
                ", userType='" + userType + '\'' +
                ", userList=" + userList +
                '}';
    }

}
