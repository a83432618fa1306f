package cn.com.melvonex.lxx.module.school.homework.bean;

import cn.com.melvonex.lxx.module.commonbean.AudioBean;
import cn.com.melvonex.lxx.module.commonbean.FileBean;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A homework's detail (job/detail.do result): its text, deadline, classes, creator, media and
 * attachments, the receivers who confirmed (signList) and who have not (unSignList), how often the
 * unconfirmed were reminded, and the user's own signStatus (0 not yet, 1 confirmed, 2 not asked).
 * The lists come from the server never null. recordPlay is kept on the device while the voice plays.
 */
public class HomeWorkBean implements Serializable {
    private String title;
    private String content;
    private String abortTime;
    private String className;
    private String createrId;
    private String createrName;
    private String avatar;
    private int remindCount;
    private int sign;
    private int signStatus;
    private ArrayList<AudioBean> audios;
    private ArrayList<ImageBean> images;
    private ArrayList<FileBean> attachments;
    private ArrayList<HomeWorkBeanItem> signList;
    private ArrayList<HomeWorkBeanItem> unSignList;
    private boolean recordPlay;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAbortTime() {
        return abortTime;
    }

    public String getClassName() {
        return className;
    }

    public String getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getRemindCount() {
        return remindCount;
    }

    public int getSign() {
        return sign;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public ArrayList<AudioBean> getAudios() {
        return audios;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public ArrayList<FileBean> getAttachments() {
        return attachments;
    }

    public ArrayList<HomeWorkBeanItem> getSignList() {
        return signList;
    }

    public ArrayList<HomeWorkBeanItem> getUnSignList() {
        return unSignList;
    }

    public boolean isRecordPlay() {
        return recordPlay;
    }

    public void setRecordPlay(boolean recordPlay) {
        this.recordPlay = recordPlay;
    }
}
