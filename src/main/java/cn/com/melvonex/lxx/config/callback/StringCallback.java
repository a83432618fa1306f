/*
 * Returns the raw response body as a String, with no status handling. The Cookie header is set
 * first for logged-in users.
 */
package cn.com.melvonex.lxx.config.callback;

import android.content.Context;

import cn.com.melvonex.lxx.module.account.AccountUtils;

import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Response;

public abstract class StringCallback extends CommonCallback<String> {
	
	public StringCallback(Context context) {
		this.context = context;
	}
	
	@Override
	public void onBefore(BaseRequest request) {
		super.onBefore(request);
		// CommonCallback.onBefore, called just above, already sets the same header under the same
		// condition.
		if (AccountUtils.isLogin(context)) {
			request.headers("Cookie", AccountUtils.getLoginToken(context));
		}
	}

	@Override
	public String parseNetworkResponse(Response response) throws Exception {
		String res = response.body().string();
		return res;
	}
}
