/*
 * Keeps a selected index and a drag offset of under half a row. Each move adds the finger's step
 * to offset, and every time the offset passes half a row the selection moves one row and the
 * offset drops by a row height. onDraw draws the rows around selected, shifted by offset, with the
 * selected row in the bigger paint between two lines. Lifting the finger snaps the offset to 0 at
 * once and reports the row. With no data the view takes no touches.
 */
package cn.com.melvonex.lxx.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import cn.com.melvonex.lxx.R;

/**
 * A vertical picker wheel over a list of texts; the middle row is the selected one. Dragging moves
 * the rows; OnSelectListener.selecting reports each row that passes the middle and endSelect the
 * row it settles on when the finger is lifted. setDefault selects a row without reporting it.
 */
public class WheelView extends View {

    private static final int VISIBLE_ROWS = 5;

    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    /**
     * Never null, because setData and resetData turn null into an empty list; a caller's list is
     * kept as given.
     */
    private ArrayList<String> data = new ArrayList<String>();
    /**
     * Index of the middle row; 0 when there is no data.
     */
    private int selected;
    /** How far the rows are dragged from their rest position (down is positive). */
    private float offset;
    /**
     * Finger Y of the previous event, so each move adds only its own step.
     */
    private float lastY;
    private final int rowHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private OnSelectListener onSelectListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = getResources().getDimensionPixelSize(R.dimen.wheel_view_row_height);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
        textPaint.setColor(getResources().getColor(R.color.wheel_view_text));
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        selectedPaint.setColor(getResources().getColor(R.color.wheel_view_selected_text));
        linePaint.setColor(getResources().getColor(R.color.wheel_view_line));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    /** New rows, the first one selected. */
    public void setData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        selected = 0;
        offset = 0;
        invalidate();
    }

    /** New rows, keeping the selected index (the last row when the list got shorter). */
    public void resetData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        // For example, selected 7 with a new list of 5 rows gives 4; an empty list gives max(0,
        // -1) = 0.
        selected = Math.max(0, Math.min(selected, this.data.size() - 1));
        offset = 0;
        invalidate();
    }

    public void setDefault(int index) {
        // An index outside the rows is ignored, and no listener is called either way.
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for the down event means the rest of the gesture is not sent here.
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                int before = selected;
                // Dragging down shows earlier rows. With rowHeight 40 and offset 25, 25 is at
                // least 20, so selected drops by one and offset becomes -15. A single move of 90
                // steps two rows (90, 50, 10).
                while (offset >= rowHeight / 2f && selected > 0) {
                    selected--;
                    offset -= rowHeight;
                }
                while (offset <= -rowHeight / 2f && selected < data.size() - 1) {
                    selected++;
                    offset += rowHeight;
                }
                // no rows beyond the first and the last
                if ((selected == 0 && offset > 0) || (selected == data.size() - 1 && offset < 0)) {
                    offset = 0;
                }
                // Called once per move with the row reached, even when one fast move passes
                // several rows.
                if (selected != before && onSelectListener != null) {
                    onSelectListener.selecting(selected, data.get(selected));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no settle animation, and endSelect runs on every up or cancel, even
                // when the row did not change.
                offset = 0;
                invalidate();
                if (onSelectListener != null) {
                    onSelectListener.endSelect(selected, data.get(selected));
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five rows tall and two rows wide, within what the parent allows.
        int height = resolveSize(rowHeight * VISIBLE_ROWS, heightMeasureSpec);
        int width = resolveSize(rowHeight * 2, widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - rowHeight / 2f, getWidth(), centerY - rowHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + rowHeight / 2f, getWidth(), centerY + rowHeight / 2f, linePaint);
        // Rows on each side of the middle, plus one so partly shown rows at the edges are drawn
        // while dragging; height 200 and rowHeight 40 give 3.
        int half = getHeight() / rowHeight / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            Paint paint = i == 0 ? selectedPaint : textPaint;
            float rowCenter = centerY + i * rowHeight + offset;
            // ascent is negative, so half of descent + ascent is how far the text's middle sits
            // above the baseline; subtracting it centers the text on rowCenter.
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(data.get(index), centerX, baseline, paint);
        }
    }
}
