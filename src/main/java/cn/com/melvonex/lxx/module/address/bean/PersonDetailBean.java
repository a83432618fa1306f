package cn.com.melvonex.lxx.module.address.bean;

/**
 * A user's profile as the current user sees it. userId is text (it is shown with setText);
 * hasFriend is 1 when already friends; userType "1" means a student, for whom className is shown;
 * alias is the current user's remark name.
 */
public class PersonDetailBean {
    private String userId;
    private String userName;
    private String photo;
    private String motto;
    private String alias;
    private int hasFriend;
    private String userType;
    private String className;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getMotto() {
        return motto;
    }

    public String getAlias() {
        return alias;
    }

    public int getHasFriend() {
        return hasFriend;
    }

    public String getUserType() {
        return userType;
    }

    public String getClassName() {
        return className;
    }
}
