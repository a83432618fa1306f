package cn.com.melvonex.lxx.module.school.club.bean;

import java.util.ArrayList;

/**
 * A club's header and members as the club detail screen reads them; userType is the role of the
 * user asked about (3 = not a member).
 */
public class ClubDetailBean {

    private String associationId;
    private String associationName;
    private String intro;
    private String logo;
    private String superAdminName;
    private int userType;
    private ArrayList<UserBean> userList;

    public String getAssociationId() {
        return associationId;
    }

    public String getAssociationName() {
        return associationName;
    }

    public String getIntro() {
        return intro;
    }

    public String getLogo() {
        return logo;
    }

    public String getSuperAdminName() {
        return superAdminName;
    }

    public int getUserType() {
        return userType;
    }

    public ArrayList<UserBean> getUserList() {
        return userList;
    }
}
