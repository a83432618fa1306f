/*
 * Getter-only row holder shared by notices and club news: it stores values exactly as received,
 * keeping flags and codes as text and only the two sign counters as ints, and leaves all
 * conversion to callers.
 */
package cn.com.melvonex.lxx.module.school.notice.bean;

import java.util.ArrayList;

import cn.com.melvonex.lxx.module.commonbean.AudioBean;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;

/**
 * One row of NB_Service (a notice, or a club news item). contentType and type are numbers kept as
 * text; callers turn them into ints with Integer.valueOf. sign is "0"/"1".
 */
public class NB_Service_Item {
    private String id;
    private String title;
    private String content;
    private String createdTime;
    private String createrName;
    private String receiversName;
    /**
     * Integer.valueOf throws NumberFormatException on null or non-digit text, so an absent
     * contentType fails at the caller, not here.
     */
    private String contentType;
    private String type;
    /**
     * Compare with "1".equals(getSign()) rather than getSign().equals("1"), since the field is
     * null when absent.
     */
    private String sign;
    /**
     * Unlike the String fields, the counters read 0 rather than null when absent.
     */
    private int signNum;
    private int unSignNum;
    private String status;
    private String receiverState;
    private ArrayList<ImageBean> images;
    private ArrayList<AudioBean> audios;

    public String getId() {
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

    public String getCreaterName() {
        return createrName;
    }

    public String getReceiversName() {
        return receiversName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getType() {
        return type;
    }

    public String getSign() {
        return sign;
    }

    public int getSignNum() {
        return signNum;
    }

    public int getUnSignNum() {
        return unSignNum;
    }

    public String getStatus() {
        return status;
    }

    public String getReceiverState() {
        return receiverState;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public ArrayList<AudioBean> getAudios() {
        return audios;
    }
}
