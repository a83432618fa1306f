package cn.com.melvonex.lxx.common.social.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.io.IOException;

/**
 * Opens the share panel (ShareActivity) and shares to the platform picked there. This build holds
 * no WeChat, QQ or Weibo sharing service (com.tencent.mm.sdk / com.sina.weibo.sdk are stand-ins),
 * so every platform answers the ShareCallback with onFailure and tells the user so; nothing is
 * reported as shared.
 */
public class Share {

    public static final int PLATFORM_WECHAT_SESSION = 1;
    public static final int PLATFORM_WECHAT_TIMELINE = 2;
    public static final int PLATFORM_QQ = 3;
    public static final int PLATFORM_QZONE = 4;
    public static final int PLATFORM_WEIBO = 5;

    /**
     * Without a Weibo client no answer ever comes back, so no intent carries one.
     */
    public static IWeiboShareAPI mWeiboShareAPI = new IWeiboShareAPI() {
        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            return false;
        }
    };

    private static Share mInstance;
    private static Activity shareActivity;

    private Activity activity;
    private ShareCallback callback;

    private Share() {
    }

    /**
     * One Share for the app; the activity given last is the one that opens the panel. The callback
     * set by the screen that asked to share stays in place while the panel uses it.
     */
    public static synchronized Share getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new Share();
        }
        mInstance.activity = activity;
        return mInstance;
    }

    /**
     * The share panel on screen (set by ShareActivity when it resumes).
     */
    public static void setShareActivity(Activity activity) {
        shareActivity = activity;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void openShareActivity(Entry entry) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(ShareActivity.PARAM_ENTRY, entry);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public void session(Entry entry) {
        unsupported(PLATFORM_WECHAT_SESSION, "微信好友");
    }

    public void timeline(Entry entry) {
        unsupported(PLATFORM_WECHAT_TIMELINE, "微信朋友圈");
    }

    public void qq(Entry entry) {
        unsupported(PLATFORM_QQ, "QQ好友");
    }

    public void qzone(Entry entry) {
        unsupported(PLATFORM_QZONE, "QQ空间");
    }

    public void weibo(Entry entry) throws IOException {
        unsupported(PLATFORM_WEIBO, "微博");
    }

    /**
     * No platform hands a result back through an activity result in this build.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void unsupported(int platform, String name) {
        String msg = "暂不支持分享到" + name;
        Context context = shareActivity != null ? shareActivity : activity;
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
        if (callback != null) {
            callback.onFailure(platform, msg);
        }
    }
}
