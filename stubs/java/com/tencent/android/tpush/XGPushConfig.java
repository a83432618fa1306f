// Stands in for the XG push SDK (com.tencent.android.tpush): push settings and the device token.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

    private static final String PREFS = "tpush_stand_in";
    private static final String KEY_TOKEN = "token";

    static volatile boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    /** The token of the last registration, or null when none is bound. */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    static void setToken(Context context, String token) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (token == null) {
            editor.remove(KEY_TOKEN);
        } else {
            editor.putString(KEY_TOKEN, token);
        }
        editor.commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
