/*
 * Parsed body of the article detail request. The int counters stay 0 if they are never set.
 */
package cn.com.melvonex.lxx.module.school.recommend.bean;

/**
 * 荐读文章详情 (hotInfoDetail.do result): content is the article's HTML; praiseFlag 1 when the
 * user has praised it.
 */
public class RecommendDetailBean {
    private String id;
    private String title;
    private String time;
    /**
     * An HTML string that the detail screen renders through WebView.loadDataWithBaseURL rather
     * than showing as text.
     */
    private String content;
    private int readCount;
    private int praiseCount;
    /**
     * Only compared against 1; 0 or any other value shows the unpraised icon.
     */
    private int praiseFlag;
    /**
     * Shown as 评论(n) on the detail screen.
     */
    private int commentCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getPraiseFlag() {
        return praiseFlag;
    }

    public void setPraiseFlag(int praiseFlag) {
        this.praiseFlag = praiseFlag;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
