package cn.com.melvonex.lxx.module.school.club.bean;

import java.io.Serializable;

/**
 * One member of a club: type 0 member, 1 manager, 2 super manager. selected (manager choice) and
 * checked (removal) are kept on the device only.
 */
public class ClubMembersListItem implements Serializable {

    private String userId;
    private String userName;
    private String avatar;
    private String className;
    private int type;
    private boolean selected;
    private boolean checked;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getClassName() {
        return className;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
