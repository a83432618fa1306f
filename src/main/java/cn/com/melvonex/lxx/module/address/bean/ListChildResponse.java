package cn.com.melvonex.lxx.module.address.bean;

import java.util.ArrayList;

/**
 * The whole answer of the children list: {"status":0,"msg":"","result":[Child]}.
 */
public class ListChildResponse {
    private int status;
    private String msg;
    private ArrayList<Child> result;

    public ArrayList<Child> getResult() {
        return result;
    }
}
