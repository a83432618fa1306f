/*
 * Receives pull-to-refresh UI events: the reset, prepare, begin and complete stages, and each
 * position change with touch state, status byte and indicator.
 */
package cn.com.melvonex.lxx.ui.ptrlib;

import cn.com.melvonex.lxx.ui.ptrlib.indicator.PtrIndicator;

public interface PtrUIHandler {

    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator);
}
