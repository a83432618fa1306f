// Stands in for the Weibo SDK (com.sina.weibo.sdk.api.share): the result the Weibo client hands back after a share.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    /** 0 success, 1 cancelled, 2 failed. */
    public int errCode;
}
