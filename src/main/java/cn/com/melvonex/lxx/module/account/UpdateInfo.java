/*
 * Holds one set of software update details in static fields with static getters and setters. Every
 * part of the process therefore shares the same values, and an UpdateInfo instance carries no
 * state of its own. A later set call overwrites what an earlier one stored, for all readers.
 */
package cn.com.melvonex.lxx.module.account;

/**
 * 软件升级实体类
 */

public class UpdateInfo {

    /**
     * The numeric fields are boxed types and start as null; assigning a getter's result to an int
     * or long before the matching setter has run throws NullPointerException.
     */
    private static Integer softwareId; //记录流水ID
    private static String appFileName;// 应用名称
    private static String projectCode; //项目代号
    private static Integer deviceType; //设备类型
    private static Integer validCls;   //有效群体
    private static Integer versionCode;  //版本号
    private static String versionName;   //版本名称
    private static String description;   //描述
    private static Long size;   //文件大小
    private static String saveAddress;   //存储ID
    private static String uploadPeople;  //上传人
    private static Integer downloadCount;   //下载次数
    /**
     * Read and written only through the static accessors below; nothing here checks the URL text.
     */
    private static String fileHostUrl;  //下载地址
    /**
     * Kept as an Integer rather than a boolean; this class does not say which values mean a forced
     * upgrade.
     */
    private static Integer upgrade; //是否强制升级

    public static Integer getSoftwareId() {
        return softwareId;
    }

    /**
     * Setters assign through the class name because the parameter shadows the static field, and
     * this.softwareId would not compile in a static method.
     */
    public static void setSoftwareId(Integer softwareId) {
        UpdateInfo.softwareId = softwareId;
    }

    public static String getAppFileName() {
        return appFileName;
    }

    public static void setAppFileName(String appFileName) {
        UpdateInfo.appFileName = appFileName;
    }

    public static String getProjectCode() {
        return projectCode;
    }

    public static void setProjectCode(String projectCode) {
        UpdateInfo.projectCode = projectCode;
    }

    /**
     * deviceType is an Integer here, while AccountUtils.loginIn sends its own deviceType as a
     * String; this class does not convert between them.
     */
    public static Integer getDeviceType() {
        return deviceType;
    }

    public static void setDeviceType(Integer deviceType) {
        UpdateInfo.deviceType = deviceType;
    }

    public static Integer getValidCls() {
        return validCls;
    }

    public static void setValidCls(Integer validCls) {
        UpdateInfo.validCls = validCls;
    }

    public static Integer getVersionCode() {
        return versionCode;
    }

    public static void setVersionCode(Integer versionCode) {
        UpdateInfo.versionCode = versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static void setVersionName(String versionName) {
        UpdateInfo.versionName = versionName;
    }

    public static String getDescription() {
        return description;
    }

    public static void setDescription(String description) {
        UpdateInfo.description = description;
    }

    public static Long getSize() {
        return size;
    }

    public static void setSize(Long size) {
        UpdateInfo.size = size;
    }

    public static String getSaveAddress() {
        return saveAddress;
    }

    public static void setSaveAddress(String saveAddress) {
        UpdateInfo.saveAddress = saveAddress;
    }

    public static String getUploadPeople() {
        return uploadPeople;
    }

    public static void setUploadPeople(String uploadPeople) {
        UpdateInfo.uploadPeople = uploadPeople;
    }

    public static Integer getDownloadCount() {
        return downloadCount;
    }

    public static void setDownloadCount(Integer downloadCount) {
        UpdateInfo.downloadCount = downloadCount;
    }

    public static String getFileHostUrl() {
        return fileHostUrl;
    }

    public static void setFileHostUrl(String fileHostUrl) {
        UpdateInfo.fileHostUrl = fileHostUrl;
    }

    public static Integer getUpgrade() {
        return upgrade;
    }

    public static void setUpgrade(Integer upgrade) {
        UpdateInfo.upgrade = upgrade;
    }
}
