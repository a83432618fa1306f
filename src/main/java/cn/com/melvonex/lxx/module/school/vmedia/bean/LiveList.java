/*
 * Carries the parsed LISTLIVE reply; callers read only the result list, through getResult.
 */
package cn.com.melvonex.lxx.module.school.vmedia.bean;

import java.util.ArrayList;

/**
 * LISTLIVE's reply: {"status":0,"msg":"","result":[LiveItemBean]}.
 */
public class LiveList {
    private ArrayList<LiveItemBean> result;

    public ArrayList<LiveItemBean> getResult() {
        return result;
    }
}
