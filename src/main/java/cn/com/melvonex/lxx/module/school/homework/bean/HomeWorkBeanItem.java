package cn.com.melvonex.lxx.module.school.homework.bean;

import java.io.Serializable;

/**
 * One receiver of a homework in its detail's signList/unSignList: who, as what (userTypeName),
 * when they confirmed (signDate) and the number to call them on.
 */
public class HomeWorkBeanItem implements Serializable {
    private String userId;
    private String userName;
    private String avatar;
    private String userTypeName;
    private String signDate;
    private String mobile;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUserTypeName() {
        return userTypeName;
    }

    public String getSignDate() {
        return signDate;
    }

    public String getMobile() {
        return mobile;
    }
}
