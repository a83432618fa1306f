package cn.com.melvonex.lxx.module.school.active.bean;

import java.io.Serializable;

/**
 * A parent's child on an activity's detail: {"userId":..,"userName":..,"status":0|1}; status 0 means
 * not signed up yet. Part of the Serializable ActiveDetailBean.
 */
public class ActiveApplyChildBean implements Serializable {
    private String userId;
    private String userName;
    private int status;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getStatus() {
        return status;
    }
}
