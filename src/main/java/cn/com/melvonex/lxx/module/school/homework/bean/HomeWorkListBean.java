package cn.com.melvonex.lxx.module.school.homework.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the homework list (listJobV2 result): the page's rows and the totals.
 */
public class HomeWorkListBean implements Serializable {
    private int pageCount;
    private int recordCount;
    private ArrayList<HomeWorkItemBean> data;

    public int getPageCount() {
        return pageCount;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public ArrayList<HomeWorkItemBean> getData() {
        return data;
    }
}
