// Stands in for Baidu mobile statistics (com.baidu.mobstat): page and visit tracking, which does nothing here.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    /** page: the activity, fragment or page view whose visit starts. */
    public static void onResume(Object page) {
    }

    /** page: the activity, fragment or page view whose visit ends. */
    public static void onPause(Object page) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }
}
