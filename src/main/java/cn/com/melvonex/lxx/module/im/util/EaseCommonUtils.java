/*
 * Answers whether the network is available by passing the context straight to
 * NetworkUtils.isNetworkAvailable and returning its result.
 */
package cn.com.melvonex.lxx.module.im.util;

import android.content.Context;

import cn.com.melvonex.lxx.common.utils.NetworkUtils;

public class EaseCommonUtils {

    public static boolean isNetWorkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
