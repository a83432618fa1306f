/*
 * Parses an okhttp response body with status, msg and result fields, and reacts as
 * ParseNetResponseUtils does, but from a callback. Status 1 shows a toast and 2 opens
 * TokenActivity. Status 201 saves the account in result and opens NoSchoolActivity, and 0 yields
 * the payload. The constructor's mode decides whether parseNetworkResponse returns a bean or the
 * status code. close() performs the full logout and login restart on demand, and every path uses
 * the context inherited from CommonCallback.
 */
package cn.com.melvonex.lxx.config.callback;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.common.utils.GsonUtils;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.account.UserTypeInfo;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

import com.hyphenate.chat.EMClient;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * resultType -1 selects status mode, which returns the status code as an Integer, so T must be
 * Integer. Any other value returns a bean of clazz (or of type) or null. Toasts are posted to the
 * main thread, and screens are shown from new threads that each prepare and quit their own Looper.
 */
public abstract class JsonCallback<T> extends CommonCallback<T> {

    /**
     * Target type for the bean path when clazz is null, as it is with the Type constructor.
     */
    private Type type;
    private Class<T> clazz;
    private Dialog resultDialog;
    /**
     * 0 parses result and -1 is status mode. Any other value parses the whole body as clazz.
     */
    private int resultType;

    /**
     * This constructor leaves clazz unset and resultType at 0, so it takes the bean path and
     * parses the result as type, with the application as context.
     */
    public JsonCallback(Type type) {
        this.type = type;
        this.context = BaseApplication.getContext();
    }

    /**
     * A resultType other than 0 and -1 needs clazz to match the whole envelope, because the full
     * body is parsed into it.
     */
    public JsonCallback(Class<T> clazz, Context context, int resultType) {
        this.clazz = clazz;
        this.context = context;
        this.resultType = resultType;
    }

    /**
     * Status mode. Because the Integer casts in parseNetworkResponse are unchecked, a wrong T only
     * fails where the caller uses the value.
     */
    public JsonCallback(Class<T> clazz, Context context) {
        this.clazz = clazz;
        this.context = context;
        this.resultType = -1;
    }

    @Override
    public T parseNetworkResponse(Response response) throws Exception {
        // Bean mode returns null for an empty body, a parse error or any status but 0. Status mode
        // returns -1 for an empty body or a parse error.
        T data = null;
        // An OkHttp body can be read only once, so the text is kept here and parsed from this
        // string.
        String json = response.body().string();
        if (TextUtils.isEmpty(json)) {
            if (resultType != -1) {

            } else {
                data = (T) new Integer(-1);
            }
        } else {
            if (resultType != -1) {
                try {
                    JSONObject object = new JSONObject(json);
                    // A missing or non-integer status, or a missing msg, throws and leaves data
                    // null.
                    int statusCode = object.getInt("status"); // 0 正常结果返回,1错误结果返回,2:token过期
                    String msg = object.getString("msg");
                    switch (statusCode) {
                        case 0:
                            String result = object.getString("result");
                            // An empty object or an empty string means no payload, so data stays
                            // null even though status is 0.
                            if (result.equals("{}") || result.equals("") || result.isEmpty()) {
                                // 说明上面没有封装任何对象
                            } else {
                                // 解析为要求的对象
                                if (resultType == 0) {
                                    // clazz is null with the Type constructor, so type is used
                                    // then.
                                    data = clazz != null ? GsonUtils.jsonToBean(result, clazz) : GsonUtils.<T>jsonToBean(result, type);
                                } else {
                                    data = GsonUtils.jsonToBean(json, clazz);
                                }
                            }
                            break;

                        case 1:
                            if (msg == null || msg.equals("null")) {
                                msg = "请求失败！";
                            }
                            showToast(msg);
                            break;

                        case 2:
                            if (msg == null || msg.equals("null")) {
                                msg = "会话已过期, 请重新登录";
                            }
                            // Unlike ParseNetResponseUtils, this path does not log out or finish
                            // activities; it only opens TokenActivity with msg.
                            showDialog(msg);
                            break;

                        case 201:
                            // 更新用户信息
                            String res = object.getString("result");
                            // updateUserInfo catches its own errors, so a malformed result still
                            // shows the dialog.
                            updateUserInfo(context, res);
                            if (msg == null || msg.equals("null")) {
                                msg = "您已经不在当前请求的班级中！";
                            }
                            showNoschoolDialog(msg);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    JSONObject object = new JSONObject(json);
                    int statusCode = object.getInt("status"); // 0 正常结果返回,1错误结果返回,2:token过期
                    String msg = object.getString("msg");
                    // Any integer status is returned as is. For example, 101 and 102 pass through
                    // with no toast and no screen.
                    data = (T) new Integer(statusCode);
                    if (data == null) {
                        data = (T) new Integer(-1);
                    }

                    if (statusCode == 1) {
                        if (msg == null || msg.equals("null")) {
                            msg = "请求失败！";
                        }
                        showToast(msg);
                    } else if (statusCode == 2) {
                        if (msg == null || msg.equals("null")) {
                            msg = "会话已过期, 请重新登录";
                        }
                        showDialog(msg);
                    } else {
                        if (statusCode == 0) {
                            data = (T) new Integer(0);
                        } else if (statusCode == 101) {

                        } else if (statusCode == 102) {

                        } else if (statusCode == 201) {
                            // 更新用户信息
                            String res = object.getString("result");
                            updateUserInfo(context, res);
                            if (msg == null || msg.equals("null")) {
                                msg = "您已经不在当前请求的班级中！";
                            }
                            showNoschoolDialog(msg);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Also reached when status is read but msg is missing, since data is assigned
                    // only after msg. -1 is then returned, whereas the int overload of
                    // ParseNetResponseUtils keeps the status it read.
                    data = (T) new Integer(-1);
                }
            }
        }

        return data;
    }

    /**
     * Same mapping as in ParseNetResponseUtils. Every key is required, and one missing key throws
     * before saveAccount, so nothing is saved.
     */
    private static void updateUserInfo(Context context, String response) {
        try {
            JSONObject accountObj = new JSONObject(response);
            Account account = new Account();
            ArrayList<UserTypeInfo> utfArray = new ArrayList<>();
            account.setUserId(accountObj.getString("userId"));
            account.setJsessionid(accountObj.getString("jsessionid"));
            account.setUserName(accountObj.getString("userName"));
            account.setSex(accountObj.getString("sex"));
            account.setPhoto(accountObj.getString("photo"));
            account.setMobileNo(accountObj.getString("mobileNo"));
            account.setUserMotto(accountObj.getString("userMotto"));
            account.setUserType(accountObj.getInt("userType"));
            account.setUserTypeNum(accountObj.getInt("userTypeNum"));
            account.setStatus(accountObj.getInt("status"));
            account.setPushUserId(accountObj.getString("pushUserId"));
            account.setPushPassword(accountObj.getString("pushPassword"));
            account.setBindStatus(accountObj.getInt("bindStatus"));
            account.setLogStatus(accountObj.getInt("logStatus"));
            account.setSchoolId(accountObj.getString("schoolId"));
            JSONArray usertypelist = accountObj.getJSONArray("userTypeList");

            if (usertypelist != null) {
                for (int i = 0; i < usertypelist.length(); i++) {
                    UserTypeInfo userTypeInfo = new UserTypeInfo();
                    userTypeInfo.setTypeId(usertypelist.getJSONObject(i).getInt("typeId"));
                    userTypeInfo.setTypeName(usertypelist.getJSONObject(i).getString("typeName"));
                    utfArray.add(userTypeInfo);
                }
            }
            account.setUserTypeList(utfArray);
            AccountUtils.saveAccount(context, account);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the toast to the main looper, so it works whichever thread runs parseNetworkResponse.
     */
    private void showToast(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The toast is shown on the main thread, so this thread's Looper is quit at once
                // and loop() returns.
                Looper.prepare();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                });
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Called only from close. finishAllActivity runs on this new thread, not on the caller's
     * thread.
     */
    private void finishAllActivitys() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                BaseApplication.getInstance().finishAllActivity();
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    /**
     * Logs the user out on demand. It clears the account, finishes activities on one thread and
     * starts LoginActivity as a fresh task. On another thread it logs out of EMClient and calls
     * registerPush with "*". Nothing orders these threads, so the login screen may start before
     * the activities finish.
     */
    public void close() {
        AccountUtils.loginOut(context);
        finishAllActivitys();
        Intent logoutIntent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed when context is the application, as it is with the Type constructor.
        // CLEAR_TASK leaves LoginActivity alone in its task.
        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        new Thread(new Runnable() {

            @Override
            public void run() {
                EMClient.getInstance().logout(true);
                // 反注册信鸽
                XGPushManager.registerPush(context, "*", new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        // onSuccess stores false and onFail stores true in
                        // ConfigParams.isRegisterPushOk.
                        ConfigParams.isRegisterPushOk = false;
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        ConfigParams.isRegisterPushOk = true;
                    }
                });
            }
        }).start();
        context.startActivity(logoutIntent);
    }

    private void showDialog(final String msg) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                // TokenActivity gets msg as the "msg" extra. NEW_TASK is needed because context
                // may be the application.
                Intent intent = new Intent(context, TokenActivity.class);
                intent.putExtra("msg", msg);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }

    private void showNoschoolDialog(final String msg) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                // NoSchoolActivity shows the "msg" extra as its title text.
                Intent intent = new Intent(context, NoSchoolActivity.class);
                intent.putExtra("msg", msg);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }
}
