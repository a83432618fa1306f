// Stands in for the okhttputils library (com.lzy.okhttputils): the callback a request reports to.
package com.lzy.okhttputils.callback;

import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * onBefore runs on the calling thread before the request is built, so headers added there are
 * sent. parseNetworkResponse runs on okhttp's thread; onSuccess (also when the result is null) or
 * onError (network failure, non-2xx status, cancel, or an exception from parsing) runs on the main
 * thread.
 */
public abstract class AbsCallback<T> {

    public void onBefore(BaseRequest request) {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
