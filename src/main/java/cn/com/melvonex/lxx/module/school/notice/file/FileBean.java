package cn.com.melvonex.lxx.module.school.notice.file;

import java.io.Serializable;

/**
 * A document picked from the device's storage (not the server attachment in commonbean). type is
 * 1 doc, 2 xls, 3 pdf; fileSize is the formatted size shown, size the length in bytes. Lists of it
 * travel in the "files" extra.
 */
public class FileBean implements Serializable {
    private String fileName;
    private String fileSize;
    private String time;
    private long modified;
    private long size;
    private int type;
    private String filepath;
    private boolean check;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
