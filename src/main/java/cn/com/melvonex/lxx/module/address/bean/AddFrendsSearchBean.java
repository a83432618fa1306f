/*
 * Read-only: there are no setters, so the fields keep whatever values they were parsed with.
 */
package cn.com.melvonex.lxx.module.address.bean;

/**
 * A user found by a search: {"userId":..,"userName":..,"photo":..,"className":..}.
 */
public class AddFrendsSearchBean {
    private String userId;
    private String userName;
    private String photo;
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

    public String getClassName() {
        return className;
    }
}
