/*
 * Draws a 270-degree stroked arc inset by its stroke width. While spinning, each onDraw moves the
 * start angle on by 10 degrees and schedules the next frame itself. spin and stopSpinning only
 * flip the flag and redraw. When stopped, the arc stays drawn at its last angle.
 */
package cn.com.melvonex.lxx.ui.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular loading indicator: an arc that turns while spinning.
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean spinning;
    private float angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, converted to pixels with the screen density.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF37AEFF);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, angle, 270, false, paint);
        if (spinning) {
            // Starting from 0 in steps of 10, the modulo keeps the angle between 0 and 350.
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
