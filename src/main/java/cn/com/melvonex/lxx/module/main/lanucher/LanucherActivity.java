/*
 * Decides where the app goes at launch, and checks the server for a newer app build. init posts a
 * message that, 500 ms later, reads the first-run flag and opens the guide, or, through loginJump,
 * either the main screen for a stored login or the login screen; both paths finish this screen. In
 * the same init, a stored time value gates checkAppUpdate, which fills the static UpdateInfo
 * fields when the server reports a higher version code. For a logged-in user, login_im signs in to
 * the chat client on a background thread while the main screen is already opening.
 */
package cn.com.melvonex.lxx.module.main.lanucher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.AppUtils;
import cn.com.melvonex.lxx.common.utils.PreferencesUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.account.UpdateInfo;
import cn.com.melvonex.lxx.module.im.db.DBManager;
import cn.com.melvonex.lxx.module.im.util.DemoHelper;
import cn.com.melvonex.lxx.module.im.util.EaseCommonUtils;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;
import cn.com.melvonex.lxx.module.personal.setting.UpdateInfoBean;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class LanucherActivity extends BaseActivity {

    /**
     * Message code that triggers the first-run check; any other code only finishes this screen.
     */
    private static final int JUMP = 1000;

    /**
     * Set by loginJump for a logged-in user and cleared in onDestroy.
     */
    private Account account;
    private final MyConnectionListener connectionListener = new MyConnectionListener();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case JUMP:
                    isFirstOpen();
                    break;
                default:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void loadViewLayout() {
        setStartusBarOpen(false);
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void init() {
        // The redirect is posted first, so it is queued whether or not the update check below
        // runs.
        handler.sendEmptyMessageDelayed(JUMP, 500);

        long times = PreferencesUtils.getPreference(getApplicationContext(),
                PreferencesUtils.PREFERENCE_NAME, "times", (long) 0);
        // Adds 36 hours (129,600,000 ms) to the stored time. With the default of 0 the check
        // always runs; with a stored T it runs only once the current time is past T plus 36 hours.
        times += 36 * 60 * 60 * 1000L;
        if (System.currentTimeMillis() > times) {
            checkAppUpdate(this, null);
        }


    }

    /**
     * Also run from Settings' 检查更新; done (may be null) runs on the main thread once the server
     * answered or the request failed.
     */
    public static void checkAppUpdate(final Context context, final Runnable done){
        // Tagged with the calling activity so the request can be cancelled by tag.
        OkHttpUtils.get(API.APP_CHECK_UPDATE)
                .tag(context)
                .params("deviceType","1")
                .params("projectCode","lxx")
                .params("currentVersionCode","" + AppUtils.getVersionCode(context))
                .execute(new JsonCallback<UpdateInfoBean>(UpdateInfoBean.class,context.getApplicationContext(),0) {
                    @Override
                    public void onSuccess(UpdateInfoBean updateInfoBean, Call call, Response response) {
                        // A null body, or a server version code not above the installed one (13
                        // against an installed 13), leaves UpdateInfo unchanged; 14 against 13
                        // copies every field.
                        if (updateInfoBean != null) {
                            if (AppUtils.getVersionCode(context) < updateInfoBean.getVersionCode()) {
                                UpdateInfo.setAppFileName(updateInfoBean.getAppFileName());
                                UpdateInfo.setDescription(updateInfoBean.getDescription());
                                UpdateInfo.setDeviceType(updateInfoBean.getDeviceType());
                                UpdateInfo.setDownloadCount(updateInfoBean.getDownloadCount());
                                UpdateInfo.setFileHostUrl(updateInfoBean.getFileHostUrl());
                                UpdateInfo.setProjectCode(updateInfoBean.getProjectCode());
                                UpdateInfo.setSaveAddress(updateInfoBean.getSaveAddress());
                                UpdateInfo.setSize(updateInfoBean.getSize());
                                UpdateInfo.setSoftwareId(updateInfoBean.getSoftwareId());
                                UpdateInfo.setUpgrade(updateInfoBean.getUpgrade());
                                UpdateInfo.setValidCls(updateInfoBean.getValidCls());
                                UpdateInfo.setVersionCode(updateInfoBean.getVersionCode());
                                UpdateInfo.setVersionName(updateInfoBean.getVersionName());
                            }
                        }
                        // done runs on every success, whether or not an update was found.
                        if (done != null) {
                            done.run();
                        }
                    }
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On failure done still runs, so a caller waiting on it also learns that
                        // the request ended.
                        if (done != null) {
                            done.run();
                        }
                    }

                });
    }

    /**
     * 是否第一次运行
     */
    public void isFirstOpen () {

        // The flag defaults to true, so when nothing is stored the guide is shown.
        boolean isFirstOpen = PreferencesUtils.getPreference(this, ConfigParams.IS_FIRST_IN,"isFirstOpen",true);
        if (isFirstOpen) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_fade_in, R.anim.sham_translate);
            finish();
        }else {
            loginJump();
        }

    }

    /**
     * 是否登录跳转
     */
    public void loginJump(){
        // The chat sign-in runs on its own thread and the main screen opens without waiting for
        // it; this screen then finishes.
        if (AccountUtils.isLogin(this)) {
            account = AccountUtils.getLoginAccount(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    login_im();
                }
            }).start();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_fade_in, R.anim.sham_translate);
            finish();
        }
    }

    public void login_im(){
        // The screen's one listener is added on every call, even when there is no network, and
        // removed when the screen closes.
        EMClient.getInstance().addConnectionListener(connectionListener);
            // Without a network nothing after the listener registration happens, and no sign-in is
            // attempted.
            if (EaseCommonUtils.isNetWorkConnected(this)) {

                // The local database is closed before the current user name is switched to the
                // stored account's id and before the sign-in starts.
                DBManager.getInstance().closeDB();
                DemoHelper.getInstance().setCurrentUserName(AccountUtils.getLoginAccount(this).getUserId());

                // Signs in with the stored account's user id and push password, read again from
                // storage on each access rather than from the account field.
                EMClient.getInstance().login(AccountUtils.getLoginAccount(this).getUserId(), AccountUtils.getLoginAccount(this).getPushPassword(), new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // On success loads groups and conversations, sets the nickname from the
                        // stored user name and turns on the client's auto-login option.
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();

                        EMClient.getInstance().updateCurrentUserNick(AccountUtils.getLoginAccount(LanucherActivity.this).getUserName());
                        EMClient.getInstance().getOptions().setAutoLogin(true);

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {

                    }
                });

            }
    }
    /**
     * Removes the listener that login_im added and drops the account reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().removeConnectionListener(connectionListener);
        if (account != null) {
            account = null;
        }

    }

    /**
     * Registered by login_im; disconnect events are moved to the UI thread before the error code
     * and the network state are tested.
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
                    if (error == 207 || error == 206 || !NetUtils.hasNetwork(LanucherActivity.this)) {

                    }
                }

            });
        }
    }
}
