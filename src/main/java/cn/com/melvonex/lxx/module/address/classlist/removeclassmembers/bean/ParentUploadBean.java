/*
 * Serializable pair of string ids, a user id and a son id, used as the parent entries of
 * DeleteUserBean2. Both start null until set.
 */
package cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.bean;

import java.io.Serializable;

public class ParentUploadBean implements Serializable {
    private String sonId;
    private String userId;

    public String getSonId() {
        return sonId;
    }

    public void setSonId(String sonId) {
        this.sonId = sonId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
