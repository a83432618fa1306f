/*
 * Covers the whole screen with a night-mode tint layer above other windows while the service
 * exists. onCreate builds an empty, non-focusable LinearLayout, adds it to the WindowManager at
 * full screen and paints it with UIUtils.getBlueFilterColor(). Bound clients reach the instance
 * through LocalBinder and can change the tint with setWindowColor, which needs onCreate to have
 * run first. onDestroy removes the same view.
 */
package cn.com.melvonex.lxx.module.personal;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.melvonex.lxx.common.utils.UIUtils;

public class NightModeService extends Service {

    /**
     * One binder instance is returned to every client; it hands back this service object, so it
     * only serves callers in the same process.
     */
    private LocalBinder mBinder = new LocalBinder();

    private LinearLayout mNightView;

    public boolean isRunning = true;

    @Override
    public void onCreate() {
        super.onCreate();

        WindowManager windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        mNightView = new LinearLayout(getApplicationContext());
        // The layer takes no focus, so keys and focus stay with the windows beneath it.
        mNightView.setFocusable(false);
        mNightView.setFocusableInTouchMode(false);

        // The system overlay type draws the layer above ordinary application windows.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        //设置背景透明
        params.format = PixelFormat.RGBA_8888;

        //设置大小
        params.gravity = Gravity.CENTER;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        windowManager.addView(mNightView, params);
        setWindowColor(UIUtils.getBlueFilterColor());
    }

    @Override
    public IBinder onBind(Intent intent) {

        return mBinder;
    }

    public class LocalBinder extends Binder {

        public NightModeService getService() {

            return NightModeService.this;
        }
    }

    /**
     * The colour is an ARGB int, so its alpha sets how strongly the screen is tinted.
     */
    public void setWindowColor(int parseColor) {

        mNightView.setBackgroundColor(parseColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WindowManager windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        // The view that onCreate added is removed here, so the tint does not outlive the service.
        windowManager.removeView(mNightView);
    }
}
