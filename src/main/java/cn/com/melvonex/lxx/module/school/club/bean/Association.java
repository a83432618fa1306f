package cn.com.melvonex.lxx.module.school.club.bean;

import java.io.Serializable;

/**
 * One club as the club lists and the club lookup give it. userType is the user's role in it: 0
 * member, 1 manager, 2 super manager, 3 not a member. unDeal counts the join requests waiting for
 * a manager. selected is kept on the device only (the club switcher's check mark). A bean made with
 * no data stands for the "more" cell of the club grids.
 */
public class Association implements Serializable {

    private String associationId;
    private String associationName;
    private String intro;
    private String logo;
    private int userCount;
    private int userType;
    private int unDeal;
    private String superAdminName;
    private boolean selected;

    public Association() {
    }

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

    public int getUserCount() {
        return userCount;
    }

    public int getUserType() {
        return userType;
    }

    public int getUnDeal() {
        return unDeal;
    }

    public void setUnDeal(int unDeal) {
        this.unDeal = unDeal;
    }

    public String getSuperAdminName() {
        return superAdminName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
