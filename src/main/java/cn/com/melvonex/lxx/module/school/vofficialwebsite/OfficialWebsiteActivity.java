/*
 * Shows the school's official website in a web view whose URL is fetched from an API endpoint.
 * When the network is available, init wires the page client and a scroll fade for the top
 * background, then requests the URL as JSON into WebsiteBean and loads it. If the request fails or
 * returns an empty result, message 1 goes to the handler, which swaps the web view for an error
 * bar and a no-data layout. Offline, nothing is requested and a no-network layout is shown.
 * onDestroy destroys the web view and nulls the field, and the response and handler code check for
 * null before touching it.
 */
package cn.com.melvonex.lxx.module.school.vofficialwebsite;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.base.BaseWebView;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public class OfficialWebsiteActivity extends BaseActivity {
    private BaseWebView official_website;
    private ImageView back_btn;
    private FrameLayout noNet,noDataLayout;
    private String official_website_url;
    private RelativeLayout topBar,top_background,errorTopBar;
    private ImageView errorBackBtn;

    // 空白页
    private ImageView blankpage_iv;
    private TextView blankpage_tv1;
    private TextView blankpage_tv2;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.offical_website_activity);
    }

    @Override
    protected void findViewById() {
        official_website = ((BaseWebView) findViewById(R.id.official_website));
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        noNet = (FrameLayout) findViewById(R.id.app_common_net);
        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        top_background = (RelativeLayout) findViewById(R.id.top_background);
        errorTopBar = (RelativeLayout) findViewById(R.id.error_top_bar);
        errorBackBtn = (ImageView) findViewById(R.id.error_back);
        noDataLayout = (FrameLayout) findViewById(R.id.app_common_nodata);
        // The blank-page views are looked up here, so the content view must already be set.
        initBlankPageViews();
    }

    public void initBlankPageViews(){
        blankpage_iv = (ImageView) findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView) findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView) findViewById(R.id.blankpage_tv2);

        // Text and image shown in the no-data layout when the site address is missing or the
        // request fails.
        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_officialwebsite);
        blankpage_tv1.setText("还没有官网信息？");
        blankpage_tv2.setText("等待学校更新吧");
    }


    @Override
    protected void setListener() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        errorBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        // These calls run before the network check, so they happen even when offline.
        official_website.setCache(false);
        official_website.clearCookies(this);
        // Offline, the page is never requested; topBar gets a solid colour because the fading
        // background is never made visible.
        if (NetworkUtils.isNetworkAvailable(this)) {
            official_website.setWebViewClient(officialWebsiteClient);
            official_website.getSettings().setJavaScriptEnabled(true);
            official_website.setOnScrollChangedCallback(new BaseWebView.OnScrollChangedCallback() {

                @Override
                public void onScroll(int l, int t, int oldl, int oldt) {
                    // Alpha follows scroll offset t over the first 200 px, as t / 200: t = 100
                    // gives 0.5, and any t of 200 or more gives full opacity.
                    top_background.setVisibility(View.VISIBLE);
                    if (t < 200) {
                        float x = t / 200f;
                        top_background.setAlpha(x);
                    } else {
                        top_background.setAlpha(1.0f);
                    }
                }
            });
            getOfficialWebsiteUrl();// 获取官网
        } else {
            noNet.setVisibility(View.VISIBLE);
            topBar.setBackgroundResource(R.color.app_common_top);
        }

    }

    private void getOfficialWebsiteUrl() {
        OkHttpUtils.get(API.V_Official_WebsiteV2)
                .execute(new JsonCallback<WebsiteBean>(WebsiteBean.class, getApplicationContext(), 1) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        showCommonSendAlertDialog("加载中...", OfficialWebsiteActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        closeCommonSendAlertDialog();
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onSuccess(WebsiteBean websiteBean, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        // The response can arrive after onDestroy has nulled the web view;
                        // returning here avoids loading into a destroyed view.
                        if (official_website == null) {
                            return;
                        }
                        // A null bean or an empty result is treated like a failed request and
                        // shows the no-data layout.
                        if (websiteBean != null && !TextUtils.isEmpty(websiteBean.getResult())) {
                            official_website.loadUrl(websiteBean.getResult());
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        official_website.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (official_website != null) {
            official_website.onResume();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (official_website != null) {
            official_website.destroy();
            // Nulling the field makes late callbacks and handler messages skip the destroyed view.
            official_website = null;
        }
    }

    /**
     * Created while the activity is constructed, so it binds to that thread's looper and its UI
     * changes run there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 1 is acted on, and the null check drops messages that arrive after
            // onDestroy.
            if (msg.what == 1 && official_website != null) {
                official_website.setVisibility(View.GONE);
                errorTopBar.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }



    };

    /**
     * Closes the loading dialog once a page finishes.
     */
    WebViewClient officialWebsiteClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            closeCommonSendAlertDialog();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same web view; returning true tells WebView the
            // navigation is already handled.
            view.loadUrl(url);
            return true;
        }

    };


    /**
     * JSON shape of the URL response; only result, the site address, is read in this file.
     */
    class WebsiteBean {
        private String result;
        private int status;
        private String msg;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
