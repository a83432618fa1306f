package cn.com.melvonex.lxx.module.school.circle.circlehelp;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Lets the name spans of a comment line take their own taps (shown pressed in pressColor while
 * held). isPassToTv tells the line's click listener whether the last tap missed every name, so
 * the tap counts as a tap on the comment.
 */
public class CircleMovementMethod extends LinkMovementMethod {

    private final int clickColorRes;
    private final int pressColorRes;
    private ClickableSpan pressedSpan;
    private BackgroundColorSpan pressedBackground;
    private boolean passToTv = true;

    /**
     * @param clickColorRes colour resource of a name once tapped
     * @param pressColorRes colour resource behind a name while it is pressed
     */
    public CircleMovementMethod(int clickColorRes, int pressColorRes) {
        this.clickColorRes = clickColorRes;
        this.pressColorRes = pressColorRes;
    }

    public boolean isPassToTv() {
        return passToTv;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = spanAt(widget, buffer, event);
            passToTv = pressedSpan == null;
            if (pressedSpan != null) {
                pressedBackground = new BackgroundColorSpan(widget.getResources().getColor(pressColorRes));
                buffer.setSpan(pressedBackground, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (pressedSpan != null) {
                if (pressedBackground != null) {
                    buffer.removeSpan(pressedBackground);
                    pressedBackground = null;
                }
                if (action == MotionEvent.ACTION_UP && pressedSpan == spanAt(widget, buffer, event)) {
                    widget.setHighlightColor(widget.getResources().getColor(clickColorRes));
                    pressedSpan.onClick(widget);
                }
                pressedSpan = null;
                Selection.removeSelection(buffer);
                return true;
            }
        }
        return false;
    }

    private ClickableSpan spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
