package cn.com.melvonex.lxx.module.address.bean;

import java.io.Serializable;

/**
 * A friend in the contact list (element of AddressBean.personList). firstLetter is the letter the
 * list groups by, "#" for names that start with no letter; alias is the current user's remark name.
 */
public class Contact implements Serializable {
    private String userId;
    private String alias;
    private String firstLetter;

    public String getUserId() {
        return userId;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFirstLetter() {
        return firstLetter;
    }
}
