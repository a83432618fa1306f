/*
 * Shows a full-screen guide popup once for each preference file and key pair. fristIn reads a flag
 * that defaults to true, shows the popup with the given drawable as its background, then stores
 * false so later calls skip it. The static popWindow holds the popup shown most recently and okey
 * holds its key. Tapping the guide image, or calling stopPopWindow with a matching key, dismisses
 * the popup and clears that reference.
 */
package cn.com.melvonex.lxx.common.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.melvonex.lxx.R;

public class FristInUtil {

    private static PopupWindow popWindow;
    private static String okey;

    public static void fristIn(Activity activity, String fileName, String key, int mipmapid) {
        boolean isFirstOpen = PreferencesUtils.getPreference(activity, fileName, key, true);
        if (isFirstOpen) {        // 显示引导页
            okey = key;
            initPopWindow(activity, mipmapid);
            // The flag is written only after the popup is shown, so if showing throws, the guide
            // will be tried again on the next call.
            PreferencesUtils.setPreferences(activity, fileName, key, false);
        }
    }

    private static void initPopWindow(Activity activity, int id) {

        popWindow = null;
        View view = LayoutInflater.from(activity).inflate(R.layout.common_guide_class_pop, null, false);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
        popWindow.setWidth(activity.getWindowManager().getDefaultDisplay().getWidth());
        popWindow.setHeight(activity.getWindowManager().getDefaultDisplay().getHeight());
        popWindow.setBackgroundDrawable(activity.getResources().getDrawable(id));
        ImageView guide_iv = (ImageView) view.findViewById(R.id.common_guide_iv);
        popWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // The listener keeps its own popup, so a tap dismisses the right one even after a later
        // call has replaced popWindow.
        final PopupWindow shown = popWindow;
        guide_iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shown.dismiss();
                // The shared field is cleared only when it still refers to this popup, so a newer
                // popup stays reachable.
                if (popWindow == shown) {
                    popWindow = null;
                }
            }

        });
    }

    public static PopupWindow getPopWindow() {
        return popWindow;
    }

    public static void stopPopWindow(String key) {
        // okey holds only the last key shown, so an older key dismisses nothing.
        if (!TextUtils.isEmpty(okey) && okey.equals(key) && popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
        }
    }
}
