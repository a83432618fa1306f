/*
 * One row of an article list: title, picture, time and counts, plus the id that the detail screen
 * expects in its id extra.
 */
package cn.com.melvonex.lxx.module.school.recommend.bean;

/**
 * 荐读文章列表项 (moreHotInfos.do / search.do / hotIndex.do).
 */
public class RecommendItemBean {
    /**
     * The same value the detail screen later sends as id and as hotId.
     */
    private String id;
    private String title;
    /**
     * An image location kept as a plain string; nothing here checks it.
     */
    private String titlePicture;
    private String time;
    private int readCount;
    private int praiseCount;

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

    public String getTitlePicture() {
        return titlePicture;
    }

    public void setTitlePicture(String titlePicture) {
        this.titlePicture = titlePicture;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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
}
