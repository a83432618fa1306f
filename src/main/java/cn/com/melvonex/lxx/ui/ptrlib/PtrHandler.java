/*
 * Callbacks a pull-to-refresh frame uses to ask whether a refresh may start, and to start it.
 */
package cn.com.melvonex.lxx.ui.ptrlib;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

    void onRefreshBegin(final PtrFrameLayout frame);
}
