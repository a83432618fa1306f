/*
 * Saves, loads and clears the signed-in account in a preferences entry, and sends the login and
 * logout requests. The account lives as one JSON string under ACCOUNT_KEY in the ACCOUNT_PRE file.
 * saveAccount writes that string, getLoginAccount rebuilds an Account from it, and isLogin and
 * getLoginToken read through getLoginAccount. loginIn posts credentials and reports through
 * LoginActivity.LoginResult from the HTTP library's callbacks, while loginOut fires the server
 * request and clears the stored session at once without waiting for a reply.
 */
package cn.com.melvonex.lxx.module.account;

import android.content.Context;
import android.text.TextUtils;

import cn.com.melvonex.lxx.common.utils.PreferencesUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号信息工具类
 */

public class AccountUtils {

    public static final String ACCOUNT_PRE = "account_pre"; //sp文件
    public static final String ACCOUNT_KEY = "account_key"; //唯一Key
    /**
     * Replaced with a fresh object on every loginIn call and used as that request's tag, so it
     * identifies only the latest login request.
     */
    public static Object loginObject;


    /**
     * 判断是否登陆
     *
     * @param cnt
     * @return
     */
    public static boolean isLogin(Context cnt) {
        Account account = getLoginAccount(cnt);
        if (account != null) {
            // getLoginAccount fills jsessionid with optString, which gives "" for a missing key,
            // so a stored account without a session counts as signed out.
            if (!account.getJsessionid().equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取登录后的Token
     *
     * @param cnt
     * @return
     */
    public static String getLoginToken(Context cnt) {
        if (isLogin(cnt)) {
            // Reads and parses the stored JSON a second time. For jsessionid abc the result is
            // "JSESSIONID=abc;" followed by API.API_VERSION.
            return "JSESSIONID=" + getLoginAccount(cnt).getJsessionid() + ";" + API.API_VERSION;
        }
        return "";
    }

    /**
     * 保存用户数据(Json)
     *
     * @param cnt
     * @param account
     */
    public static void saveAccount(Context cnt, Account account) {
        JSONObject ac = new JSONObject();
        try {
            ac.put("userId", account.getUserId());
            ac.put("jsessionid", account.getJsessionid());
            ac.put("userType", account.getUserType());
            ac.put("userTypeNum", account.getUserTypeNum());
            ac.put("userName", account.getUserName());
            ac.put("sex", account.getSex());
            ac.put("photo", account.getPhoto());
            ac.put("userMotto", account.getUserMotto());
            ac.put("mobileNo", account.getMobileNo());
            ac.put("pushUserId", account.getPushUserId());
            ac.put("pushPassword", account.getPushPassword());
            // The list is stored as its toString text, and getLoginAccount parses that text back
            // as a JSON array of objects with typeId and typeName, so the text must be valid JSON
            // for a reload to succeed.
            ac.put("userTypeList", account.getUserTypeList().toString());
            ac.put("logStatus", account.getLogStatus());
            ac.put("status", account.getStatus());
            ac.put("bindStatus", account.getBindStatus());
            // A null or empty schoolId is saved as "", so the stored value is never JSON null.
            ac.put("schoolId",TextUtils.isEmpty(account.getSchoolId())?"":account.getSchoolId());
            // Runs only when every put succeeded; a JSONException skips the write and leaves the
            // previously stored account in place.
            PreferencesUtils.setPreferences(cnt, ACCOUNT_PRE, ACCOUNT_KEY, ac.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回用户的数据
     *
     * @param cnt
     * @return
     */
    public static Account getLoginAccount(Context cnt) {
        if (cnt == null) {
            return null;
        }
        Account a = null;
        String account_message = PreferencesUtils.getPreference(cnt, ACCOUNT_PRE, ACCOUNT_KEY, "");
        try {
            // An empty stored string, the default when nothing was saved, yields null.
            if (!account_message.equals("")) {
                JSONObject json_account = new JSONObject(account_message);
                a = new Account();
                //由于单个用户的账号类型不唯一，所以这里需要一个列表存储类型信息
                ArrayList<UserTypeInfo> utfArray = new ArrayList<>();
                a.setUserId(json_account.optString("userId"));
                a.setJsessionid(json_account.optString("jsessionid"));
                // optInt and optString give 0 and "" for missing keys, so partial records still
                // load, with defaults for those fields.
                a.setUserType(json_account.optInt("userType"));
                a.setUserTypeNum(json_account.optInt("userTypeNum"));
                a.setUserName(json_account.optString("userName"));
                a.setSex(json_account.optString("sex"));
                a.setPhoto(json_account.optString("photo"));
                a.setUserMotto(json_account.optString("userMotto"));
                a.setMobileNo(json_account.optString("mobileNo"));
                a.setPushUserId(json_account.optString("pushUserId"));
                a.setPushPassword(json_account.optString("pushPassword"));
                a.setStatus(json_account.optInt("status"));
                a.setBindStatus(json_account.optInt("bindStatus"));
                a.setLogStatus(json_account.optInt("logStatus"));
                a.setSchoolId(json_account.optString("schoolId"));
                // If userTypeList is missing, optString returns "" and new JSONArray("") throws,
                // so the whole account comes back null; an entry lacking typeId or typeName also
                // throws.
                JSONArray usertypelist = new JSONArray(json_account.optString("userTypeList"));
                if (usertypelist != null) {
                    for (int i = 0; i < usertypelist.length(); i++) {
                        UserTypeInfo info = new UserTypeInfo();
                        info.setTypeId(usertypelist.getJSONObject(i).getInt("typeId"));
                        info.setTypeName(usertypelist.getJSONObject(i).getString("typeName"));
                        utfArray.add(info);
                    }
                }
                a.setUserTypeList(utfArray);
            }
        } catch (JSONException e) {
            // Any parse failure discards the partly built account, so callers see the same null as
            // when nothing is stored.
            a = null;
            e.printStackTrace();
        }
        return a;
    }

    /**
     * 登录接口
     *
     * @param j_username
     * @param j_password
     * @param deviceType
     * @param pg_id
     * @param isAppLogon
     * @param ease_key
     */
    public static void loginIn(String j_username, String j_password, String deviceType, String pg_id, String isAppLogon, String ease_key, final LoginActivity.LoginResult result) {
        loginObject = new Object();
        OkHttpUtils.post(API.Login_Login_App)
                .tag(loginObject)
                .params("j_username", j_username)
                .params("j_password", j_password)
                .params("deviceType", deviceType)
                .params("pushToken", TextUtils.isEmpty(pg_id) ? "" : pg_id)
                .params("isAppLogon", isAppLogon)
                .params("Easemob_APPKEY", ease_key)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Network or HTTP errors report code 0 with a fixed server-error message,
                        // the same one used when the body fails to parse.
                        result.onFailure(0, "服务器出错，请稍后重试");
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            int status = obj.getInt("status");
                            String msg = obj.getString("msg");
                            String results = obj.getString("result");
                            // Server status 0 means success, and the raw "result" string is passed
                            // on with code 1. If the body is not JSON or lacks status, msg or
                            // result, the failure callback runs with code 0.
                            if (status == 0) {
                                result.onSuccess(1, results);
                            } else {
                                result.onFailure(0, msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result.onFailure(0, "服务器出错，请稍后重试");
                        }
                    }
                });
    }

    /**
     * 登出接口
     *
     * @param cnt
     * @return
     */
    public static boolean loginOut(final Context cnt) {
        Account a = getLoginAccount(cnt);
        if (a != null) {
            OkHttpUtils.post(API.LoginOut_App)
                    .tag(new Object())
                    .params("Cookie", "JSESSIONID=" + a.getJsessionid())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                        }
                    });
            // Cleared and saved right after the request is sent, so the local logout holds
            // whatever the server answers; the method returns true in every case, including when
            // no account is stored.
            a.setJsessionid("");
            saveAccount(cnt, a);
        }
        return true;
    }
}
