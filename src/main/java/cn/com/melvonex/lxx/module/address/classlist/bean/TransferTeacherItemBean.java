package cn.com.melvonex.lxx.module.address.classlist.bean;

import java.io.Serializable;

/**
 * One teacher of the class in the transfer list; adviser is 1 for the current adviser.
 * is_selected is the local pick, not sent by the server.
 */
public class TransferTeacherItemBean implements Serializable {

    private String userId;
    private String userName;
    private String avatar;
    private int adviser;
    private boolean is_selected;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getAdviser() {
        return adviser;
    }

    public void setAdviser(int adviser) {
        this.adviser = adviser;
    }

    public boolean is_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
