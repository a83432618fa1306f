/*
 * Holds one signed-in user's profile and session as a Serializable bean. AccountUtils writes its
 * fields to preferences as JSON and reads them back, and it treats an empty jsessionid as signed
 * out, so clearing that field is how logout is recorded. The static type constants are bit values;
 * TEACHER_CLASS is 0x0000c, which is 12, or 8 plus 4, so it includes the TEACHER bit.
 */
package cn.com.melvonex.lxx.module.account;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户实体类
 */

public class Account implements Serializable {

    /**
     * These constants are public static but not final, so any code can reassign them, and every
     * later comparison would use the new value.
     */
    public static int STUDENT = 0x00001; //学生
    public static int PATRNT = 0x00002; //家长
    public static int TEACHER = 0x00004;//老师
    public static int TEACHER_CLASS = 0x0000c; //班主任

    private String userId; //账号ID
    /**
     * An empty value means signed out for AccountUtils.isLogin; getLoginToken sends this value as
     * the JSESSIONID cookie value.
     */
    private String jsessionid; //Token
    /**
     * The 'c' in the comment is hex, value 12, matching TEACHER_CLASS.
     */
    private int userType; //用户类型(1:学生、2:家长、4:老师、c:班主任)
    /**
     * Kept as a count separate from userTypeList; nothing in this class ties the two together.
     */
    private int userTypeNum; //用户类型个数(同属多个角色)
    /**
     * Filled by AccountUtils.getLoginAccount from a JSON array of typeId/typeName objects;
     * saveAccount writes it back using the list's toString text.
     */
    private ArrayList<UserTypeInfo> userTypeList; // 用户类型信息列表
    private String userName; // 用户姓名
    private String sex; // 用户性别
    private String photo; //用户头像
    private String userMotto; // 用户签名
    private String mobileNo; // 用户手机号
    private String pushUserId;//  用户环信ID
    private String pushPassword;//  用户环信PWD
    private int status;  //查询学校是否绑定子女
    private int bindStatus; //绑定状态
    private int logStatus; //登录状态
    /**
     * AccountUtils saves this as an empty string when it is null or empty, and reloads it with
     * optString, so a reloaded account never has a null schoolId.
     */
    private String schoolId;


    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public int getLogStatus() {
        return logStatus;
    }

    public void setLogStatus(int logStatus) {
        this.logStatus = logStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJsessionid() {
        return jsessionid;
    }

    public void setJsessionid(String jsessionid) {
        this.jsessionid = jsessionid;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserTypeNum() {
        return userTypeNum;
    }

    public void setUserTypeNum(int userTypeNum) {
        this.userTypeNum = userTypeNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getUserMotto() {
        return userMotto;
    }

    public void setUserMotto(String userMotto) {
        this.userMotto = userMotto;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getPushUserId() {
        return pushUserId;
    }

    public void setPushUserId(String pushUserId) {
        this.pushUserId = pushUserId;
    }

    public String getPushPassword() {
        return pushPassword;
    }

    public void setPushPassword(String pushPassword) {
        this.pushPassword = pushPassword;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public ArrayList<UserTypeInfo> getUserTypeList() {
        return userTypeList;
    }

    public void setUserTypeList(ArrayList<UserTypeInfo> userTypeList) {
        this.userTypeList = userTypeList;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    /**
     * Prints every field except schoolId, including the session ID and the push password.
     */
    @Override
    public String toString() {
        return "Account{" +
                "userId='" + userId + '\'' +
                ", jsessionid='" + jsessionid + '\'' +
                ", userType=" + userType +
                ", userTypeNum=" + userTypeNum +
                ", userTypeList=" + userTypeList +
                ", userName='" + userName + '\'' +
                ", sex='" + sex + '\'' +
                ", photo='" + photo + '\'' +
                ", userMotto='" + userMotto + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", pushUserId='" + pushUserId + '\'' +
                ", pushPassword='" + pushPassword + '\'' +
                ", status=" + status +
                ", bindStatus=" + bindStatus +
                ", logStatus=" + logStatus +
                '}';
    }
}
