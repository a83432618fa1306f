/*
 * Settings come from two stores: the notice sound from CommonParamsSetting and eye protection from
 * DemoHelper's model, and each switch writes back to its own store on every change. The version
 * row compares UpdateInfo's version code with the installed one. Tapping that row runs
 * LanucherActivity.checkAppUpdate again and then shows either an update dialog or a toast. Logout
 * goes through a full-screen custom dialog that is built once. Confirming it fires the IM and
 * server logouts without waiting, and exist() then logs out locally and restarts at LoginActivity
 * in a new task.
 */
package cn.com.melvonex.lxx.module.personal.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.utils.AppUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.account.UpdateInfo;
import cn.com.melvonex.lxx.module.im.util.DemoHelper;
import cn.com.melvonex.lxx.module.main.lanucher.LanucherActivity;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lzy.okhttputils.OkHttpUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 设置: message notice sound, eye protection, version update and logout.
 */
public class PersonSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView personal_setting_back;
    private Switch personal_setting_notice_sound;
    private Switch personal_setting_protect_eye;
    private RelativeLayout personal_setting_update;
    private TextView personal_setting_version;
    private Button personal_setting_logout;
    /**
     * Built on the first logout tap and reused afterwards; exist() and onDestroy dismiss it.
     */
    private AlertDialog logoutAlertDialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_setting_activity);
    }

    @Override
    protected void findViewById() {
        personal_setting_back = (ImageView) findViewById(R.id.personal_setting_back);
        personal_setting_notice_sound = (Switch) findViewById(R.id.personal_setting_notice_sound);
        personal_setting_protect_eye = (Switch) findViewById(R.id.personal_setting_protect_eye);
        personal_setting_update = (RelativeLayout) findViewById(R.id.personal_setting_update);
        personal_setting_version = (TextView) findViewById(R.id.personal_setting_version);
        personal_setting_logout = (Button) findViewById(R.id.personal_setting_logout);
    }

    @Override
    protected void setListener() {
        personal_setting_back.setOnClickListener(this);
        personal_setting_update.setOnClickListener(this);
        personal_setting_logout.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The switches show the stored settings before their listeners are set.
        personal_setting_notice_sound.setChecked(CommonParamsSetting.getMsgNoticeStatus(this));
        // Eye protection is read from DemoHelper's model, not from CommonParamsSetting, and is
        // written back there.
        personal_setting_protect_eye.setChecked(DemoHelper.getInstance().getModel().getSettingMsgProtection());
        personal_setting_notice_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonParamsSetting.setMsgNoticeStatus(PersonSettingActivity.this, isChecked);
            }
        });
        personal_setting_protect_eye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored first: the application starts the filter again each time the app comes
                // to the foreground while the setting is on.
                DemoHelper.getInstance().getModel().setSettingMsgProtection(isChecked);
                if (isChecked) {
                    BaseApplication.getInstance().startNightModeService(PersonSettingActivity.this);
                } else {
                    BaseApplication.getInstance().stopNightModeService();
                }
            }
        });
        if (hasNewVersion()) {
            // Shows the server's version name when a newer version is known, otherwise the
            // installed version name.
            personal_setting_version.setText("发现新版本 " + UpdateInfo.getVersionName());
        } else {
            personal_setting_version.setText("当前版本 " + AppUtils.getVersionName(this));
        }
    }

    /**
     * UpdateInfo is filled by the update check (the launcher's, or 检查更新's) only when the server
     * has a newer version.
     */
    private boolean hasNewVersion() {
        // The code is an Integer that may be null, and the null check comes first because the >
        // comparison unboxes it. For example, server 12 against installed 11 gives true, and 11
        // against 11 gives false.
        return UpdateInfo.getVersionCode() != null && UpdateInfo.getVersionCode() > AppUtils.getVersionCode(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_setting_back:
                finish();
                break;
            case R.id.personal_setting_update:
                // Asks the server again: a version released since start-up, or a failed start-up check.
                LanucherActivity.checkAppUpdate(this, new Runnable() {
                    @Override
                    public void run() {
                        // Decided inside the callback, because UpdateInfo holds the new result
                        // only after the check returns.
                        if (hasNewVersion()) {
                            showUpdateDialog();
                        } else {
                            Toast.makeText(PersonSettingActivity.this, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            case R.id.personal_setting_logout:
                showLogOutAlertDialog();
                break;
        }
    }

    private void showUpdateDialog() {
        new AlertDialog.Builder(this)
                .setTitle("发现新版本 " + UpdateInfo.getVersionName())
                .setMessage(UpdateInfo.getDescription())
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener just lets this button dismiss the dialog.
                        String url = UpdateInfo.getFileHostUrl();
                        // A path on the app's server is taken relative to its address.
                        if (url != null && url.startsWith("/")) {
                            // For example, "/files/app.apk" becomes API.BASE_URL followed by
                            // "/files/app.apk"; a full URL is left as it is.
                            url = API.BASE_URL + url;
                        }
                        // ACTION_VIEW hands the address to whichever installed app opens it, such
                        // as a browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .show();
    }

    /**
     * 退出提示框
     */
    public void showLogOutAlertDialog() {
        if (logoutAlertDialog == null) {
            // Built only on the first call; later calls reach the else branch and show the same
            // dialog again with its listeners still attached.
            logoutAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            // show() comes before setContentView so this layout replaces the dialog's own.
            logoutAlertDialog.show();
            Window window = logoutAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            // -1 is MATCH_PARENT for both width and height, so the layout fills the screen and
            // logout_layout acts as a backdrop.
            window.setLayout(-1, -1);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("确定退出当前账号?");
            logout_no.setText("取消");
            logout_yes.setText("退出");
            View.OnClickListener dismiss = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logoutAlertDialog.isShowing()) {
                        logoutAlertDialog.dismiss();
                    }
                }
            };
            // Tapping the backdrop or 取消 closes the dialog. The inner buttons take their own
            // clicks, so those clicks do not reach the backdrop.
            logout_layout.setOnClickListener(dismiss);
            logout_no.setOnClickListener(dismiss);
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callbacks are empty, so the IM logout result is ignored and nothing
                    // below waits for it.
                    EMClient.getInstance().logout(true, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                        }

                        @Override
                        public void onError(int code, String message) {
                        }
                    });
                    // Server logout, also not awaited; its success handler does nothing.
                    OkHttpUtils.post(API.LoginOut_App)
                            .tag(this)
                            .params("isAppLogon", "true")
                            .execute(new StringCallback(getApplicationContext()) {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                }
                            });
                    // Runs at once, so the local logout happens even when both requests above fail
                    // or are still running.
                    exist();
                }
            });
        } else {
            logoutAlertDialog.show();
        }
    }

    private void exist() {
        // Re-registers push under the account "*" with the application context, because the
        // callbacks can arrive after this activity has finished. Success leaves isRegisterPushOk
        // false, and failure sets it true.
        XGPushManager.registerPush(getApplicationContext(), "*", new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                ConfigParams.isRegisterPushOk = false;
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                ConfigParams.isRegisterPushOk = true;
            }
        });
        // The local account logout runs before the screens close.
        AccountUtils.loginOut(this);
        BaseApplication.getInstance().finishAllActivity();
        Intent logoutIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK starts LoginActivity in a fresh task and drops the old one, so
        // Back cannot return to logged-in screens.
        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(logoutIntent);
        // Closed before finish so the dialog's window does not outlive the activity.
        logoutAlertDialog.dismiss();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the activity is destroyed while the logout dialog is still open,
        // so its window is not left behind.
        if (logoutAlertDialog != null && logoutAlertDialog.isShowing()) {
            logoutAlertDialog.dismiss();
        }
    }
}
