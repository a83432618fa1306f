// Stands in for the XG push SDK (com.tencent.android.tpush): registers this device for push on the device only.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * No push server can be reached here. Registering binds the account to a token derived from the
 * package and the account, kept in XGPushConfig; the account "*" unbinds it. The callback runs on
 * the main thread, and the app's XGPushBaseReceiver hears the result through a FEEDBACK broadcast.
 */
public class XGPushManager {

    private static final String UNBIND_ACCOUNT = "*";

    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        final Context appContext = context.getApplicationContext();
        final boolean unbind = UNBIND_ACCOUNT.equals(account);
        final String token;
        if (unbind) {
            token = XGPushConfig.getToken(appContext);
            XGPushConfig.setToken(appContext, null);
        } else {
            String key = appContext.getPackageName() + "/" + (account == null ? "" : account);
            token = UUID.nameUUIDFromBytes(key.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
            XGPushConfig.setToken(appContext, token);
        }
        if (XGPushConfig.debug) {
            Log.d("XGPushManager", (unbind ? "unbind token " : "register token ") + token + " account " + account);
        }

        Intent feedback = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        feedback.setPackage(appContext.getPackageName());
        feedback.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE,
                unbind ? XGPushBaseReceiver.FEEDBACK_UNREGISTER : XGPushBaseReceiver.FEEDBACK_REGISTER);
        feedback.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS);
        feedback.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token);
        feedback.putExtra(XGPushBaseReceiver.EXTRA_ACCOUNT, account);
        appContext.sendBroadcast(feedback);

        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token, 0);
                }
            });
        }
    }
}
