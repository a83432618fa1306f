/*
 * Pauses Glide image requests for the given context while a list is flinging, and resumes them
 * when the user drags or the list stops. This cuts load work during fast scrolls. It is attached
 * to an AbsListView as its scroll listener, and onScroll does nothing.
 */
package cn.com.melvonex.lxx.common.glideimageloader;

import android.content.Context;
import android.widget.AbsListView;

import com.bumptech.glide.Glide;

/**
 * no scroll onScroll
 * small scroll onScroll,onScrollStateChanged=2,pauseRequests
 * small scroll stop onScroll,onScrollStateChanged=1,0,resumeRequests
 */
public class GlideLoaderScrollListener implements AbsListView.OnScrollListener {

    private Context context;

    public GlideLoaderScrollListener(Context context){
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Dragging resumes requests rather than pausing them, so only a fling holds requests
            // back.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                //pauseRequests can be use,because sometime request can not resume
                Glide.with(context).resumeRequests();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                Glide.with(context).resumeRequests();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                Glide.with(context).pauseRequests();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
