package cn.com.melvonex.lxx.module.commonbean;

import java.io.Serializable;

/**
 * An attachment from the server: {"fileId":..., "fileName":..., "fileUrl":..., "fileSizeStr":...}.
 * fileId is a String because the download screen reads it back with getStringExtra.
 */
public class FileBean implements Serializable {
    private String fileId;
    private String fileName;
    private String fileUrl;
    private String fileSizeStr;

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileSizeStr() {
        return fileSizeStr;
    }
}
