/*
 * Shows the message from the "msg" extra on a transparent, dialog-like screen. Its only exit is a
 * confirm button that closes all activities and opens LoginActivity. Back presses and outside
 * touches are ignored.
 */
package cn.com.melvonex.lxx.config.callback;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

/**
 * 用户已不在当前班级时的提示弹窗
 */
public class NoSchoolActivity extends BaseActivity implements View.OnClickListener{

    private TextView app_token_title;
    private TextView app_token_yes;

    @Override
    protected void loadViewLayout() {
        findViewById(android.R.id.title).setVisibility(View.GONE); // 不显示标题
        setContentView(R.layout.request_token_timeout);
        setStartusBarOpen(false);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void findViewById() {
        // Reads the text that the showNoschoolDialog helpers put under "msg".
        String msg = getIntent().getStringExtra("msg");
        app_token_title = (TextView) findViewById(R.id.app_token_title);
        app_token_title.setText(msg);
        app_token_yes = (TextView) findViewById(R.id.app_token_yes);
        app_token_yes.setOnClickListener(this);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        // Only app_token_yes has this listener, so this check is the single action.
        if (v.getId() == app_token_yes.getId()) {
            BaseApplication.getInstance().finishAllActivity();
            // No flags are needed here, since this is an activity context.
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Left empty so that back cannot dismiss the notice.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void init() {
        setFinishOnTouchOutside(false);
    }

}
