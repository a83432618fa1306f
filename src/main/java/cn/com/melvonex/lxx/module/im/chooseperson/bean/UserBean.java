package cn.com.melvonex.lxx.module.im.chooseperson.bean;

import java.io.Serializable;

/**
 * A person offered for a group chat (or a node's label in the picker tree); exist 1: already in the group.
 */
public class UserBean implements Serializable {

    private String id;
    private String userName;
    private String avatar;
    private int exist;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getExist() {
        return exist;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }
}
