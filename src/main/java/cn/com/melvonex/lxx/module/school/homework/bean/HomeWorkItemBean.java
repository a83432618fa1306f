package cn.com.melvonex.lxx.module.school.homework.bean;

import cn.com.melvonex.lxx.module.commonbean.AudioBean;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of the homework list (listJobV2 result.data[]). contentType: 0 text, 1 img, 2 audio,
 * 3 img+audio, 4 files, 5 files+img, 6 files+audio, 7 all. sign 1 = to be confirmed; signStatus is
 * the user's own confirmation (0 not yet, 1 confirmed), signCount/receiverCount the teacher's
 * check progress. recordPlay is kept on the device while the row's voice plays.
 */
public class HomeWorkItemBean implements Serializable {
    private long id;
    private String title;
    private String content;
    private String createdTime;
    private String abortTime;
    private String createrName;
    private String className;
    private int contentType;
    private int sign;
    private int signCount;
    private int receiverCount;
    private int signStatus;
    private ArrayList<AudioBean> audios;
    private ArrayList<ImageBean> images;
    private boolean recordPlay;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getAbortTime() {
        return abortTime;
    }

    public String getCreaterName() {
        return createrName;
    }

    public String getClassName() {
        return className;
    }

    public int getContentType() {
        return contentType;
    }

    public int getSign() {
        return sign;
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

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public ArrayList<AudioBean> getAudios() {
        return audios;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public boolean isRecordPlay() {
        return recordPlay;
    }

    public void setRecordPlay(boolean recordPlay) {
        this.recordPlay = recordPlay;
    }
}
