package cn.com.melvonex.lxx.module.school.notice.bean;

import java.util.ArrayList;

import cn.com.melvonex.lxx.module.commonbean.AudioBean;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;

/**
 * One notice of the notice box as the server sends it. contentType is a bit set: 1 photos, 2 voice,
 * 4 files. signStatus is the current user's own sign state as a receiver.
 */
public class NB_Services_Item {
    private long id;
    private String title;
    private String content;
    private String createdTime;
    private int sign;
    private int signStatus;
    private int signCount;
    private int receiverCount;
    private int contentType;
    private String createrId;
    private ArrayList<ImageBean> images;
    private ArrayList<AudioBean> audios;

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

    public int getSign() {
        return sign;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public int getSignCount() {
        return signCount;
    }

    public int getReceiverCount() {
        return receiverCount;
    }

    public int getContentType() {
        return contentType;
    }

    public String getCreaterId() {
        return createrId;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public ArrayList<AudioBean> getAudios() {
        return audios;
    }
}
