/*
 * Shows a prompt that cannot be dismissed, with its text taken from the launching intent's "msg"
 * extra and a single confirm button that ends the session. Confirming clears the stored session
 * token through AccountUtils and finishes every tracked activity. It then logs out of the
 * Hyphenate chat client and re-registers push on a background thread, and opens LoginActivity as
 * the root of a fresh task.
 */
package cn.com.melvonex.lxx.config.callback;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

import com.hyphenate.chat.EMClient;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

public class TokenActivity extends BaseActivity implements View.OnClickListener {


    private TextView app_token_title,app_token_yes;

    @Override
    protected void loadViewLayout() {
        // The platform title view is hidden and the window background made transparent, so only
        // the layout's own content is drawn.
        findViewById(android.R.id.title).setVisibility(View.GONE);
        setContentView(R.layout.request_token_timeout);
        setStartusBarOpen(false);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void findViewById() {
       String msg=getIntent().getStringExtra("msg");
        app_token_title= (TextView) findViewById(R.id.app_token_title);
        app_token_title.setText(msg);
        app_token_yes= (TextView) findViewById(R.id.app_token_yes);
        app_token_yes.setOnClickListener(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == app_token_yes.getId()) {
            close();
        }
    }

    @Override
    protected void init() {
        // Together with the empty onBackPressed, this leaves the confirm button as the only way
        // out, so the logout in close cannot be bypassed by tapping outside or pressing back.
        setFinishOnTouchOutside(false);
    }
    public void onBackPressed() {
    }

    public void close() {
        AccountUtils.loginOut(getApplicationContext());
        BaseApplication.getInstance().finishAllActivity();
        final Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // NEW_TASK combined with CLEAR_TASK discards whatever task remains, so LoginActivity
        // becomes the only activity and back cannot return to a screen of the ended session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The chat logout and push registration run off the main thread; startActivity below does
        // not wait for them to finish.
        new Thread(new Runnable() {
            public void run() {
                EMClient.getInstance().logout(true);
                XGPushManager.registerPush(getApplicationContext(), "*",
                        new XGIOperateCallback() {
                            @Override
                            public void onSuccess(Object data, int flag) {
                                ConfigParams.isRegisterPushOk = false;
                            }

                            @Override
                            public void onFail(Object data, int errCode, String msg) {
                                ConfigParams.isRegisterPushOk = true;
                            }
                        }
                );
            }
        }).start();
        startActivity(intent);
    }
}
