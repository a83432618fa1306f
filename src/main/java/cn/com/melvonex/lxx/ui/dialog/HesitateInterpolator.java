/*
 * Eases in fast, slows to half speed at t = 0.5, then speeds up: 0.5·√(2t) mirrored about (0.5,
 * 0.5), so t = 0.125 gives 0.25.
 */
package cn.com.melvonex.lxx.ui.dialog;

import android.view.animation.Interpolator;

public class HesitateInterpolator implements Interpolator {

    private static double POW=0.5D;

    @Override
    public float getInterpolation(float t) {
        return t< 0.5 ? 0.5f* (float) Math.pow(2 * t,POW) : -0.5f * (float) Math.pow(2 * (1 - t),POW)+1;
    }
}
