package cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean;

import java.io.Serializable;

/**
 * A student to take out of the class.
 */
public class StudentUploadBean implements Serializable {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
