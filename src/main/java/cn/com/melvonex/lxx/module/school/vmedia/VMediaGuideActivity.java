/*
 * Hosts the web page at API.VMEDIA_GUIDE under the title "申请" and lets that page call into the
 * app. init loads the page with caching off and cookies cleared and registers a JavaScriptObject
 * for it. When the first page finishes loading, the client calls the page's initHost with the base
 * URL and the session id, only once, guarded by initFlag. The page can then change the title, show
 * or hide a loading dialog, or report an expired session, which logs the user out and starts a
 * fresh login screen. The back button and the back key both step through WebView history before
 * closing the activity.
 */
package cn.com.melvonex.lxx.module.school.vmedia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.base.BaseWebView;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

import com.baidu.mobstat.StatService;
import com.hyphenate.chat.EMClient;

public class VMediaGuideActivity extends BaseActivity implements View.OnClickListener {
    private ImageView app_common_back;
    private BaseWebView school_grade_webview;
    private TextView app_common_title;
    /**
     * False until the first onPageFinished, so initHost is sent for the first finished load only
     * and not again after later navigation inside the page.
     */
    private boolean initFlag;
    private Account account;
    WebViewClient gradeWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!initFlag) {
                // Posting queues the JavaScript call on the WebView's message queue, so it runs
                // after onPageFinished has returned.
                school_grade_webview.post(new Runnable() {
                    @Override
                    public void run() {
                        // jsessionid must contain "=" with text after it, or jsstr[1] throws. Only
                        // the session id of "JSESSIONID=<id>;versionCode=n" is passed, and a
                        // trailing slash is added to the base URL.
                        String[] jsstr = jsessionid.split(";")[0].split("=");
                        school_grade_webview.loadUrl("javascript:initHost('" + API.BASE_URL + "/','" + jsstr[1] + "')");
                    }
                });
                // Set right away, before the posted call runs, so a second finished load in
                // between cannot queue initHost twice.
                initFlag = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links are loaded into this same WebView, so they enter its history and the back
            // handling below walks through them.
            view.loadUrl(url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_vmedia_guide_activity);
    }

    @Override
    protected void findViewById() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.app_common_alive_status_color), 180);
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_title.setText("申请");

        school_grade_webview = (BaseWebView) findViewById(R.id.school_vmedia_webview);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void init() {
        account = AccountUtils.getLoginAccount(this);
        // An alpha of 2 out of 255 leaves the WebView background almost fully transparent.
        school_grade_webview.getBackground().setAlpha(2);
        school_grade_webview.setCache(false);
        school_grade_webview.clearCookies(this);
        school_grade_webview.setWebViewClient(gradeWebViewClient);
        // The page calls the JavaScriptObject methods through this name, as the grade pages do.
        school_grade_webview.addJavascriptInterface(new JavaScriptObject(), "gradeObj");
        school_grade_webview.loadUrl(API.VMEDIA_GUIDE);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener; the button uses the same
        // history-first rule as the back key.
        if (v.getId() == app_common_back.getId()) {
            if (school_grade_webview.canGoBack()) {
                school_grade_webview.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and closes the activity only when there is
        // none. Back is always reported as handled; other keys get the default handling.
        if (school_grade_webview.canGoBack() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            school_grade_webview.goBack();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        // The WebView is resumed and paused together with the activity, and the StatService page
        // statistics are reported at the same points.
        school_grade_webview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        school_grade_webview.onPause();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed once and the field cleared, so a repeated onDestroy skips it.
        super.onDestroy();
        if (school_grade_webview != null) {
            school_grade_webview.destroy();
            school_grade_webview = null;
        }
    }
    /**
     * The page calls these methods on a WebView thread, not the UI thread, so each method that
     * touches views posts its work with runOnUiThread.
     */
    public class JavaScriptObject {
        @JavascriptInterface
        public void changeTitle(final String title) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    app_common_title.setText(title);
                }
            });
        }

        @JavascriptInterface
        public void showLoading() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCommonSendAlertDialog("加载中...", VMediaGuideActivity.this);
                }
            });
        }

        @JavascriptInterface
        public void hideLoading() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeCommonSendAlertDialog();
                }
            });
        }

        @JavascriptInterface
        public void invalidSession(final String data) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both a real null and the text "null" mean no message, so a page that passes
                    // "null" gets the default session-expired text.
                    Toast.makeText(VMediaGuideActivity.this, data != null && !data.equals("null") ? data : "会话已过期, 请重新登录", Toast.LENGTH_SHORT).show();
                }
            });
            // These steps run directly on the calling thread: the stored login is cleared, every
            // activity is closed, the chat client logs out, and login starts in a new task because
            // NEW_TASK together with CLEAR_TASK replaces the back stack.
            AccountUtils.loginOut(VMediaGuideActivity.this);
            BaseApplication.getInstance().finishAllActivity();
            Intent logoutIntent = new Intent(VMediaGuideActivity.this, LoginActivity.class);
            logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            EMClient.getInstance().logout(true);
            startActivity(logoutIntent);
        }
    }
}
