/*
 * One page of article list items, plus pageCount as sent with the page.
 */
package cn.com.melvonex.lxx.module.school.recommend.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 荐读列表一页 (moreHotInfos.do result).
 */
public class RecommendListResponse {
    private int pageCount;
    /**
     * Starts as an empty list, so getData only returns null after setData(null).
     */
    private List<RecommendItemBean> data = new ArrayList<>();

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<RecommendItemBean> getData() {
        return data;
    }

    public void setData(List<RecommendItemBean> data) {
        this.data = data;
    }
}
