/*
 * Shows a paged list of activities fetched from the activity list endpoint with type "0", ten rows
 * per request. initDate binds each row to its item, opens a detail screen on tap, and wires the
 * pull gestures. onResume and a tap on the no-network overlay start a fresh load. Reloads call
 * setRefresh and then getData in mode 0, which replaces the rows; loading more calls getData in
 * mode 1, which appends the next page. pageIndex, pageCount and isNoticeNoDate carry the paging
 * state between calls, and showDatas is kept in step with the adapter so a tapped position finds
 * its item.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseView;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoaderScrollListener;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.TimeUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveItemBean;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveItemListBean;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ClassListView extends BaseView {

    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private PullableListView content_view;
    private PullToRefreshLayout pullToRefreshLayout;
    private CommonAdapter<ActiveItemBean> commonAdapter;

    /**
     * One-based number of the page to request. setRefresh resets it to 1, and loading more raises
     * it before the request is made.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Page total from the last successful response. It stays -1 until one arrives, so loading more
     * neither fetches nor shows the toast before the first page is known.
     */
    private int pageCount = -1;
    /**
     * Items behind the rows, indexed by the click handler. A reload swaps in the list from the
     * response instead of copying into this one.
     */
    private ArrayList<ActiveItemBean> showDatas;

    /**
     * Set once the all-loaded toast has shown, so further pull-ups past the last page stay silent
     * until setRefresh clears it.
     */
    private boolean isNoticeNoDate = false;


    public ClassListView(Context mContext, Activity mActivity, int viewId) {
        super(mContext, mActivity, viewId);
    }

    @Override
    protected void initView() {
        view = View.inflate(mContext, R.layout.school_active_list_view, null);
        app_common_net = (FrameLayout) view.findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) view.findViewById(R.id.app_common_nodata);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        content_view = (PullableListView) findViewById(R.id.content_view);
    }

    @Override
    protected void setListener() {
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the overlay retries. It stays up while offline; otherwise it hides and
                // page 1 is fetched with no pull indicator to finish.
                if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                    app_common_net.setVisibility(View.VISIBLE);
                } else {
                    app_common_net.setVisibility(View.GONE);
                    setRefresh();
                    getData(0, null);
                }
            }
        });
    }

    @Override
    protected void initDate() {
        showDatas = new ArrayList<>();

        commonAdapter = new CommonAdapter<ActiveItemBean>(mActivity, R.layout.school_active_list_item) {
            @Override
            public void convert(ViewHolder viewHolder, ActiveItemBean activeItemBean, int pos) {
                // Uses the bundled default image when the item has no avatar URL. GlideLoader is
                // also given that default resource.
                if (activeItemBean != null && !TextUtils.isEmpty(activeItemBean.getActiveAvatar())) {
                    GlideLoader.loadUrl(mActivity, activeItemBean.getActiveAvatar(), viewHolder.getImageView(R.id.school_active_avatar), R.mipmap.school_active_default);
                } else {
                    viewHolder.setImageResource(R.id.school_active_avatar, R.mipmap.school_active_default);
                }
                viewHolder.setText(R.id.school_active_title, activeItemBean.getName() != null ? activeItemBean.getName() : "");
                viewHolder.setText(R.id.school_active_location, activeItemBean.getAddress() != null ? activeItemBean.getAddress() : "");
                // Start time is shown as year-month-day hours:minutes.
                viewHolder.setText(R.id.school_active_time, TimeUtils.getFormatTimeFromTimestamp(activeItemBean.getStartTime(), "yyyy-MM-dd HH:mm"));

                // Each status from 0 to 4 picks a text color, and 2 and 3 share one. The label
                // text always comes from getActiveStatusMean.
                if (activeItemBean.getActiveStatus() == 0) {
                    viewHolder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#ffba70"));
                    viewHolder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                } else if (activeItemBean.getActiveStatus() == 1) {
                    viewHolder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#37aeff"));
                    viewHolder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                } else if (activeItemBean.getActiveStatus() == 2) {
                    viewHolder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#999999"));
                    viewHolder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                } else if (activeItemBean.getActiveStatus() == 3) {
                    viewHolder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#999999"));
                    viewHolder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                } else if (activeItemBean.getActiveStatus() == 4) {
                    viewHolder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#666666"));
                    viewHolder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                }

                viewHolder.setText(R.id.school_active_class, activeItemBean.getClassName());
            }
        };

        content_view.setAdapter(commonAdapter);
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the loaded items opens nothing.
                if (position < showDatas.size()) {
                    // Items with status 4 open no detail screen. The others pass their fields as
                    // extras.
                    if(showDatas.get(position).getActiveStatus()!=4) {
                        Intent intent = new Intent(mActivity, ActiveDetailActivity.class);
                        intent.putExtra("activeId", showDatas.get(position).getActivityId());
                        // activeType is always 0 from this list.
                        intent.putExtra("activeType", 0);
                        intent.putExtra("activeDes", showDatas.get(position).getActiveDes());
                        intent.putExtra("activeName", showDatas.get(position).getName());
                        intent.putExtra("activeClassName", showDatas.get(position).getClassName());
                        intent.putExtra("activeLocation", showDatas.get(position).getAddress());
                        intent.putExtra("activeStartTime", showDatas.get(position).getStartTime());
                        intent.putExtra("activeEndTime", showDatas.get(position).getEndTime());
                        intent.putExtra("activeCreater", showDatas.get(position).getCreaterUserName());
                        mActivity.startActivity(intent);
                    }
                }
            }
        });

        content_view.setOnScrollListener(new GlideLoaderScrollListener(mActivity));

        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down empties the rows and resets paging before fetching page 1. It passes
                // the layout so its indicator can be finished.
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // pageIndex is raised before the check and lowered again only by a failed fetch.
                // For example, with pageCount 3, two pulls ask for pages 2 and 3. The next pull
                // makes 4, which is past the count, so the indicator just finishes and the toast
                // shows once.
                pageIndex++;
                if (pageIndex <= pageCount) {
                    getData(1, pullToRefreshLayout);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    // pageCount of -1 means no page has loaded yet, so no toast is shown then.
                    if (!isNoticeNoDate && pageCount != -1) {
                        isNoticeNoDate = true;
                        Toast.makeText(mActivity, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Every resume with the network up reloads from page 1 and drops any pages loaded earlier.
     * Offline, it only shows the overlay and leaves the rows as they were.
     */
    @Override
    public void onResume() {
        StatService.onResume(this);
        if (!NetworkUtils.isNetworkAvailable(mActivity)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, null);
        }
    }


    @Override
    public void onPause() {
        StatService.onPause(this);
    }

    /**
     * Resets paging before a reload and empties the list shown, so no row outlives showDatas.
     */
    private void setRefresh() {
        showDatas.clear();
        commonAdapter.replaceAll(showDatas);
        pageIndex = 1;
        isNoticeNoDate = false;
    }

    /**
     * isrefresh 0 replaces the rows with the fetched page, and any other value appends it. pLayout
     * is null for loads from resume or the overlay tap, and then no indicator is finished. The
     * request uses pageIndex as it stands, so callers must set it first.
     */
    private void getData(final int isrefresh, final PullToRefreshLayout pLayout) {
        OkHttpUtils.get(API.SCHOOL_ACTIVE_LIST)
                .tag(this)
                .params("pageSize", "" + pageSize)
                .params("pageIndex", "" + pageIndex)
                .params("type", "0")
                .execute(new JsonCallback<ActiveItemListBean>(ActiveItemListBean.class, mContext, 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (pLayout != null) {
                            if (isrefresh == 0) {
                                pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            } else {
                                // A failed load-more puts pageIndex back to the last loaded page,
                                // so the next pull asks for the same page again. Every load-more
                                // call passes a layout, so this step is reached.
                                pageIndex--;
                                pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            }
                        }
                        // Any failure shows the no-network overlay, and tapping it retries from
                        // page 1.
                        app_common_net.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(ActiveItemListBean itemListBean, Call call, Response response) {
                        if (itemListBean != null) {
                            // pageCount is taken even from an empty page, so the next load-more
                            // checks against the newest total.
                            pageCount = itemListBean.getPageCount();
                        }
                        // A non-empty page shows the list. A missing or empty one on reload hides
                        // it and shows the no-data overlay.
                        if (response != null && itemListBean != null && itemListBean.getData().size() != 0) {
                            pullToRefreshLayout.setVisibility(View.VISIBLE);
                            app_common_nodata.setVisibility(View.GONE);
                            app_common_net.setVisibility(View.GONE);

                            // A reload empties the old list and points showDatas at the returned
                            // one. Later pages are appended to that list.
                            if (isrefresh == 0) {
                                showDatas.clear();
                                showDatas = itemListBean.getData();
                                commonAdapter.replaceAll(showDatas);
                            } else {
                                // Appending to both keeps showDatas and the adapter the same
                                // length and order, which the click positions rely on.
                                showDatas.addAll(itemListBean.getData());
                                commonAdapter.addAll(itemListBean.getData());
                            }
                        } else {
                            // An empty page on load-more changes no views. Its indicator is still
                            // finished as succeeded below.
                            if (isrefresh == 0) {
                                pullToRefreshLayout.setVisibility(View.GONE);
                                app_common_nodata.setVisibility(View.VISIBLE);
                            }
                        }
                        if (pLayout != null) {
                            if (isrefresh == 0) {
                                pLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                            } else {
                                pLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            }
                        }
                    }
                });
    }
}
