/*
 * Mutable twin of NB_Services_Item with the same fields and types plus a setter for each, so a row
 * is made by calling every setter with the matching getter's value. The copy is shallow: setImages
 * and setAudios keep the list they are given, so passing item.getImages() leaves both beans
 * sharing one list.
 */
package cn.com.melvonex.lxx.module.school.notice.bean;

import java.util.ArrayList;
import cn.com.melvonex.lxx.module.commonbean.AudioBean;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;

/**
 * One row of the notice box lists (sent and received), copied from NB_Services_Item.
 */
public class NoticeBeans {
    private long id;
    private String title;
    private String content;
    private String createdTime;
    private int sign;
    private int signStatus;
    /**
     * signCount and receiverCount are independent ints; nothing here keeps one within the other,
     * and receiverCount 0 must be checked before showing a ratio such as 3/10.
     */
    private int signCount;
    private int receiverCount;
    /**
     * When copied from NB_Services_Item this is its bit set: 5 is 1|4, photos and files, and
     * (contentType & 2) != 0 tests for voice.
     */
    private int contentType;
    private String createrId;
    private ArrayList<ImageBean> images;
    private ArrayList<AudioBean> audios;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public int getSignCount() {
        return signCount;
    }

    public void setSignCount(int signCount) {
        this.signCount = signCount;
    }

    public int getReceiverCount() {
        return receiverCount;
    }

    public void setReceiverCount(int receiverCount) {
        this.receiverCount = receiverCount;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageBean> images) {
        this.images = images;
    }

    public ArrayList<AudioBean> getAudios() {
        return audios;
    }

    public void setAudios(ArrayList<AudioBean> audios) {
        this.audios = audios;
    }
}
