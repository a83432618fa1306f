// Stands in for the Weibo SDK (com.sina.weibo.sdk.api.share): the handler of the Weibo client's answers.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
