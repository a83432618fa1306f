/*
 * Serializable holder for one group's details, including its member list, which can be passed as
 * an ArrayList<GroupMemberItem> directly to GroupMemberAdapter. The getters and setters do no
 * checks, so any field that was never set is null, or 0 for the int.
 */
package cn.com.melvonex.lxx.module.im.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupDetailsBean implements Serializable{
    private String logo;
    private String groupId;
    private String groupName;
    private String description;
    private String createrUserName;
    private String createUserId;
    /**
     * Serialization writes this list together with its elements, so it succeeds only if every
     * GroupMemberItem is itself Serializable.
     */
    private ArrayList<GroupMemberItem> groupUserList;
    private int isPublic;
    private String easemobId;

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreaterUserName() {
        return createrUserName;
    }

    public void setCreaterUserName(String createrUserName) {
        this.createrUserName = createrUserName;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public ArrayList<GroupMemberItem> getGroupUserList() {
        // Returns the stored list itself, so a caller that changes it also changes this bean.
        return groupUserList;
    }

    public void setGroupUserList(ArrayList<GroupMemberItem> groupUserList) {
        this.groupUserList = groupUserList;
    }

    @Override
    public String toString() {
        // Prints every field. The member list is printed through ArrayList.toString, which calls
        // toString on each element.
        return "GroupDetailsBean{" +
                "logo='" + logo + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", description='" + description + '\'' +
                ", createrUserName='" + createrUserName + '\'' +
                ", createUserId='" + createUserId + '\'' +
                ", groupUserList=" + groupUserList +
                ", isPublic=" + isPublic +
                ", easemobId='" + easemobId + '\'' +
                '}';
    }
}
