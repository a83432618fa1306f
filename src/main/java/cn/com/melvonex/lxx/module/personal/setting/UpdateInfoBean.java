/*
 * Holds one app upgrade record as a serializable value object: version number and name, a
 * description, the file size, the stored file location and the host that serves it, plus who
 * uploaded it and how often it was downloaded. Every field is a boxed type, so each one is null
 * until a setter or a deserializer fills it. toString prints all fourteen fields for logging.
 */
package cn.com.melvonex.lxx.module.personal.setting;

import java.io.Serializable;

/**
 * Implements Serializable with no serialVersionUID declared, so Java computes a default one from
 * the class shape, and adding or removing a field changes it.
 */
public class UpdateInfoBean implements Serializable {
    private Integer softwareId;//软件id
    private String appFileName; // app文件名称
    private String projectCode;
    private Integer deviceType; // 设备类型
    private Integer  validCls;
    /**
     * Integer, not int, so compare two version codes with equals or after unboxing, because ==
     * compares object identity once values leave the small cached range.
     */
    private Integer versionCode; // 版本号
    private String versionName; // 版本的名称
    private String description; // 升级的描述
    /**
     * Boxed Long, so assigning a null getSize() to a plain long throws NullPointerException when
     * the size was never set.
     */
    private Long size; // 升级的文件的大小
    private String saveAddress; // 文件存放的地址
    private String uploadPeople; // 上传者
    private Integer downloadCount; // 下载的次数
    private String fileHostUrl; // 文件服务器地址
    private Integer upgrade;

    public Integer getSoftwareId() {
        return softwareId;
    }

    public void setSoftwareId(Integer softwareId) {
        this.softwareId = softwareId;
    }

    public String getAppFileName() {
        return appFileName;
    }

    public void setAppFileName(String appFileName) {
        this.appFileName = appFileName;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

	public Integer getValidCls() {
		return validCls;
	}

	public void setValidCls(Integer validCls) {
		this.validCls = validCls;
	}

	public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getSaveAddress() {
        return saveAddress;
    }

    public void setSaveAddress(String saveAddress) {
        this.saveAddress = saveAddress;
    }

    public String getUploadPeople() {
        return uploadPeople;
    }

    public void setUploadPeople(String uploadPeople) {
        this.uploadPeople = uploadPeople;
    }

    public Integer getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(Integer downloadCount) {
        this.downloadCount = downloadCount;
    }

    public String getFileHostUrl() {
        return fileHostUrl;
    }

    public void setFileHostUrl(String fileHostUrl) {
        this.fileHostUrl = fileHostUrl;
    }

    public Integer getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(Integer upgrade) {
        this.upgrade = upgrade;
    }


    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are left bare, so a missing
        // string prints as 'null' and a missing number as null.
        return "UpdateInfoBean{" +
                "softwareId=" + softwareId +
                ", appFileName='" + appFileName + '\'' +
                ", projectCode='" + projectCode + '\'' +
                ", deviceType=" + deviceType +
                ", validCls=" + validCls +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", description='" + description + '\'' +
                ", size=" + size +
                ", saveAddress='" + saveAddress + '\'' +
                ", uploadPeople='" + uploadPeople + '\'' +
                ", downloadCount=" + downloadCount +
                ", fileHostUrl='" + fileHostUrl + '\'' +
                ", upgrade=" + upgrade +
                '}';
    }
}
