/*
 * Serializable data holder for one notice's details: title, content, times, class and creator
 * info, reminder count, sign status, two lists of NoticeDetailBeanItem (signList and unSignList),
 * and lists of video, image, audio and file attachments. Each field has a plain getter and setter
 * with no checks. The list getters return the stored list itself, so changes made through them
 * change the bean. Implementing Serializable lets the whole bean, lists included, travel in a
 * Bundle or Intent extra, provided the element types are serializable too.
 */
package cn.com.melvonex.lxx.module.school.notice.bean;

import cn.com.melvonex.lxx.module.commonbean.AudioBean;
import cn.com.melvonex.lxx.module.commonbean.FileBean;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.commonbean.VideoBean;

import java.io.Serializable;
import java.util.ArrayList;

public class NoticeDetailBean implements Serializable {


    /**
     * Codes 0 to 6 name which mix of text, image and audio a notice carries; no code here covers
     * video or file attachments.
     */
    public static final int ITEM_TYPE_TEXT = 0;// 文本消息
    public static final int ITEM_TYPE_TEXT_IMAGE = 1;//文本 图片
    public static final int ITEM_TYPE_TEXT_AUDIO = 2;//文本 音频
    public static final int ITEM_TYPE_TEXT_IMAGE_AUDIO = 3;//文本 图片 音频
    public static final int ITEM_TYPE_IMAGE = 4;//图片
    public static final int ITEM_TYPE_AUDIO = 5;//音频
    public static final int ITEM_TYPE_AUDIO_IMAGE = 6;//音频 图片

    private long id;
    private String title;
    private String content;
    /**
     * Plain int with no range check; the class itself never compares it with the ITEM_TYPE codes.
     */
    private int contentType;
    /**
     * Both times are kept as strings and never parsed here, so their format is whatever the setter
     * received.
     */
    private String abortTime;
    private String createdTime;
    private String className;
    private String createrName;
    private String createrId;
    private int remindCount;
    private String avatar;
    /**
     * signStatus and sign are separate ints, set independently; nothing in this class keeps them
     * consistent.
     */
    private int signStatus;
    /**
     * The lists stay null until their setters run, so readers must allow for null, as
     * NoticeUnSignUpFragment does.
     */
    private ArrayList<NoticeDetailBeanItem> signList;
    private ArrayList<NoticeDetailBeanItem> unSignList;
    private int sign;
    private ArrayList<VideoBean> videos;
    private ArrayList<ImageBean> images;
    private ArrayList<AudioBean> audios;
    private ArrayList<FileBean> attachments;
    /**
     * Starts false and only setRecordPlay changes it; as a non-transient field, it is serialized
     * along with the rest.
     */
    private boolean isRecordPlay = false;

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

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

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getAbortTime() {
        return abortTime;
    }

    public void setAbortTime(String abortTime) {
        this.abortTime = abortTime;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ArrayList<NoticeDetailBeanItem> getSignList() {
        return signList;
    }

    public void setSignList(ArrayList<NoticeDetailBeanItem> signList) {
        this.signList = signList;
    }

    public ArrayList<NoticeDetailBeanItem> getUnSignList() {
        return unSignList;
    }

    public void setUnSignList(ArrayList<NoticeDetailBeanItem> unSignList) {
        this.unSignList = unSignList;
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

    public ArrayList<VideoBean> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoBean> videos) {
        this.videos = videos;
    }

    public boolean isRecordPlay() {
        return isRecordPlay;
    }

    public void setRecordPlay(boolean recordPlay) {
        isRecordPlay = recordPlay;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public int getRemindCount() {
        return remindCount;
    }

    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }

    public ArrayList<FileBean> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<FileBean> attachments) {
        this.attachments = attachments;
    }

}
