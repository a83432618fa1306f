package cn.com.melvonex.lxx.ui.ptrlib;

import android.view.View;
import android.widget.AbsListView;

/**
 * The usual refresh rule: the header may be pulled down only while the content is scrolled to its top.
 */
public class PtrDefaultHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return !content.canScrollVertically(-1);
    }
}
