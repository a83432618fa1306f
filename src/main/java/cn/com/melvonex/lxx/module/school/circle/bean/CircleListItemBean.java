/*
 * Carries one circle post for the feed and its praise and comment lines. The post and its two
 * nested holders implement Serializable so that a whole post can be serialized. Text, author and
 * time are plain strings kept as received. The images, praise and discuss fields start non-null
 * and empty, so a post with no photos, praises or comments reads as empty lists unless a setter
 * puts null in.
 */
package cn.com.melvonex.lxx.module.school.circle.bean;

import cn.com.melvonex.lxx.module.commonbean.ImageBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One circle post with its photos, praises and comments. contentType: 0 text, 1 images, 2 both;
 * hasRemove 1 = the user may delete it; hasPraise = the user has praised it; shareUrl = the
 * post's page, shared with its text.
 */
public class CircleListItemBean implements Serializable {
    private long circleId;
    private long createrId;
    private String createrName;
    private String className;
    private String avatar;
    private String content;
    /**
     * Kept as the server's string; nothing here parses or formats it.
     */
    private String createdTime;
    private String shareUrl;
    private int contentType;
    /**
     * An int flag, not a boolean like hasPraise, so test it against 1 rather than treating it as
     * true or false.
     */
    private int hasRemove;
    /**
     * Holds only the user's own praise state; the praise list in praise.data is a separate value,
     * so changing one does not change the other.
     */
    private boolean hasPraise;
    private ArrayList<ImageBean> images = new ArrayList<>();
    /**
     * Praises and comments each come wrapped in an object with a data list. Both wrappers start
     * non-null, so getPraise().getData() and getDiscuss().getData() are safe chains until a setter
     * replaces them.
     */
    private PraiseBean praise = new PraiseBean();
    private DiscussBean discuss = new DiscussBean();

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public long getCreaterId() {
        return createrId;
    }

    public void setCreaterId(long createrId) {
        this.createrId = createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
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

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getHasRemove() {
        return hasRemove;
    }

    public void setHasRemove(int hasRemove) {
        this.hasRemove = hasRemove;
    }

    public boolean isHasPraise() {
        return hasPraise;
    }

    public void setHasPraise(boolean hasPraise) {
        this.hasPraise = hasPraise;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    public void setImages(ArrayList<ImageBean> images) {
        this.images = images;
    }

    public PraiseBean getPraise() {
        return praise;
    }

    public void setPraise(PraiseBean praise) {
        this.praise = praise;
    }

    public DiscussBean getDiscuss() {
        return discuss;
    }

    public void setDiscuss(DiscussBean discuss) {
        this.discuss = discuss;
    }

    /** The praises of a post. */
    public static class PraiseBean implements Serializable {
        /**
         * Starts empty so a post with no praises has an empty list rather than null.
         */
        private ArrayList<CircleGreatBean> data = new ArrayList<>();

        public ArrayList<CircleGreatBean> getData() {
            return data;
        }

        public void setData(ArrayList<CircleGreatBean> data) {
            this.data = data;
        }
    }

    /** The comments of a post, oldest first. */
    public static class DiscussBean implements Serializable {
        /**
         * Starts empty so a post with no comments has an empty list rather than null.
         */
        private ArrayList<CircleDiscussBean> data = new ArrayList<>();

        public ArrayList<CircleDiscussBean> getData() {
            return data;
        }

        public void setData(ArrayList<CircleDiscussBean> data) {
            this.data = data;
        }
    }
}
