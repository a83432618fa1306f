/*
 * Shows the user agreement page from the server in a web view, with a title and a back button that
 * closes the screen. init checks the network once: without it, only the no-network layer is shown
 * and no page is loaded. With a network, load errors in the main frame reveal the no-data layer.
 * The lifecycle overrides pass pause and resume on to the web view and destroy it together with
 * the activity.
 */
package cn.com.melvonex.lxx.module.main.login;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseWebView;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;

public class UserAgreementActivity extends BaseInputActivity {
    private FrameLayout app_common_nodata;
    private FrameLayout app_common_nonet;
    private BaseWebView app_common_useragreement_webview;
    private TextView app_common_title;
    private ImageView app_common_back;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.app_common_useragreementactivity);
    }

    @Override
    protected void findViewById() {
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        app_common_nonet = (FrameLayout) findViewById(R.id.app_common_nonet);
        app_common_useragreement_webview = (BaseWebView) findViewById(R.id.app_common_useragreement_webview);
        app_common_title = (TextView) findViewById(R.id.app_common_title);
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
    }

    @Override
    protected void setListener() {
        // The back button only closes this screen, so the caller's screen beneath it is shown
        // again unchanged.
        app_common_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {

        app_common_useragreement_webview.setCache(false);
        app_common_title.setText("用户使用协议");

        // The network is checked only once here, so if it returns later the page is not loaded
        // until the screen is opened again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            app_common_nonet.setVisibility(View.VISIBLE);
        } else {
            app_common_useragreement_webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Errors for sub-resources such as images are ignored, and only a failed page
                    // load shows the no-data layer.
                    if (request.isForMainFrame()) {
                        app_common_nodata.setVisibility(View.VISIBLE);
                    }
                }

            });
            // The page address is built from the shared base URL, so it follows whatever server
            // API points to.
            app_common_useragreement_webview.loadUrl(API.BASE_URL + "/html/userAgreement.html");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the web view with the activity stops its page work while the screen is hidden.
        app_common_useragreement_webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app_common_useragreement_webview.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is set to null after destroy, so a second pass through this method skips the
        // call.
        if (app_common_useragreement_webview != null) {
            app_common_useragreement_webview.destroy();
            app_common_useragreement_webview = null;
        }
    }
}
