package cn.com.melvonex.lxx.common.utils;

import android.content.Context;
import android.graphics.Color;

public class UIUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The translucent amber tint of the eye-protection overlay, which filters blue light.
     */
    public static int getBlueFilterColor() {
        return Color.argb(60, 255, 160, 0);
    }
}
