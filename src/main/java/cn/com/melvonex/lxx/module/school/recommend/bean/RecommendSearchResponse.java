/*
 * Only the result array is mapped; the status and msg keys have no field here.
 */
package cn.com.melvonex.lxx.module.school.recommend.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole body of search.do (and hotIndex.do): {"status":0,"msg":"","result":[RecommendItemBean]}.
 */
public class RecommendSearchResponse {
    /**
     * Starts empty, so a reply without a result still yields a list.
     */
    private List<RecommendItemBean> result = new ArrayList<>();

    public List<RecommendItemBean> getResult() {
        return result;
    }

    public void setResult(List<RecommendItemBean> result) {
        this.result = result;
    }
}
