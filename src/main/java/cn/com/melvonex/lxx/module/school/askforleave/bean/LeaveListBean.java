package cn.com.melvonex.lxx.module.school.askforleave.bean;

import java.util.ArrayList;

/**
 * 请假列表的一页: {"pageCount":N,"data":[MySponsorListItemBean]}.
 */
public class LeaveListBean {
    private int pageCount;
    private ArrayList<MySponsorListItemBean> data;

    public int getPageCount() {
        return pageCount;
    }

    public ArrayList<MySponsorListItemBean> getData() {
        return data;
    }
}
