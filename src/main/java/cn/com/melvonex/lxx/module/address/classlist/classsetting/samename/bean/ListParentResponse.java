/*
 * Wraps the same-name search reply: status and msg as sent, and result as the list of matching
 * Parent rows, each with plain getters and setters.
 */
package cn.com.melvonex.lxx.module.address.classlist.classsetting.samename.bean;

import java.util.ArrayList;

/**
 * The whole reply of the same-name search.
 */
public class ListParentResponse {

    private int status;
    private String msg;
    /**
     * Starts as an empty list, so a fresh instance reads as no matches rather than null; setResult
     * can still replace it with null.
     */
    private ArrayList<Parent> result = new ArrayList<Parent>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<Parent> getResult() {
        return result;
    }

    public void setResult(ArrayList<Parent> result) {
        this.result = result;
    }
}
