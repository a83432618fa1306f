/*
 * Plain object, not a View, that wraps a content view built by subclasses for display inside a
 * host screen. Each constructor with arguments stores them and then calls initView, setListener
 * and initDate, in that order. Because these hooks run from the superclass constructor, they
 * execute before a subclass's own field initialisers and constructor body. getView gives the view
 * full-size RelativeLayout params when it has none. The same loading dialog helpers as the other
 * bases are included.
 */
package cn.com.melvonex.lxx.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.notice.TabChangeListener;

import com.bumptech.glide.Glide;

/**
 * 中间可显示内容的父控件
 */
public abstract class BaseView {
    protected Context mContext;
    protected Activity mActivity;
    protected View view;
    protected int id;
    /**
     * Set through setTabChangeListener after construction, so it is still null while the
     * constructor hooks run.
     */
    protected TabChangeListener tabChangeListener;
    protected String jsessionid;
    protected Bundle bundle;
    public AlertDialog send_common_dialog;
    /**
     * Runs no hooks, so view stays null unless a subclass assigns it.
     */
    public BaseView() {
    }

    public BaseView(Context mContext) {
        this.mContext = mContext;
        initView();
        setListener();
        initDate();
    }

    public BaseView(Context mContext, Activity mActivity, int id) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.id = id;
        if (AccountUtils.isLogin(mContext)) {
            // Set only when logged in; an empty token becomes "". When not logged in, it stays
            // null.
            jsessionid = TextUtils.isEmpty(AccountUtils.getLoginToken(mContext)) ? "" : AccountUtils.getLoginToken(mContext);
        }
        initView();
        setListener();
        initDate();
    }

    public BaseView(Context mContext, Bundle bundle) {
        this.mContext = mContext;
        this.bundle = bundle;
        initView();
        setListener();
        initDate();
    }

    /**
     * 获取界面UI
     */
    public View getView() {
        // Only fills in layout params when the view has none, keeping any a subclass set.
        if (view != null && view.getLayoutParams() == null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
        }
        return view;
    }

    /**
     * 初始化View
     */
    protected abstract void initView();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 初始化操作
     */
    protected abstract void initDate();

    public abstract void onPause();

    public abstract void onResume();


    public View findViewById(int id) {
        // Looks only inside the wrapped view, so initView must have assigned view first.
        return view.findViewById(id);
    }

    public void setTabChangeListener(TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }
    /**
     * 加载对话框
     */
    public void showCommonSendAlertDialog(String tips, Context mContext) {
        // Built once. Later calls re-show the hidden dialog with its first tips, and a null
        // context with no dialog does nothing.
        if (send_common_dialog == null && mContext != null) {
            send_common_dialog = new AlertDialog.Builder(mContext, R.style.SendNoticeDialog).create();
            // show() first so the custom layout replaces the dialog's own content.
            send_common_dialog.show();
            Window dialogWindow = send_common_dialog.getWindow();
            dialogWindow.setContentView(R.layout.app_common_send_notice_dialog);
            //设置Dialog尺寸
            dialogWindow.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ImageView app_common_send_notice_progress = (ImageView) dialogWindow.findViewById(R.id.app_common_send_notice_progress);
            TextView tipTextView = (TextView) dialogWindow.findViewById(R.id.app_common_send_notice_title);

            tipTextView.setText(tips);

            Glide.with(mContext).load(R.drawable.app_common_loading).into(app_common_send_notice_progress);

            // Outside touches do not close it; the back key can still cancel it.
            send_common_dialog.setCanceledOnTouchOutside(false);
        } else if (send_common_dialog != null && !send_common_dialog.isShowing()) {
            send_common_dialog.show();
        }
    }

    public void closeCommonSendAlertDialog() {
        // Dismisses without clearing, so the next show call reuses the same dialog.
        if (send_common_dialog != null && send_common_dialog.isShowing()) {
            send_common_dialog.dismiss();
        }
    }
}
