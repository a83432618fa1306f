/*
 * Sets the status bar to a colour darkened by an alpha amount. This only happens on Lollipop and
 * later; older platforms are left unchanged.
 */
package cn.com.melvonex.lxx.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtil {

    public static void setColorNoTranslucent(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /**
     * Colours the status bar, darkened by alpha (0-255).
     */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(darken(color, alpha));
        }
    }

    private static int darken(int color, int alpha) {
        // The scale factor is 1 - alpha/255, so alpha 0 keeps the colour and 255 gives black. For
        // example, alpha 51 gives 0.8 and turns red 200 into 160. The result is always opaque.
        float a = 1 - alpha / 255f;
        return Color.argb(255, (int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a));
    }
}
