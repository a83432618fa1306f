/*
 * Wraps a list of circle messages with the totals the server sends. The same shape serves both
 * calls named in the class comment. data keeps the server's order.
 */
package cn.com.melvonex.lxx.module.school.circle.bean;

import java.util.ArrayList;

/**
 * Circle messages: the unread ones (Circle_Msg_List) or a page of the history (Circle_Msg_List_History).
 */
public class CircleMsgListBean {
    private int pageCount;
    private int recordCount;
    /**
     * Starts empty, so an answer with no messages reads as an empty list.
     */
    private ArrayList<CircleMsgBean> data = new ArrayList<>();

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

    public ArrayList<CircleMsgBean> getData() {
        return data;
    }

    public void setData(ArrayList<CircleMsgBean> data) {
        this.data = data;
    }
}
