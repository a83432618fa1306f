/*
 * A ListView that adds a hidden footer with a progress wheel and asks a listener for more data
 * when the user stops scrolling at the bottom. onScroll records where the visible rows end and the
 * total item count, and onScrollStateChanged compares the two on each state change. At the bottom
 * it shows the footer, spins the wheel and calls onLoad once; isLoading blocks repeats until
 * complateLoad hides the footer again. Glide image requests are paused during a fling and resumed
 * when idle or touch scrolling.
 */
package cn.com.melvonex.lxx.module.school.circle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.ui.progress.ProgressWheel;

import com.bumptech.glide.Glide;

public class ListViewLoadMore extends ListView implements AbsListView.OnScrollListener {

	private View footView;
	/**
	 * lastItem is the first visible position plus the visible count, so it equals totalItemCount
	 * only when the final item is on screen. For example, first visible 10 with 5 visible gives
	 * 15, which matches a total of 15.
	 */
	private int lastItem, totalItemCount;
	/**
	 * Set true just before onLoad and cleared only by complateLoad, so one arrival at the bottom
	 * starts a single load.
	 */
	private boolean isLoading = false;
	private IsLoadingListener isLoadingListener;
	private ProgressWheel pw_view;
	private Context context;

	public ListViewLoadMore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
		this.context = context;
	}

	public ListViewLoadMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		this.context = context;
	}

	public ListViewLoadMore(Context context) {
		super(context);
		initView(context);
		this.context = context;
	}

	/*
	 * 初始化View 加载底部刷新布局
	 */

	void initView(Context context) {
		// Inflated without a parent; the footer layout is hidden right after being added and is
		// shown only while a load runs.
		footView = LayoutInflater.from(context).inflate(R.layout.school_circle_msg_listloadmore_foot, null);
		addFooterView(footView);
		footView.findViewById(R.id.foot_layout).setVisibility(View.GONE);
		pw_view = (ProgressWheel) footView.findViewById(R.id.pw_view);
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			Glide.with(context).resumeRequests();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			Glide.with(context).resumeRequests();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			Glide.with(context).pauseRequests();
			break;
		}
		// Both values come from the latest onScroll call, so this test uses the position from the
		// last scroll event.
		if (lastItem == totalItemCount) {
			// 如果拉到最后
			if (scrollState == SCROLL_STATE_IDLE) {
				// 如果停止滚动且没有加载
				if (!isLoading) {
					// setOnLoadingListener must have been called before the user can reach the
					// bottom, because the listener is called here without a check.
					isLoading = true;

					// 设置底部刷新布局显示
					footView.findViewById(R.id.foot_layout).setVisibility(View.VISIBLE);

					// 设置滚动条显示
					pw_view.spin();

					// 回调接口加载更多
					isLoadingListener.onLoad();

				}

			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/*
	 * 接口监听
	 */
	public interface IsLoadingListener {
		void onLoad();
	}

	public void setOnLoadingListener(IsLoadingListener isLoadingListener) {
		this.isLoadingListener = isLoadingListener;
	}

	/**
	 * The owner calls this when its load finishes; until then no further bottom-reach triggers
	 * onLoad.
	 */
	public void complateLoad() {
		isLoading = false;// 设置加载状态为false
		// 滚动条停止滚动
		pw_view.stopSpinning();
		// 设置底部刷新布局消失
		footView.findViewById(R.id.foot_layout).setVisibility(View.GONE);
	}
}
