package cn.com.melvonex.lxx.module.school.club.bean;

/**
 * One member in the club detail's member grid.
 */
public class UserBean {

    private String userId;
    private String userName;
    private String avatar;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }
}
