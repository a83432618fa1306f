package cn.com.melvonex.lxx.ui.ptrlib.util;

import android.content.res.Resources;

/**
 * Screen sizes for the pull-to-refresh views.
 */
public class PtrLocalDisplay {

    /** dp to pixels at the screen's density, e.g. 15dp is 45px at density 3. */
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
