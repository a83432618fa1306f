/*
 * A WebView that turns on JavaScript and DOM storage in both constructors, lets callers choose
 * cached or network-only loading, clears cookies, and passes every scroll change to one optional
 * listener.
 */
package cn.com.melvonex.lxx.base;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView with JavaScript on, a cache switch, cookie clearing and a scroll callback.
 */
public class BaseWebView extends WebView {

    /**
     * Only one listener is held. Setting another replaces it, and null stops forwarding.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public BaseWebView(Context context) {
        super(context);
        init();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public void setCache(boolean cache) {
        // true keeps the default policy, which uses cached pages while they are valid; false sends
        // every load to the network.
        getSettings().setCacheMode(cache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
    }

    public void clearCookies(Context context) {
        // The CookieManager is shared by the whole app, so this wipes the cookies of every
        // WebView, not only this one.
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.mOnScrollChangedCallback = callback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
