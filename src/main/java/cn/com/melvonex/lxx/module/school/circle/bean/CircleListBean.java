/*
 * Holds one page of a circle feed as the server sends it: data holds this page's posts in the
 * server's order, and pageCount and recordCount are the totals sent with it.
 */
package cn.com.melvonex.lxx.module.school.circle.bean;

import java.util.ArrayList;

/**
 * One page of a circle feed (Circle_List_Circle): the posts and the paging counts.
 */
public class CircleListBean {
    private int pageCount;
    private int recordCount;
    /**
     * Starts as an empty list, so a page with no posts reads as empty; setData can still put null
     * here.
     */
    private ArrayList<CircleListItemBean> data = new ArrayList<>();

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public ArrayList<CircleListItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<CircleListItemBean> data) {
        this.data = data;
    }
}
