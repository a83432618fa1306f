/*
 * Adds the stored login token as the Cookie header before each request when the user is logged in.
 * Subclasses must set context in their constructors, because onBefore reads it.
 */
package cn.com.melvonex.lxx.config.callback;

import android.content.Context;

import cn.com.melvonex.lxx.module.account.AccountUtils;

import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.request.BaseRequest;

public abstract class CommonCallback<T> extends AbsCallback<T> {

    protected Context context;

    @Override
    public void onBefore(BaseRequest request) {
        super.onBefore(request);
        if (AccountUtils.isLogin(context)) {
            request.headers("Cookie", AccountUtils.getLoginToken(context));
        }
    }
}
