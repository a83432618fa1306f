/*
 * Describes one notice about the user's own post. It pairs who acted (operatorUserName, avatar)
 * and what they did (type, content) with a summary of the post itself (circleContentType,
 * circleContent, images). It is a plain holder filled from server data, with no checks on its
 * values.
 */
package cn.com.melvonex.lxx.module.school.circle.bean;

import cn.com.melvonex.lxx.module.commonbean.ImageBean;

import java.util.ArrayList;

/**
 * One circle message: someone praised (type 0) or commented on (type 1) the user's post. The
 * post itself is described by circleContentType, circleContent and images.
 */
public class CircleMsgBean {
    /**
     * An int code rather than an enum: only 0 and 1 are described, so code that reads it must
     * decide what to do with any other value.
     */
    private int type;
    private String content;
    private String avatar;
    private String operatorUserName;
    /**
     * Kept as the server's string, with no parsing here.
     */
    private String createdTime;
    private int circleContentType;
    private String circleContent;
    /**
     * Starts as an empty list, so a notice about a text-only post has no images rather than null.
     */
    private ArrayList<ImageBean> images = new ArrayList<>();

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOperatorUserName() {
        return operatorUserName;
    }

    public void setOperatorUserName(String operatorUserName) {
        this.operatorUserName = operatorUserName;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public int getCircleContentType() {
        return circleContentType;
    }

    public void setCircleContentType(int circleContentType) {
        this.circleContentType = circleContentType;
    }

    public String getCircleContent() {
        return circleContent;
    }

    public void setCircleContent(String circleContent) {
        this.circleContent = circleContent;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageBean> images) {
        this.images = images;
    }
}
