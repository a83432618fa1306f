// Stands in for the Weibo SDK (com.sina.weibo.sdk.api.share): the share API whose answer an activity hands on (via Share.mWeiboShareAPI).
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

    /** Passes a Weibo answer carried by the intent to the handler; false when the intent holds none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
