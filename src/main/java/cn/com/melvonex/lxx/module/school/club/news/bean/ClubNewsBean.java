/*
 * Mutable holder for one club news row: every field is filled through a setter and, except id,
 * read back through a getter, with no checks or conversion in between.
 */
package cn.com.melvonex.lxx.module.school.club.news.bean;

import cn.com.melvonex.lxx.module.commonbean.ImageBean;

import java.util.ArrayList;

/**
 * One club news row as the news list shows it: itemType 0 text, 1 text with images.
 */
public class ClubNewsBean {

    /**
     * Written only through setId; the class has no getter for it.
     */
    private String id;
    private String noticeTitle;
    private String noticeContent;
    private String sendTime;
    private String comeSrc;
    /**
     * Defaults to 0 when never set, so a bean built without setItemType is laid out as a plain
     * text row.
     */
    private int itemType;
    /**
     * Null until setImages is called; setImages stores the caller's list itself, so later edits to
     * that list show up through getImages.
     */
    private ArrayList<ImageBean> images;

    public void setId(String id) {
        this.id = id;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getComeSrc() {
        return comeSrc;
    }

    public void setComeSrc(String comeSrc) {
        this.comeSrc = comeSrc;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageBean> images) {
        this.images = images;
    }
}
