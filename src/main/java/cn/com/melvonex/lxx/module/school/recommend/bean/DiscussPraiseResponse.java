/*
 * Holds a single praise count with a getter and setter and no other state.
 */
package cn.com.melvonex.lxx.module.school.recommend.bean;

public class DiscussPraiseResponse {
    private int praiseCount;

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }
}
