/*
 * Serializable holder pairing a list of ClassBean entries with a list of Contact entries; each
 * setter replaces a whole list, and toString prints both lists.
 */
package cn.com.melvonex.lxx.module.address.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressBean implements Serializable {
    private ArrayList<ClassBean> classList;
    private ArrayList<Contact> personList;

    /**
     * Returns the stored list itself, so a caller that edits it changes this bean's contents.
     */
    public ArrayList<Contact> getPersonList() {
        return personList;
    }

    public void setPersonList(ArrayList<Contact> personList) {
        this.personList = personList;
    }


    public ArrayList<ClassBean> getClassList() {
        return classList;
    }

    public void setClassList(ArrayList<ClassBean> classList) {
        this.classList = classList;
    }

    @Override
    public String toString() {
        return "AddressBean{" +
                "classList=" + classList +
                ", personList=" + personList +
                '}';
    }
}
