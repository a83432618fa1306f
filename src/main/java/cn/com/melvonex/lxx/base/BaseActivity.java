/*
 * Abstract base activity that runs a fixed setup template and offers a shared loading dialog.
 * onCreate stores the context and login token, then calls loadViewLayout, tints the status bar if
 * enabled, and calls findViewById, setListener and init, in that order. showCommonSendAlertDialog
 * builds a full-screen loading dialog once and reuses it. Cancelling the dialog aborts HTTP
 * requests tagged with AccountUtils.loginObject, and onDestroy dismisses the dialog and drops the
 * token.
 */
package cn.com.melvonex.lxx.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.module.account.AccountUtils;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.OkHttpUtils;

public abstract class BaseActivity extends Activity {
    protected Context mContext;
    public String jsessionid;
    public AlertDialog send_common_dialog;
    /**
     * Read inside onCreate, so a subclass must call setStartusBarOpen(false) before super.onCreate
     * for it to take effect.
     */
    public boolean isStartusBarOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Read before initView so every subclass hook can already use jsessionid.
        jsessionid = AccountUtils.getLoginToken(this);
        initView();
    }

    /**
     * Layout loads first so findViewById can find views, and listeners are attached before init
     * runs.
     */
    private void initView() {
        loadViewLayout();
        if (isStartusBarOpen)
            StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.app_common_top));
        findViewById();
        setListener();
        init();
    }

    /**
     * 加载布局
     */
    protected abstract void loadViewLayout();

    /**
     * 获取控件
     */
    protected abstract void findViewById();

    /**
     * 控件的操作
     */
    protected abstract void init();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(jsessionid))
            jsessionid = null;
        if (send_common_dialog != null) {
            if (send_common_dialog.isShowing())
                send_common_dialog.dismiss();
            send_common_dialog = null;
        }
    }


    public void showCommonSendAlertDialog(String tips, Context mContext) {
        // Only the first call builds the dialog with its tips. Later calls just re-show the hidden
        // dialog and ignore their tips. With a null context and no dialog, nothing happens.
        if (send_common_dialog == null && mContext != null) {
            send_common_dialog = new AlertDialog.Builder(mContext, R.style.SendNoticeDialog).create();
            // The custom layout is set after show() so it replaces the content the dialog installs
            // when first shown.
            send_common_dialog.show();
            Window dialogWindow = send_common_dialog.getWindow();
            dialogWindow.setContentView(R.layout.app_common_send_notice_dialog);
            //设置Dialog尺寸
            dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView app_common_send_notice_progress = (ImageView) dialogWindow.findViewById(R.id.app_common_send_notice_progress);
            TextView tipTextView = (TextView) dialogWindow.findViewById(R.id.app_common_send_notice_title);

            tipTextView.setText(tips);

            Glide.with(mContext).load(R.drawable.app_common_loading).into(app_common_send_notice_progress);

            // Outside touches do not close the dialog, but the back key can still cancel it and
            // reach the listener below.
            send_common_dialog.setCanceledOnTouchOutside(false);
            send_common_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (null != AccountUtils.loginObject) {
                        // Cancels in-flight OkHttpUtils requests tagged with the login object.
                        OkHttpUtils.getInstance().cancelTag(AccountUtils.loginObject);
                    }
                }
            });
        } else if (send_common_dialog != null && !send_common_dialog.isShowing()) {
            send_common_dialog.show();
        }
    }

    /**
     * Only dismisses the dialog; the object is kept so the next show call reuses it.
     */
    public void closeCommonSendAlertDialog() {
        if (send_common_dialog != null && send_common_dialog.isShowing()) {
            send_common_dialog.dismiss();
        }
    }

    public void setStartusBarOpen(boolean isStartusBarOpen) {
        this.isStartusBarOpen = isStartusBarOpen;
    }
}
