// Stands in for the okhttputils library (com.lzy.okhttputils): a callback that hands back the body as text.
package com.lzy.okhttputils.callback;

import okhttp3.Response;

/** Returns the response body as a String; adds no headers of its own. */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String parseNetworkResponse(Response response) throws Exception {
        return response.body().string();
    }
}
