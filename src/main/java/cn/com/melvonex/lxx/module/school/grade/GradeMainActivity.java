/*
 * Shows grades as bundled HTML pages in a web view: user types 12 and 4 get the teacher page, and
 * every other type gets the student page. When the first bundled page finishes loading, its script
 * function initHost is called with the server base URL and the session id, once per screen. Page
 * script calls back through the "gradeObj" bridge to set the title, toggle the edit icon, show or
 * hide a loading dialog, or end the session. Tapping the edit icon asks the page to open its class
 * picker. Links outside the bundled pages and the server base URL are handed to another app.
 */
package cn.com.melvonex.lxx.module.school.grade;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

import com.baidu.mobstat.StatService;
import com.hyphenate.chat.EMClient;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class GradeMainActivity extends BaseActivity implements View.OnClickListener {

    private TextView app_common_title;
    private ImageView app_common_back, app_common_edit;
    private BaseWebView school_grade_webview;
    /**
     * Set after initHost is sent, so later navigation between bundled pages does not send it
     * again.
     */
    private boolean initFlag;
    private Account account;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_grade_main_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_edit = (ImageView) findViewById(R.id.app_common_edit);
        app_common_title.setText("成绩");
        school_grade_webview = (BaseWebView) findViewById(R.id.school_grade_webview);
    }

    @Override
    protected void setListener() {
        app_common_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void init() {
        school_grade_webview.setCache(false);
        school_grade_webview.clearCookies(this);
        account = AccountUtils.getLoginAccount(this);
        // The client is set before loadUrl so that the first page's onPageFinished reaches
        // gradeWebViewClient and triggers initHost.
        school_grade_webview.setWebViewClient(gradeWebViewClient);
        if (account.getUserType() == 12 || account.getUserType() == 4) {
            school_grade_webview.loadUrl("file:///android_asset/webUI/teacher.html");
        } else {
            school_grade_webview.loadUrl("file:///android_asset/webUI/student.html");
        }
        // Page script reaches JavaScriptObject under the name "gradeObj".
        school_grade_webview.addJavascriptInterface(new JavaScriptObject(), "gradeObj");
        reSetGradeRed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == app_common_back.getId()) {
            // Same rule as the hardware back key in onKeyDown: step back through web history
            // first, and only finish when there is none.
            if (school_grade_webview.canGoBack())
                school_grade_webview.goBack();
            else
                finish();
        } else if (v.getId() == app_common_edit.getId()) {
            // popupClassSelect must be defined by whichever bundled page is loaded; it is called
            // through a javascript: URL posted to the web view.
            school_grade_webview.post(new Runnable() {
                @Override
                public void run() {
                        school_grade_webview.loadUrl("javascript:popupClassSelect()");
                }
            });
        }
    }

    WebViewClient gradeWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only bundled pages trigger initHost, so the session id is passed only to a page
            // under the webUI asset folder.
            if (!initFlag && isLocalPage(url)) {
                school_grade_webview.post(new Runnable() {
                    @Override
                    public void run() {
                        // The token is "JSESSIONID=abc;versionCode=n": only the session id "abc"
                        // is passed. The value needs at least one "=".
                        String[] jsstr = jsessionid.split(";")[0].split("=");
                        school_grade_webview.loadUrl("javascript:initHost('" + API.BASE_URL + "/','" + jsstr[1] + "')");
                    }
                });
                initFlag = true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL that is neither a bundled page nor under BASE_URL + "/" is sent to another app
            // through ACTION_VIEW. If no app can take it, the exception is logged and the web view
            // stays where it is.
            if (!isLocalPage(url) && (url == null || !url.startsWith(API.BASE_URL + "/"))) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Allowed URLs load in this web view. Returning true in both branches means this
            // client handles every navigation itself.
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * Requires the webUI asset prefix and rejects any "..", so a path cannot climb out of that
     * folder.
     */
    private static boolean isLocalPage(String url) {
        return url != null && url.startsWith("file:///android_asset/webUI/") && !url.contains("..");
    }

    /**
     * 重置成绩消息数
     */
    private void reSetGradeRed() {
        // Sends type "12"; the reply body is ignored.
        OkHttpUtils.post(API.School_Grade_ReSetRed).params("type", "12").execute(new StringCallback(getApplicationContext()) {
            @Override
            public void onSuccess(String s, Call call, Response response) {

            }
        });
    }

    /**
     * Bridge methods are called off the UI thread, so each view change is wrapped in
     * runOnUiThread.
     */
    public class JavaScriptObject {

        @JavascriptInterface
        public void changeTitle(final String title) {

            runOnUiThread(new Runnable() {
                public void run() {
                    app_common_title.setText(title);
                }
            });
        }

        @JavascriptInterface
        public void showOrHideTitle(final boolean flag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!flag) {
                        app_common_edit.setVisibility(View.GONE);
                    } else {
                        app_common_edit.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showOrHideTitle2(final String flag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (flag.equals("1")) {
                        app_common_edit.setVisibility(View.GONE);
                    } else {
                        app_common_edit.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void showLoading() {
            runOnUiThread(new Runnable() {
                public void run() {
                    showCommonSendAlertDialog("加载中...", GradeMainActivity.this);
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
                    // A null value or the literal text "null" from the page falls back to the
                    // default session-expired message.
                    Toast.makeText(GradeMainActivity.this, ((data==null || data.equals("null"))?"会话已过期, 请重新登录":data), Toast.LENGTH_SHORT).show();
                }
            });
            // These steps run on the bridge thread right away, not inside the runnable: the local
            // login is cleared, all activities are finished, the chat client logs out, and the
            // login screen is started.
            AccountUtils.loginOut(GradeMainActivity.this);
            BaseApplication.getInstance().finishAllActivity();
            Intent logoutIntent = new Intent(GradeMainActivity.this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK opens the login screen in a fresh task with
            // nothing beneath it.
            logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            EMClient.getInstance().logout(true);
            startActivity(logoutIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web history first; otherwise the screen finishes. Back is always
        // consumed; other keys get the default handling.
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
        // Paired with StatService.onPause below so the screen's visits are tracked.
        StatService.onResume(this);
        // The web view is paused and resumed along with the activity.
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
        super.onDestroy();
        if (school_grade_webview != null) {
            school_grade_webview.destroy();
            // Cleared after destroy so the null check keeps a second call from touching the
            // destroyed view.
            school_grade_webview = null;
        }
    }


}
