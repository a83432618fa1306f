package cn.com.melvonex.lxx.module.school.active.bean;

import java.io.Serializable;

/**
 * A user in an activity's signed-up or not-signed-up list: {"userId":..,"userName":..,"photo":..}.
 * Serializable because the lists travel inside ActiveDetailBean as an extra.
 */
public class ActiveApplyUserBean implements Serializable {
    private String userId;
    private String userName;
    private String photo;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoto() {
        return photo;
    }
}
