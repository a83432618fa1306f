package cn.com.melvonex.lxx.module.address.bean;

import java.io.Serializable;

/**
 * A child linked to the current parent: {"userId":..,"userName":..}.
 */
public class Child implements Serializable {
    private String userId;
    private String userName;

    public String getUserName() {
        return userName;
    }
}
