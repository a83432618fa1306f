package cn.com.melvonex.lxx.module.school.circle.bean;

import java.io.Serializable;

/**
 * One comment on a circle post. A reply names the user it answers (beDiscussUserName); a plain
 * comment leaves beDiscussUserName null or empty.
 */
public class CircleDiscussBean implements Serializable {
    private long id;
    private long circleId;
    private long operatorUserId;
    private String operatorUserName;
    private String beDiscussUserName;
    private String content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public long getOperatorUserId() {
        return operatorUserId;
    }

    public void setOperatorUserId(long operatorUserId) {
        this.operatorUserId = operatorUserId;
    }

    public String getOperatorUserName() {
        return operatorUserName;
    }

    public void setOperatorUserName(String operatorUserName) {
        this.operatorUserName = operatorUserName;
    }

    public String getBeDiscussUserName() {
        return beDiscussUserName;
    }

    public void setBeDiscussUserName(String beDiscussUserName) {
        this.beDiscussUserName = beDiscussUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
