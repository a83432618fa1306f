/*
 * Shows the personal menu screen and its account logout flow. BaseActivity's hooks inflate the
 * layout, look up the views and attach this activity as the click listener. onClick opens a
 * sub-screen for each menu row, closes the screen for the back arrow, or shows the logout
 * confirmation. Confirming starts the chat logout and the server logout request without waiting
 * for either. exist() then re-registers push, clears the local account, closes every activity and
 * opens the login screen in a fresh task.
 */
package cn.com.melvonex.lxx.module.personal;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;
import cn.com.melvonex.lxx.module.personal.personalinfo.PersonalInfoActivity;
import cn.com.melvonex.lxx.module.personal.personaloption.PersonalOptionActivity;
import cn.com.melvonex.lxx.module.personal.personalshare.PersonalShareActivity;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.lzy.okhttputils.OkHttpUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import okhttp3.Call;
import okhttp3.Response;

public class PersonalInfoNewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private RelativeLayout rl_personalInfo;
    private RelativeLayout personal_share;
    private RelativeLayout personal_opinion;
    private Button personal_setting_logout;
    /**
     * Built on the first logout tap and kept for later taps, so its layout and listeners are set
     * up only once.
     */
    private AlertDialog logoutAlertDialog;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_info_new_activity);
    }

    @Override
    protected void findViewById() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_personalInfo = (RelativeLayout) findViewById(R.id.rl_personalInfo);
        personal_share = (RelativeLayout) findViewById(R.id.personal_share);
        personal_opinion = (RelativeLayout) findViewById(R.id.personal_opinion);
        personal_setting_logout = (Button) findViewById(R.id.personal_setting_logout);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        personal_setting_logout.setOnClickListener(this);
        personal_opinion.setOnClickListener(this);
        rl_personalInfo.setOnClickListener(this);
        personal_share.setOnClickListener(this);
    }

    @Override
    protected void init() {

    }

    @Override
    public void onClick(View v) {
        // Only the five views registered in setListener reach this switch. Any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // Calling this right after finish replaces the default exit animation.
                // onBackPressed uses the same pair, so both ways out look alike.
                overridePendingTransition(R.anim.sham_translate, R.anim.hide_to_bottom);
                break;
            case R.id.rl_personalInfo:
                startActivity(new Intent(this, PersonalInfoActivity.class));
                break;
            case R.id.personal_share:
                startActivity(new Intent(this, PersonalShareActivity.class));
                break;
            case R.id.personal_opinion:
                startActivity(new Intent(this, PersonalOptionActivity.class));
                break;

            case R.id.personal_setting_logout:
                showLogOutAlertDialog();
                break;
        }
    }

    /**
     * 退出提示框
     */
    public void showLogOutAlertDialog() {
        // The dialog is built only on the first call. Later calls just show the existing instance
        // again.
        if (logoutAlertDialog == null) {
            logoutAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            // show() comes before setContentView because AlertDialog sets up its own content when
            // first shown. Setting the layout afterwards replaces that content instead of being
            // overwritten by it.
            logoutAlertDialog.show();
            Window window = logoutAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            // -1 is MATCH_PARENT for both width and height. The dialog window fills the screen, so
            // logout_layout acts as a full backdrop.
            window.setLayout(-1, -1);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            // A tap on the backdrop outside the buttons dismisses the dialog, the same as pressing
            // cancel.
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logoutAlertDialog.isShowing()) {
                        logoutAlertDialog.dismiss();
                    }
                }
            });
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("确定退出当前账号?");
            logout_no.setText("取消");
            logout_yes.setText("退出");
            logout_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (logoutAlertDialog.isShowing()) {
                        logoutAlertDialog.dismiss();
                    }
                }
            });

            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All three chat-logout callbacks are empty, so the flow does not wait for the
                    // chat logout or react to its result.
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
                    // The server logout request is fire-and-forget. Its success handler is empty,
                    // and nothing waits for the response before exist() runs.
                    OkHttpUtils.post(API.LoginOut_App)
                            .tag(this)
                            .params("isAppLogon", "true")
                            .execute(new StringCallback(getApplicationContext()) {
                                @Override
                                public void onSuccess(String s, Call call, Response response) {
                                }
                            });
                    // exist() runs right after both asynchronous calls are started, so leaving the
                    // screen does not depend on either one finishing.
                    exist();
                }
            });
        } else {
            logoutAlertDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // A custom transition is applied after the activity closes, matching the back arrow in
        // onClick.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.sham_translate, R.anim.hide_to_bottom);
    }

    /**
     * The order matters. Push is re-registered and the local account is cleared before every
     * activity is finished. The login screen then starts in a cleared task, so no screen from the
     * logged-in session stays behind it.
     */
    private void exist() {
        // Push is registered again under the account string "*". The callback only records the
        // outcome in ConfigParams.isRegisterPushOk.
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
        AccountUtils.loginOut(this);
        BaseApplication.getInstance().finishAllActivity();
        Intent logoutIntent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so pressing back on the login screen
        // cannot return to the personal pages.
        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(logoutIntent);
        overridePendingTransition(R.anim.zoom_fade_in, R.anim.sham_translate);
        // The dialog is dismissed before finish() so its window does not stay attached to an
        // activity that is closing.
        logoutAlertDialog.dismiss();
        finish();
    }
}
