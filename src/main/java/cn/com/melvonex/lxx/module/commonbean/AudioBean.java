/*
 * Serializable record of an audio file's URL and its play time, both kept as strings and null
 * until set.
 */
package cn.com.melvonex.lxx.module.commonbean;

import java.io.Serializable;

public class AudioBean implements Serializable {
    private String fileUrl;
    private String playTime;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getPlayTime() {
        return playTime;
    }

    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }
}
