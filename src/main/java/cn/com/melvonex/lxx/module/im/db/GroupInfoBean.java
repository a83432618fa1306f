/*
 * Serializable mutable holder for one group: groupId is the server's id, and easemobId is the IM
 * group id that DBManager uses as the table key and for lookups. Name and logo complete it, and no
 * field is checked.
 */
package cn.com.melvonex.lxx.module.im.db;

import java.io.Serializable;

/**
 * A group chat as the server returns it (saveGroup.do) and as group_info_table keeps it.
 */
public class GroupInfoBean implements Serializable {

    private String groupId;
    private String easemobId;
    private String groupName;
    private String logo;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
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
}
