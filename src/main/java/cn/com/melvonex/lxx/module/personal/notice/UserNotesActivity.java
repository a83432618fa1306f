/*
 * Shows a user notice page bundled in the app's assets inside a WebView, with a back button that
 * closes the screen. The view fields are looked up first, then the click handler and WebView
 * settings are applied, and the asset page is loaded into that same WebView.
 */
package cn.com.melvonex.lxx.module.personal.notice;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;

public class UserNotesActivity extends BaseActivity {
    private WebView webview;
    private ImageView personal_setting_back;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_user_notes_activity);
    }

    @Override
    protected void findViewById() {
        webview = (WebView) findViewById(R.id.webview);
        personal_setting_back = (ImageView) findViewById(R.id.personal_setting_back);
    }

    @Override
    protected void setListener() {
        personal_setting_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == personal_setting_back.getId()) {
                    finish();
                }
            }
        });
        // Color 0 is fully transparent, so the layout behind shows through wherever the page
        // paints no background of its own.
        webview.setBackgroundColor(0);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
    }

    @Override
    protected void init() {
        webview.loadUrl("file:///android_asset/webUI/userNotice.html");
    }
}
