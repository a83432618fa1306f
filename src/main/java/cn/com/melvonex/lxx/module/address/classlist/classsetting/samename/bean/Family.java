/*
 * Holds the parentId, userId and parentType of one parent, the same three identifying fields
 * Parent has, but without Parent's names or tick. All three are plain settable strings with no
 * checks.
 */
package cn.com.melvonex.lxx.module.address.classlist.classsetting.samename.bean;

/**
 * A ticked parent sent back to be matched into one family.
 */
public class Family {

    private String parentId;
    private String userId;
    private String parentType;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getParentType() {
        return parentType;
    }

    public void setParentType(String parentType) {
        this.parentType = parentType;
    }
}
