/*
 * Describes one parent row: parentId, userId and parentType identify the parent, while parentName
 * and parentTypeName are the text a row shows. All fields are plain settable values with no
 * checks.
 */
package cn.com.melvonex.lxx.module.address.classlist.classsetting.samename.bean;

/**
 * A parent in the class whose child has the searched name. bool is the row's tick.
 */
public class Parent {

    private String parentId;
    private String userId;
    private String parentType;
    private String parentName;
    private String parentTypeName;
    /**
     * Starts false for every new instance and is read through getBool rather than an is-prefixed
     * getter; Family has the same three id fields as this class but no such tick.
     */
    private boolean bool;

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

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentTypeName() {
        return parentTypeName;
    }

    public void setParentTypeName(String parentTypeName) {
        this.parentTypeName = parentTypeName;
    }

    public boolean getBool() {
        return bool;
    }

    public void setBool(boolean bool) {
        this.bool = bool;
    }
}
