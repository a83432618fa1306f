/*
 * Wraps one ArrayList of SchoolItemBean under result; getResult returns that same list, or null
 * before setResult runs.
 */
package cn.com.melvonex.lxx.module.school.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SchoolItemList implements Serializable{

    private ArrayList<SchoolItemBean> result;

    public ArrayList<SchoolItemBean> getResult() {

        return result;
    }

    public void setResult(ArrayList<SchoolItemBean> result) {
        this.result = result;
    }
}
