package cn.com.melvonex.lxx.module.school.active.bean;

import java.util.ArrayList;

/**
 * One page of activities: {"pageCount":..,"recordCount":..,"data":[ActiveItemBean]}.
 */
public class ActiveItemListBean {
    private int pageCount;
    private int recordCount;
    private ArrayList<ActiveItemBean> data = new ArrayList<>();

    public int getPageCount() {
        return pageCount;
    }

    public ArrayList<ActiveItemBean> getData() {
        return data;
    }
}
