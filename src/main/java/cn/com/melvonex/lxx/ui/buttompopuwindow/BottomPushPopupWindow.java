/*
 * Shows content built by a subclass in a full-width popup at the bottom of the activity's window.
 * The window is dimmed to half opacity while the popup is open and restored on dismiss. The
 * constructor asks the subclass for its view, so generateCustomView runs before the subclass's own
 * constructor body and field initialisers.
 */
package cn.com.melvonex.lxx.ui.buttompopuwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup that slides up from the bottom of the screen and dims the activity behind it; subclasses
 * build its content from the data given to the constructor.
 */
public abstract class BottomPushPopupWindow<T> extends PopupWindow {

    protected Context context;

    public BottomPushPopupWindow(Context context, T data) {
        super(context);
        this.context = context;
        setContentView(generateCustomView(data));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside the popup, or the back key, dismiss
        // it.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_InputMethod);
    }

    protected abstract android.view.View generateCustomView(T data);

    /**
     * Each show replaces the dismiss listener, so a listener set earlier by a caller is dropped.
     * The new listener restores full opacity on the activity captured here.
     */
    public void show(final Activity activity) {
        setDim(activity, 0.5f);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setDim(activity, 1f);
            }
        });
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Sets the alpha of the whole activity window, not only the area behind the popup: 0.5 dims
     * it, 1 restores it.
     */
    private static void setDim(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
