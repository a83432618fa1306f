package cn.com.melvonex.lxx.module.school.club.bean;

/**
 * A child of the parent's account, as the child pickers of the parent club screens show it;
 * selected marks the chosen child.
 */
public class Child {

    private long userId;
    private String userName;
    private String avatar;
    private boolean selected;

    public Child() {
    }

    public Child(long userId, String userName, String avatar, boolean selected) {
        this.userId = userId;
        this.userName = userName;
        this.avatar = avatar;
        this.selected = selected;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
