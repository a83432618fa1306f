/*
 * Plays a live broadcast page in a WebView and supports a fullscreen video view. init reads
 * "playUrl" from the intent, appends it to API.BASE_URL and loads the result with the session
 * string sent as a Cookie header. The WebViewClient watches navigation: a URL containing
 * "lxxtest/logon.do" is taken as an expired session, so the user is logged out and sent to login.
 * The WebChromeClient moves a fullscreen video view into fl_container, hides the normal layout,
 * forces landscape and fullscreen, and reverses all of that on hide; xCustomView is the state
 * those two callbacks share.
 */
package cn.com.melvonex.lxx.module.school.vmedia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.base.BaseWebView;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ConfigParams;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.main.login.LoginActivity;

import com.baidu.mobstat.StatService;
import com.hyphenate.chat.EMClient;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Map;

public class VMediaLiveActivity extends BaseActivity implements View.OnClickListener {
    private BaseWebView webView;
    private ImageView iv_back;
    private FrameLayout fl_container;
    private RelativeLayout rl_normal;
    private Context context;
    /**
     * Non-null exactly while a fullscreen custom view is shown in fl_container.
     */
    private View xCustomView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_vmedia_live_activity);
    }

    @Override
    protected void findViewById() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.app_common_alive_status_color), 180);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        webView = (BaseWebView) findViewById(R.id.webView);
        fl_container = (FrameLayout) findViewById(R.id.fl_container);
        rl_normal = (RelativeLayout) findViewById(R.id.rl_normal);

    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);

    }

    @Override
    protected void init() {
        context = this;
        webView.setCache(false);
        webView.clearCookies(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The logout runs inside the navigation callback, so it starts when the page tries
                // to open a URL containing that path.
                if(url.contains("lxxtest/logon.do")){
                    Toast.makeText(context, "会话已过期, 请重新登录", Toast.LENGTH_SHORT).show();
                    AccountUtils.loginOut(context);
                    BaseApplication.getInstance().finishAllActivity();
                    Intent logoutIntent = new Intent(context, LoginActivity.class);
                    logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The chat logout and push registration under the account "*" run on a
                    // separate thread, and the login screen is started without waiting for them;
                    // the push result is written to ConfigParams.isRegisterPushOk.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            EMClient.getInstance().logout(true);
                            XGPushManager.registerPush(context, "*",new XGIOperateCallback() {
                                @Override
                                public void onSuccess(Object data, int i) {
                                    ConfigParams.isRegisterPushOk = false;
                                }

                                @Override
                                public void onFail(Object data, int errCode, String msg) {
                                    ConfigParams.isRegisterPushOk = true;
                                }
                            });
                        }
                    }).start();
                    context.startActivity(logoutIntent);
                }
                // The super result is returned even after logout starts, so the WebView decides on
                // its own whether to go on loading the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // A second show request while one custom view is already displayed is answered
                // through its own callback instead of being added again.
                if (xCustomView != null) {
                    callback.onCustomViewHidden();
                } else {
                    // The normal layout is hidden before the video view is added, so only
                    // fl_container stays on screen while it is in fullscreen.
                    rl_normal.setVisibility(View.GONE);
                    xCustomView = view;
                    fl_container.addView(xCustomView);
                    customViewCallback = callback;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    fl_container.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                // Acts only when a custom view is shown, so a hide request without a matching show
                // changes nothing.
                if (xCustomView != null) {
                    xCustomView.setVisibility(View.GONE);
                    fl_container.removeView(xCustomView);
                    xCustomView = null;
                    fl_container.setVisibility(View.GONE);
                    // Portrait is restored as the normal orientation, together with the window
                    // flags and layout visibility that were changed on show.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    rl_normal.setVisibility(View.VISIBLE);
                }
            }
        });
        Intent intent = getIntent();
        if (intent!=null){
            String playUrl = intent.getStringExtra("playUrl");
            // A missing "playUrl" extra would make Java string concatenation append the text
            // "null" to the base URL.
            String fullUrl = API.BASE_URL+playUrl;
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // The whole jsessionid string is sent as the Cookie header value, for example
            // "JSESSIONID=<id>;versionCode=n".
            extraHeaders.put("Cookie", jsessionid);
            webView.loadUrl(fullUrl, extraHeaders);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:

                // This back icon closes the activity directly and does not step through WebView
                // history first.
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The WebView follows the activity's resume and pause, and the StatService page statistics
        // are reported at the same points.
        webView.onResume();
        StatService.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
