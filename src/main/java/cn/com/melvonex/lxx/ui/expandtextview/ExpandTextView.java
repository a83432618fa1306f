/*
 * Shows a text either in full or clipped to four lines. A tap-to-toggle switch line is added
 * beneath it only when the full text wraps to more than four lines. Both setText and a switch tap
 * flag a relayout. onMeasure then measures the text unclipped, decides whether the switch is
 * needed, and measures again with the line limit and the switch label. A toggled state is written
 * back to the shared array under the row position, so it survives view recycling.
 */
package cn.com.melvonex.lxx.ui.expandtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;

/**
 * A text shown collapsed to a few lines with a "全文" / "收起" switch below it when it is longer.
 * In list rows the collapsed state is kept per position in the list's SparseBooleanArray
 * (absent = collapsed), so a recycled row shows the state of the position it now holds.
 */
public class ExpandTextView extends LinearLayout {

    private static final int COLLAPSED_LINES = 4;

    private final TextView contentView;
    private final TextView switchView;
    /**
     * True means clipped; without a status array the view starts collapsed and returns to
     * collapsed on every setText.
     */
    private boolean collapsed = true;
    /**
     * Set by setText and by a switch tap. onMeasure does the two-pass measurement only while this
     * is set and clears it first, so later ordinary layout passes keep the current line limit and
     * switch visibility.
     */
    private boolean needsRelayout;
    private SparseBooleanArray collapsedStatus;
    private int position;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setTextColor(getResources().getColor(R.color.expand_text_content));
        switchView = new TextView(context);
        switchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        switchView.setTextColor(getResources().getColor(R.color.expand_text_switch));
        switchView.setVisibility(GONE);
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                if (collapsedStatus != null) {
                    collapsedStatus.put(position, collapsed);
                }
                needsRelayout = true;
                requestLayout();
            }
        });
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
        this.collapsedStatus = collapsedStatus;
        this.position = position;
        // A missing array and a position not yet stored both give true, so every row starts
        // collapsed.
        collapsed = collapsedStatus == null || collapsedStatus.get(position, true);
        contentView.setText(text);
        needsRelayout = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!needsRelayout) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        needsRelayout = false;
        // measure the whole text first to learn whether it needs the switch
        switchView.setVisibility(GONE);
        contentView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Four lines or fewer: the switch stays gone and the text stays unlimited, whatever the
        // collapsed flag says.
        if (contentView.getLineCount() <= COLLAPSED_LINES) {
            return;
        }
        if (collapsed) {
            contentView.setMaxLines(COLLAPSED_LINES);
        }
        // Shows the expand string while collapsed and the collapse string while expanded.
        switchView.setText(collapsed ? R.string.expand_text_expand : R.string.expand_text_collapse);
        switchView.setVisibility(VISIBLE);
        // The second pass makes the height include the clipped text and the switch that is now
        // visible.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
