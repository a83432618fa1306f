/*
 * Shows a QR code image fetched from the server and lets the user share a link with a logo through
 * the Share helper. init checks connectivity and either hides the network overlay and calls
 * getImg, or shows the overlay; tapping the overlay repeats that same check. getImg stores the
 * link and logo URLs from the response in fields, and the share button builds an Entry only once
 * both are non-empty, so sharing waits on a successful load. Share results are logged by the inner
 * Callback, and Weibo responses delivered to onResponse are shown as toasts.
 */
package cn.com.melvonex.lxx.module.personal.personalshare;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.social.share.Entry;
import cn.com.melvonex.lxx.common.social.share.Share;
import cn.com.melvonex.lxx.common.social.share.ShareCallback;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import okhttp3.Call;
import okhttp3.Response;

public class PersonalShareActivity extends BaseActivity implements View.OnClickListener,IWeiboHandler.Response {
    private ImageView back_btn, two_dimen_code;
    private TextView share_to_friend;
    /**
     * Set only by a successful getImg; url and logoUrl stay null until then, and the share click
     * checks them before building an Entry.
     */
    private String imgUrl, url, logoUrl;
    /**
     * Overlay shown when the network is unavailable or the QR request fails; it is also a click
     * target that retries the load.
     */
    private FrameLayout app_common_net;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_share_activity);
    }

    @Override
    protected void findViewById() {
        share_to_friend = (TextView) findViewById(R.id.share_to_friends);
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        two_dimen_code = (ImageView) findViewById(R.id.two_dimen_code);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        share_to_friend.setOnClickListener(this);
        app_common_net.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Needs findViewById to have run first, because app_common_net is used here.
        if (NetworkUtils.isNetworkAvailable(this)) {
            app_common_net.setVisibility(View.GONE);
            getImg();
        } else {
            app_common_net.setVisibility(View.VISIBLE);
        }
    }

    public void getImg() {
        GetRequest request = OkHttpUtils.get(API.Personal_OPEN_QRCODE).tag(this);
        request.execute(new JsonCallback<ShareBean>(ShareBean.class, getApplicationContext(), 0) {

            @Override
            public void onSuccess(ShareBean shareBean, Call call, Response response) {
                // The overlay is hidden even when the body parsed to null; in that case the fields
                // keep their previous values and the image view is not touched.
                app_common_net.setVisibility(View.GONE);
                if (shareBean != null) {
                    imgUrl = shareBean.getCode();
                    url = shareBean.getUrl();
                    logoUrl = shareBean.getLogo();
                    // imgUrl is the QR image loaded into two_dimen_code; the default mipmap is
                    // passed along with it to GlideLoader.
                    GlideLoader.loadUrl(BaseApplication.getContext(), imgUrl, two_dimen_code, R.mipmap.app_common_80_80_default);

                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Showing the overlay gives the user a tap target that re-runs the connectivity
                // check and getImg.
                app_common_net.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.app_common_back:
                finish();
                break;
            case R.id.app_common_net:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    app_common_net.setVisibility(View.GONE);
                    getImg();
                } else {
                    app_common_net.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.share_to_friends:
                // Both values come from getImg and are null before it succeeds; TextUtils.isEmpty
                // treats null as empty, so the user gets the wait toast instead of a share.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(logoUrl)) {
                    Entry entry = new Entry()
                            .setTitle("青鹿校园分享")
                            .setContent("家校信息 即时传达 校园资讯 尽在掌握")
                            .setAppname("微校园")
                            .setUrl(url)
                            .setImageUrl("app_common_about_logo.png")
                            .addImage(logoUrl)
                            .setContents("为教育行业量身打造，家校即时沟通、优质资源共享……为学校、老师、家长、学生打造移动教育信息化应用新入口。");
                    // The callback is set before openShareActivity so it is in place when the
                    // share screen reports back.
                    Share share = Share.getInstance(this);
                    share.setCallback(new Callback());
                    share.openShareActivity(entry);
                } else {
                    Toast.makeText(this, "二维码未加载完成,请稍等!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // 0 成功，1 取消，2 失败
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(getApplicationContext(), "分享微博成功", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(getApplicationContext(), "分享微博关闭", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(getApplicationContext(), "分享微博失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Receives share results for each platform, passed as an int code, and only writes them to the
     * log.
     */
    class Callback implements ShareCallback {

        @Override
        public void onSuccess(int platform) {
            Log.i("oywf", platform + "分享成功");
        }

        @Override
        public void onFailure(int platform, String msg) {
            Log.i("oywf", platform + " 分享失败; msg = " + msg);
        }

        @Override
        public void onCancelled(int platform) {
            Log.i("oywf", platform + "取消分享");
        }
    }

}
