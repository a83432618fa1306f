/*
 * One page of comments for an article, split into pinned and ordinary comments, with the paging
 * totals.
 */
package cn.com.melvonex.lxx.module.school.recommend.bean;

import java.util.ArrayList;

/**
 * 评论列表一页 (comment/list.do result): the pinned comments (topData, sent with every page) and the
 * page's other comments (data).
 */
public class ResultBean {
    private int pageCount;
    private int recordCount;
    /**
     * Both lists start empty rather than null, so callers can iterate them without a null check
     * unless a setter is handed null.
     */
    private ArrayList<DiscussItemBean> topData = new ArrayList<>();
    private ArrayList<DiscussItemBean> data = new ArrayList<>();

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

    public ArrayList<DiscussItemBean> getTopData() {
        return topData;
    }

    public void setTopData(ArrayList<DiscussItemBean> topData) {
        this.topData = topData;
    }

    public ArrayList<DiscussItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<DiscussItemBean> data) {
        this.data = data;
    }
}
