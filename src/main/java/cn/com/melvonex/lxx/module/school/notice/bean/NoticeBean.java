/*
 * Mutable row holder with a getter and setter for every field, so list rows can be built or
 * changed in place; it does no validation, and the only field given a starting value in its
 * declaration is recordUrls.
 */
package cn.com.melvonex.lxx.module.school.notice.bean;

import java.util.ArrayList;
import java.util.List;
import cn.com.melvonex.lxx.module.commonbean.AudioBean;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;

/**
 * One row of the notice search results. itemType is the old 0-6 content code (text, image, voice
 * mixes, see NoticeDetailBean) and picks the row layout; recordPlay marks the row whose voice plays.
 */
public class NoticeBean {
    private String id;
    private String noticeTitle;
    private String noticeContent;
    private String sendTime;
    private String comeSrc;
    private String receiversName;
    /**
     * sign is text while signNum and unsignNum are ints, so it is compared as a string, e.g.
     * "1".equals(getSign()), which stays false when sign is null.
     */
    private String sign;
    private int signNum;
    private int unsignNum;
    /**
     * Defaults to 0 when setItemType is never called, so such a row takes the layout for code 0.
     */
    private int itemType;
    private int noticeType;
    private String status;
    private String receiverState;
    /**
     * Null until setImages runs. Declared as List, so it may hold an unmodifiable list; adding
     * through getImages() then throws UnsupportedOperationException.
     */
    private List<ImageBean> images;
    /**
     * Starts as an empty ArrayList so getRecordUrls().size() is 0 rather than a
     * NullPointerException; setRecordUrls replaces the reference and accepts null, which undoes
     * that.
     */
    private List<AudioBean> recordUrls = new ArrayList<AudioBean>();
    /**
     * Only a flag: setting it on one row does not clear it on any other, which is left to whoever
     * calls setRecordPlay.
     */
    private boolean recordPlay;

    public String getId() {
        return id;
    }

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

    public String getReceiversName() {
        return receiversName;
    }

    public void setReceiversName(String receiversName) {
        this.receiversName = receiversName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSignNum() {
        return signNum;
    }

    public void setSignNum(int signNum) {
        this.signNum = signNum;
    }

    public int getUnsignNum() {
        return unsignNum;
    }

    public void setUnsignNum(int unsignNum) {
        this.unsignNum = unsignNum;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReceiverState() {
        return receiverState;
    }

    public void setReceiverState(String receiverState) {
        this.receiverState = receiverState;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    public List<AudioBean> getRecordUrls() {
        return recordUrls;
    }

    public void setRecordUrls(List<AudioBean> recordUrls) {
        this.recordUrls = recordUrls;
    }

    public boolean isRecordPlay() {
        return recordPlay;
    }

    public void setRecordPlay(boolean recordPlay) {
        this.recordPlay = recordPlay;
    }
}
