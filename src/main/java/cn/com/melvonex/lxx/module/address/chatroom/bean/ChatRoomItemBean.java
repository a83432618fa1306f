/*
 * Holds one group chat's groupId, groupName, logo and easemobId as plain strings with getters and
 * setters and no checks, so a field the reply lacks stays null. Being Serializable, an item or a
 * list of them can be passed in an Intent extra.
 */
package cn.com.melvonex.lxx.module.address.chatroom.bean;

import java.io.Serializable;

/**
 * One of my group chats (item of listMyGroup.do's result).
 */
public class ChatRoomItemBean implements Serializable {

    private String groupId;
    private String groupName;
    private String logo;
    private String easemobId;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }
}
