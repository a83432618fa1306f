package cn.com.melvonex.lxx.module.commonbean;

import java.io.Serializable;

/**
 * One picture from the server ({"fileUrl":..., "thumbUrl":...}). Lists of it are passed in intents,
 * so it is Serializable.
 */
public class ImageBean implements Serializable {
    private String fileUrl;
    private String thumbUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
