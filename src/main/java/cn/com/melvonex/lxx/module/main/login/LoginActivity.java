/*
 * Runs the login screen: two text watchers keep flags for whether the username (1 to 20 chars) and
 * password (1 to 30 chars) are filled in and whether either starts or ends with a space, and those
 * flags drive both the button background and the checks in the click handler. A valid click sends
 * the credentials, device type, push token and manifest app key through AccountUtils.loginIn,
 * which reports back through loginResult. On success the JSON reply becomes a saved Account, a
 * background thread signs in to the chat server and registers for push, and MainActivity replaces
 * this screen. A bottom popup can also switch the server base URL, rewriting every API field by
 * reflection before retrying the login.
 */
package cn.com.melvonex.lxx.module.main.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.utils.AppUtils;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.PreferencesUtils;
import cn.com.melvonex.lxx.common.utils.SoftInputUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.account.UserTypeInfo;
import cn.com.melvonex.lxx.module.im.db.DBManager;
import cn.com.melvonex.lxx.module.im.util.DemoHelper;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseInputActivity {
    private EditText login_username_edit;
    private EditText login_password_edit;
    private Button login_login_action;
    private TextView login_regist;
    private TextView login_not_login;

    /**
     * Both are fixed strings sent unchanged with every login request, including the retry started
     * from the URL popup.
     */
    private String deviceType = "1";
    private String isAppLogon = "1";
    /**
     * Written by onTextChanged in the watchers below: true only for a length of 1 to 20 (username)
     * or 1 to 30 (password).
     */
    private boolean isUserNameOk = false;
    private boolean isPasswordOk = false;
    /**
     * Written by afterTextChanged: true when the first or last character is a plain space, so "
     * ab" or "ab " set it, but a tab does not.
     */
    private boolean isUserNameSpace = false;
    private boolean isPasswordSpace = false;
    /**
     * Filled in init from the manifest meta-data key and forwarded with each login call.
     */
    private String ease_key;
    /**
     * A single instance, so the object registered in login_im is the same one that onDestroy can
     * remove.
     */
    private final MyConnectionListener connectionListener = new MyConnectionListener();

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.app_main_login_activity);
    }

    @Override
    protected void findViewById() {
        login_username_edit = (EditText) findViewById(R.id.login_username_edit);
        login_password_edit = (EditText) findViewById(R.id.login_password_edit);
        login_login_action = (Button) findViewById(R.id.login_login_action);
        login_regist = (TextView) findViewById(R.id.login_regist);
        login_not_login = (TextView) findViewById(R.id.login_not_login);
    }

    @Override
    protected void setListener() {
        login_username_edit.addTextChangedListener(nameTextWatcher);
        login_password_edit.addTextChangedListener(passwordTextWatcher);
        login_login_action.setOnClickListener(listener);
        login_regist.setOnClickListener(listener);
        login_not_login.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        ease_key = AppUtils.getApplicationMateDateValue(this, "EASEMOB_APPKEY");
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in login_im so that disconnect callbacks stop posting work to
        // this activity once it is gone.
        EMClient.getInstance().removeConnectionListener(connectionListener);
        super.onDestroy();
    }

    /**
     * The highlighted selector background is used only while both length flags hold; any other
     * combination gets the plain background.
     */
    private void setLoginButtonColor() {
        if (isPasswordOk && isUserNameOk) {
            login_login_action.setBackgroundResource(R.drawable.app_common_button_background_selector);
        } else {
            login_login_action.setBackgroundResource(R.drawable.app_common_button_normal);
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Debounce: a click at 1000 ms followed by one at 1800 ms gives 800, which is not
            // above 1000, so the second is ignored; because the test is strict, a gap of exactly
            // 1000 ms is ignored too.
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // 防止一秒内重复点击
            if (currentTime - lastClickTime > 1 * 1000) {
                lastClickTime = currentTime;
                if (v.getId() == login_login_action.getId()) {
                    if (NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
                        // The space check runs first and returns, so an untrimmed value is
                        // rejected even when both lengths are valid.
                        if (isUserNameSpace || isPasswordSpace) {
                            Toast.makeText(LoginActivity.this, "账号和密码不能以空格开头或结尾", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The four conditions below are mutually exclusive, so exactly one branch
                        // runs: either a request or one specific empty-field message.
                        if (isUserNameOk && isPasswordOk) {
                            SoftInputUtils.closedSoftInput(LoginActivity.this);
                            showCommonSendAlertDialog("正在登录", LoginActivity.this);
                            // Text is read straight from the fields, not from the flags, so
                            // whatever is on screen at click time is what gets sent.
                            AccountUtils.loginIn(login_username_edit.getText().toString(), login_password_edit.getText().toString(), deviceType,
                                    ConfigParams.pushToken, isAppLogon, ease_key, loginResult);
                        }
                        if (!isUserNameOk && isPasswordOk) {
                            Toast.makeText(LoginActivity.this, "账号不能为空", Toast.LENGTH_SHORT).show();
                        }
                        if (!isPasswordOk && isUserNameOk) {
                            Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        }
                        if (!isPasswordOk && !isUserNameOk) {
                            Toast.makeText(LoginActivity.this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, "网络连接失败，请检查网络问题", Toast.LENGTH_SHORT).show();
                    }
                }
                // Register and browse-without-login just open their screens; they sit inside the
                // debounce as well.
                if (v.getId() == login_regist.getId()) {
                    startActivity(new Intent(LoginActivity.this, RegistActivity.class));
                }
                if (v.getId() == login_not_login.getId()) {
                    startActivity(new Intent(LoginActivity.this, NotLoginActivity.class));
                }
            }
        }

    };
    /**
     * Time of the last accepted click in milliseconds; starting at 0 means the first click always
     * passes.
     */
    private long lastClickTime = 0;


    /**
     * Callback passed to AccountUtils.loginIn from both the login button and the URL popup; each
     * path shows the progress dialog first, and these methods close it.
     */
    LoginResult loginResult = new LoginResult() {

        @Override
        public void onSuccess(int successCode, String successMessage) {
            // Dropping the popup reference makes the next showSelectIP build a fresh window.
            selectIPPopupWindow = null;
            PreferencesUtils.setPreferences(LoginActivity.this, ConfigParams.IS_FIRST_IN, "isFirstOpen", false);
            try {
                // An empty reply skips the whole block, so neither the screen change nor the
                // dialog close below takes place.
                if (!TextUtils.isEmpty(successMessage)) {
                    JSONObject accountObj = new JSONObject(successMessage);//解析account对象
                    final Account account = new Account();
                    ArrayList<UserTypeInfo> utfArray = new ArrayList<>();
                    // getString and getInt throw when a key is missing or has the wrong type; the
                    // catch below then closes the dialog and shows a generic failure toast.
                    account.setUserId(accountObj.getString("userId"));
                    account.setJsessionid(accountObj.getString("jsessionid"));
                    account.setUserName(accountObj.getString("userName"));
                    account.setSex(accountObj.getString("sex"));
                    account.setPhoto(accountObj.getString("photo"));
                    account.setMobileNo(accountObj.getString("mobileNo"));
                    account.setUserMotto(accountObj.getString("userMotto"));
                    account.setUserType(accountObj.getInt("userType"));
                    account.setLogStatus(accountObj.getInt("logStatus"));
                    account.setSchoolId(accountObj.getString("schoolId"));
                    account.setUserTypeNum(accountObj.getInt("userTypeNum"));
                    account.setStatus(accountObj.getInt("status"));
                    account.setPushUserId(accountObj.getString("pushUserId"));
                    account.setPushPassword(accountObj.getString("pushPassword"));
                    account.setBindStatus(accountObj.getInt("bindStatus"));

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
                    // The account must be saved before the thread starts, because login_im reads
                    // it back through AccountUtils.getLoginAccount instead of using the local
                    // object.
                    AccountUtils.saveAccount(LoginActivity.this, account);

                    // Chat login and push registration run off the UI thread and are not awaited,
                    // so MainActivity opens whether or not they succeed.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            login_im();
                            initXgPush(account.getUserName());
                        }

                    }).start();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));//跳转至 主页
                    closeCommonSendAlertDialog();
                    // Finishing removes this screen from the back stack after MainActivity has
                    // started.
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                closeCommonSendAlertDialog();
                Toast.makeText(LoginActivity.this, "登录失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            // The server's error text is shown as it is; no parsing takes place on failure.
            selectIPPopupWindow = null;
            closeCommonSendAlertDialog();
            Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Contract between this screen and AccountUtils.loginIn: onSuccess receives the account JSON
     * string, onFailure a message to display.
     */
    public interface LoginResult {


        void onSuccess(int successCode, String successMessage);

        void onFailure(int errorCode, String errorMessage);
    }

    /**
     * 登录环信
     */
    public void login_im() {
        // Registered before login, so that connection events for the session that follows reach
        // MyConnectionListener; the user id and push password come from the account saved in
        // onSuccess.
        EMClient.getInstance().addConnectionListener(connectionListener);
        // 关闭数据库
        DBManager.getInstance().closeDB();
        // 修改当前用户
        DemoHelper.getInstance().setCurrentUserName(AccountUtils.getLoginAccount(LoginActivity.this).getUserId());
        // 调用sdk登陆方法登陆聊天服务器
        EMClient.getInstance().login(AccountUtils.getLoginAccount(LoginActivity.this).getUserId(), AccountUtils.getLoginAccount(LoginActivity.this).getPushPassword(), new EMCallBack() {

            // After a successful chat login, groups and conversations are loaded locally, the
            // nickname is set to the account's user name, and auto-login is switched on for later
            // starts.
            @Override
            public void onSuccess() {
                // 环信中调用群组列表
                EMClient.getInstance().groupManager().loadAllGroups();
                // 环信中调用会话列表
                EMClient.getInstance().chatManager().loadAllConversations();
                // 更新当前用户的nickname
                EMClient.getInstance().updateCurrentUserNick(AccountUtils.getLoginAccount(LoginActivity.this).getUserName());
                // 登录时自动登录
                EMClient.getInstance().getOptions().setAutoLogin(true);

            }

            @Override
            public void onProgress(int progress, String status) {
                Log.e("oywf", "环信登录中");
            }

            // A failed chat login does nothing here; the user stays on MainActivity regardless.
            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * Registers this device for push under the given user name with the application context, then
     * uploads the resulting token to the server; ConfigParams.isRegisterPushOk ends up true only
     * if both the registration and the upload succeed.
     */
    public void initXgPush(String username) {
        XGPushConfig.enableDebug(this, true);
        final Context context = getApplicationContext();
        XGPushManager.registerPush(context, username,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        // The token is stored globally, so later calls to AccountUtils.loginIn
                        // send it as ConfigParams.pushToken.
                        ConfigParams.pushToken = XGPushConfig.getToken(context);
                        ConfigParams.isRegisterPushOk = true;
                        // The flag is set to true on registration and then set again from the
                        // upload result, so a failed upload leaves it false.
                        OkHttpUtils.post(API.Upload_PushToken).tag(this)
                                .params("pushToken", ConfigParams.pushToken)
                                .execute(new StringCallback(getApplicationContext()) {

                            @Override
                            public void onSuccess(String jsonData, Call call, Response response) {
                                ConfigParams.isRegisterPushOk = true;
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                ConfigParams.isRegisterPushOk = false;
                            }
                        });

                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {

                        Log.i("oywf", "注册失败-->  " + msg);
                        ConfigParams.isRegisterPushOk = false;
                    }
                });

        // The push service is started right away, without waiting for the asynchronous
        // registration callback.
        Intent service = new Intent(context, XGPushService.class);
        context.startService(service);

    }

    /**
     * Only onDisconnected does any work, and that work is posted with runOnUiThread because the
     * callback can arrive on a non-UI thread.
     */
    private class MyConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(final int error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error == 207) {// 帐号已经被移除
                    } else if (error == 206) {// 帐号在其他设备登录
                        Log.e("oywf", "环信账号在其他设备登录");
                    } else {
                        if (NetUtils.hasNetwork(LoginActivity.this)) {
                        }
                    }
                }
            });
        }
    }

    private SelectIPPopupWindow selectIPPopupWindow;

    /**
     * Creates the popup lazily and reuses it on later calls until a login result or a URL pick
     * sets the field back to null.
     */
    private void showSelectIP() {
        if (selectIPPopupWindow == null) {
            selectIPPopupWindow = new SelectIPPopupWindow(this, null);
            selectIPPopupWindow.show(this);
        } else {
            selectIPPopupWindow.show(this);
        }
    }

    /**
     * Ip设置弹出页面
     */
    class SelectIPPopupWindow extends BottomPushPopupWindow {

        public SelectIPPopupWindow(Context context, Object data) {
            super(context, data);
        }

        /**
         * Builds a list of fixed base URLs; picking one switches the server and immediately
         * retries the login with the current field values.
         */
        @Override
        protected View generateCustomView(Object data) {
            View view = LayoutInflater.from(LoginActivity.this).inflate(R.layout.school_askforleave_edit_popup_select_child, null);
            TextView title = (TextView) view.findViewById(R.id.askforleave_edit_tv_title);
            ListView listView = (ListView) view.findViewById(R.id.askforleave_edit_lv_select_child);
            title.setText("选择URL:");
            final String[] urls = {"http://192.168.4.247:9999/lxxtest",
                    "http://192.168.4.247:9999/lxx",
                    "http://school.example/lxx",
                    "http://192.168.4.210:8080",
                    "http://192.168.4.233:8080/lxx",
                    "http://203.0.113.10:9999/lxx",
                    "http://192.168.4.233:8080"};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(LoginActivity.this, android.R.layout.simple_list_item_1, urls);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The old base has to be read before the assignment, because changeBASEURL
                    // looks for that old text inside the other API fields.
                    String old_BASE_URL = API.BASE_URL;
                    API.BASE_URL = urls[position];
                    String new_BASE_URL = urls[position];
                    changeBASEURL(old_BASE_URL, new_BASE_URL);
                    if (selectIPPopupWindow != null)
                        selectIPPopupWindow.dismiss();
                    // Cleared after dismissing, so the next popup is built from scratch.
                    selectIPPopupWindow = null;
                    showCommonSendAlertDialog("正在登录...", LoginActivity.this);
                    // Sends the same arguments as the button path but skips the empty and space
                    // checks and does not close the soft keyboard.
                    AccountUtils.loginIn(login_username_edit.getText().toString(),
                            login_password_edit.getText().toString(),
                            deviceType,
                            ConfigParams.pushToken,
                            isAppLogon,
                            ease_key,
                            loginResult);
                }
            });
            return view;
        }

    }

    /**
     * 通过反射把API中所有字段里的旧地址替换为新地址
     */
    public void changeBASEURL(String old_BASE_URL, String new_BASE_URL) {
        // Walks every declared field of API, reading and writing it as a static field (null
        // receiver), and replaces each occurrence of the old base with the new one.
        Field[] fields;
        try {
            Class<API> cls = API.class;
            fields = cls.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                try {
                    // Fields whose value is null, that are not static, or that cannot be written
                    // throw here; the per-field catch logs the error and moves on to the next
                    // field.
                    String regex = fields[i].get(null).toString();
                    // Example: with old base "A" and new base "B", a field holding "A/login"
                    // becomes "B/login"; BASE_URL itself already holds "B", so it stays the same.
                    String newReg = regex.replace(old_BASE_URL, new_BASE_URL);
                    // Writing a String into a field of another type throws and is caught, so that
                    // field keeps its old value.
                    fields[i].set(null, newReg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户名输入框监听
     */
    private TextWatcher nameTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field clears the flag, so deleting all text never leaves the space warning
            // set.
            if (s.length() > 0) {
                if (s.charAt(0) == ' ' || s.charAt(s.length() - 1) == ' ') {
                    isUserNameSpace = true;
                } else {
                    isUserNameSpace = false;
                }
            } else {
                isUserNameSpace = false;
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Runs on every edit: the length is checked against 1 to 20 and the button background
            // is refreshed to match.
            if (s.length() > 0 && s.length() <= 20) {
                isUserNameOk = true;
            } else {
                isUserNameOk = false;
            }
            setLoginButtonColor();
        }

    };
    /**
     * 密码输入框监听
     */
    private TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                if (s.charAt(0) == ' ' || s.charAt(s.length() - 1) == ' ') {
                    isPasswordSpace = true;
                } else {
                    isPasswordSpace = false;
                }
            } else {
                isPasswordSpace = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Same rule as for the username, but with an upper limit of 30 characters.
            if (s.length() > 0 && s.length() <= 30) {
                isPasswordOk = true;
            } else {
                isPasswordOk = false;
            }
            setLoginButtonColor();
        }

    };

}
