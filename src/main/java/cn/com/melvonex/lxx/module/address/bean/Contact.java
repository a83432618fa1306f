package cn.com.melvonex.lxx.module.address.bean;

import java.io.Serializable;

/**
 * A friend in the contact list (element of AddressBean.personList). firstLetter is the letter the
 * list groups by, "#" for names that start with no letter; alias is the current user's remark name;
 * userName and photo are what the contacts tab shows.
 */
public class Contact implements Serializable {
    private String userId;
    private String alias;
    private String firstLetter;
    private String userName;
    private String photo;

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

    public String getUserName() {
        return userName;
    }

    public String getPhoto() {
        return photo;
    }
}
