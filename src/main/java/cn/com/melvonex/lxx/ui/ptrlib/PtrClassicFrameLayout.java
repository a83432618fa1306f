package cn.com.melvonex.lxx.ui.ptrlib;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The PtrFrameLayout as layouts name it; the screen sets its header (e.g. a MaterialHeader).
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
