/*
 * Wraps a search response. Only status and result have getters, so msg is stored but never read
 * through this class.
 */
package cn.com.melvonex.lxx.module.address.bean;

import java.util.ArrayList;

/**
 * The whole answer of a user search: {"status":0,"msg":"","result":[AddFrendsSearchBean]}.
 */
public class AddFrendsSearchList {
    private int status;
    private String msg;
    private ArrayList<AddFrendsSearchBean> result;

    public int getStatus() {
        return status;
    }

    public ArrayList<AddFrendsSearchBean> getResult() {
        return result;
    }
}
