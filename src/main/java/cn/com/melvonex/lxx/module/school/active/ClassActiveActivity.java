/*
 * Lists class activities page by page in a pull-to-refresh list. The first page reloads every time
 * the screen resumes, and a pull-up appends further pages. getData sends pageIndex and pageSize,
 * and its isrefresh flag decides whether the response replaces the rows or is appended to them.
 * The pageCount from the last response sets how far load-more can go, and setRefresh runs before
 * each first-page load to clear the rows and reset paging. A network overlay covers the list on
 * failure, a no-data page replaces it on an empty first page, and an edit button is visible only
 * for user types 4 and 12.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoaderScrollListener;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.common.utils.TimeUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveItemBean;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveItemListBean;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

//班级活动列表
public class ClassActiveActivity extends BaseActivity {

    private ImageView school_active_list_back;
    private ImageView app_common_edit;
    private Account account;
    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private ImageView blankpage_iv;
    private TextView blankpage_tv1;
    private TextView blankpage_tv2;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView content_view;
    private CommonAdapter<ActiveItemBean> commonAdapter;
    /**
     * Rows loaded so far; the item click handler reads row fields from it by position.
     */
    private ArrayList<ActiveItemBean> showDatas;
    /**
     * Page to request, starting at 1; onLoadMore increments it before requesting, and a failed
     * load-more rolls it back.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Stays -1 until a response reports the page count, so any pull-up fails the pageIndex check,
     * requests nothing and shows no 'all loaded' toast.
     */
    private int pageCount = -1;
    /**
     * Set once the 'all loaded' toast has appeared, so it shows once per refresh; setRefresh
     * clears it.
     */
    private boolean isNoticeNoDate = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_active_activity);
    }

    @Override
    protected void findViewById() {
        school_active_list_back = (ImageView) findViewById(R.id.school_active_list_back);
        app_common_edit = (ImageView) findViewById(R.id.app_common_edit);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        initBlankPageViews();
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        content_view = (PullableListView) findViewById(R.id.content_view);
    }

    public void initBlankPageViews() {
        blankpage_iv = (ImageView) findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView) findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView) findViewById(R.id.blankpage_tv2);
        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_activity);
        blankpage_tv1.setText("没有活动");
        blankpage_tv2.setText("要注意劳逸结合哦");
    }

    @Override
    protected void setListener() {
        app_common_net.setOnClickListener(listener);
        app_common_edit.setOnClickListener(listener);
        school_active_list_back.setOnClickListener(listener);
    }

    @Override
    protected void init() {
        account = AccountUtils.getLoginAccount(this);
        // Only user types 4 and 12 see the edit button; every other type has it hidden.
        if (account.getUserType() != 4 && account.getUserType() != 12) {
            app_common_edit.setVisibility(View.GONE);
        } else {
            app_common_edit.setVisibility(View.VISIBLE);
        }

        showDatas = new ArrayList<>();
        commonAdapter = new CommonAdapter<ActiveItemBean>(ClassActiveActivity.this, R.layout.school_active_list_item) {

            @Override
            public void convert(ViewHolder holder, ActiveItemBean activeItemBean, int position) {
                // With an avatar URL, Glide loads it as a bitmap and caches the transformed result
                // on disk, showing a placeholder while loading and the default image on error. A
                // null item or empty URL sets the default image directly.
                if (activeItemBean != null && !TextUtils.isEmpty(activeItemBean.getActiveAvatar())) {
                    Glide.with(ClassActiveActivity.this)
                            .load(activeItemBean.getActiveAvatar())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .placeholder(R.mipmap.app_common_80_80_default)
                            .error(R.mipmap.school_active_default)
                            .into(holder.getImageView(R.id.school_active_avatar));
                } else {
                    holder.setImageResource(R.id.school_active_avatar, R.mipmap.school_active_default);
                }

                // A null name or address becomes an empty string; the start timestamp is formatted
                // as year-month-day hour:minute.
                holder.setText(R.id.school_active_title, activeItemBean.getName() != null ? activeItemBean.getName() : "");
                holder.setText(R.id.school_active_location, activeItemBean.getAddress() != null ? activeItemBean.getAddress() : "");
                holder.setText(R.id.school_active_time, TimeUtils.getFormatTimeFromTimestamp(activeItemBean.getStartTime(), "yyyy-MM-dd HH:mm"));

                // Each status from 0 to 4 gets its own text color plus the status label from the
                // item; 1 and 3 share the same blue. Any other value leaves the status view
                // untouched by this call.
                if (activeItemBean.getActiveStatus() == 0) {
                    holder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#ffba70"));
                    holder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                } else if (activeItemBean.getActiveStatus() == 1) {
                    holder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#37aeff"));
                    holder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                } else if (activeItemBean.getActiveStatus() == 2) {
                    holder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#999999"));
                    holder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                } else if (activeItemBean.getActiveStatus() == 3) {
                    holder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#37aeff"));
                    holder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                } else if (activeItemBean.getActiveStatus() == 4) {
                    holder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#666666"));
                    holder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                }

                holder.setText(R.id.school_active_class, activeItemBean.getClassName());
            }
        };

        content_view.setAdapter(commonAdapter);

        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the loaded rows, such as a footer row, are ignored.
                if (position < showDatas.size()) {
                    Intent intent = new Intent(ClassActiveActivity.this, ActiveDetailActivity.class);
                    intent.putExtra("activeId", showDatas.get(position).getActivityId());
                    // activeType is always 0 here, the same value the list request sends as its
                    // type parameter.
                    intent.putExtra("activeType", 0);
                    intent.putExtra("activeDes", showDatas.get(position).getActiveDes());
                    intent.putExtra("activeName", showDatas.get(position).getName());
                    intent.putExtra("activeClassName", showDatas.get(position).getClassName());
                    intent.putExtra("activeLocation", showDatas.get(position).getAddress());

                    intent.putExtra("activeStartTime", showDatas.get(position).getStartTime());
                    intent.putExtra("activeEndTime", showDatas.get(position).getEndTime());

                    intent.putExtra("activeCreater", showDatas.get(position).getCreaterUserName());
                    startActivity(intent);
                }
            }
        });

        content_view.setOnScrollListener(new GlideLoaderScrollListener(this));

        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down clears the rows and resets paging before fetching page 1. The layout
                // is passed in so its refresh indicator gets finished.
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                //加载下一页数据
                pageIndex++;
                // Example with pageCount 3: a pull-up at page 3 makes pageIndex 4, which fails the
                // check, so the footer finishes as succeeded and the toast shows once. pageIndex
                // stays advanced until the next setRefresh.
                if (pageIndex <= pageCount) {
                    getData(1, pullToRefreshLayout);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    if (!isNoticeNoDate && pageCount != -1) {
                        isNoticeNoDate = true;
                        Toast.makeText(ClassActiveActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the page's resume and pause to the StatService analytics library.
        StatService.onResume(this);
        // Offline, only the overlay is shown and the existing rows stay. Online, page 1 reloads,
        // so coming back from the detail or edit screen refreshes the list.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the network overlay retries the way onResume does; while still offline the
            // overlay stays visible.
            if (v.getId() == app_common_net.getId()) {
                if (!NetworkUtils.isNetworkAvailable(ClassActiveActivity.this)) {
                    app_common_net.setVisibility(View.VISIBLE);
                } else {
                    app_common_net.setVisibility(View.GONE);
                    setRefresh();
                    getData(0, null);
                }
            }

            if (v.getId() == app_common_edit.getId()) {
                startActivity(new Intent(ClassActiveActivity.this, ActiveEditActiviey.class));

            }

            if (v.getId() == school_active_list_back.getId()) {
                finish();
            }
        }
    };

    /**
     * Empties both the row list and the adapter and resets paging so the next getData(0, …) starts
     * at page 1. pageCount keeps its last value until a response replaces it.
     */
    private void setRefresh() {
        showDatas.clear();
        commonAdapter.replaceAll(showDatas);
        pageIndex = 1;
        isNoticeNoDate = false;
    }

    /**
     * isrefresh is 0 for a first-page load that replaces rows and 1 for a load-more that appends
     * them. pLayout is null when called from onResume or the retry overlay, so no pull indicator
     * is finished then.
     */
    private void getData(final int isrefresh, final PullToRefreshLayout pLayout) {
        OkHttpUtils
                .get(API.SCHOOL_ACTIVE_LIST)
                .tag(this)
                .params("pageSize", "" + pageSize)
                .params("pageIndex", "" + pageIndex)
                .params("type", "0")
                .execute(new JsonCallback<ActiveItemListBean>(ActiveItemListBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed load-more rolls pageIndex back so the next pull-up asks for the
                        // same page: a failed page 3 returns it to 2, and the next pull makes it 3
                        // again. Any failure shows the network overlay.
                        if (isrefresh == 1) {
                            pageIndex--;
                        }
                        if (pLayout != null) {
                            if (isrefresh == 0) {
                                pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            } else {
                                pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            }
                        }
                        app_common_net.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(ActiveItemListBean itemListBean, Call call, Response response) {

                        if (itemListBean != null) {
                            // pageCount is taken from every non-null response, including one with
                            // no rows, so load-more follows the latest count.
                            pageCount = itemListBean.getPageCount();
                        }

                        if (itemListBean != null && itemListBean.getData().size() != 0) {
                            pullToRefreshLayout.setVisibility(View.VISIBLE);
                            app_common_nodata.setVisibility(View.GONE);
                            app_common_net.setVisibility(View.GONE);

                            // A refresh drops the old rows, makes the response's own list
                            // showDatas and hands it to the adapter. A load-more appends the page
                            // to showDatas and to the adapter.
                            if (isrefresh == 0) {
                                showDatas.clear();
                                showDatas = itemListBean.getData();
                                commonAdapter.replaceAll(showDatas);
                            } else {
                                showDatas.addAll(itemListBean.getData());
                                commonAdapter.addAll(itemListBean.getData());
                            }
                        } else {
                            // A null or empty response hides the list and shows the no-data page.
                            // An empty load-more page keeps the rows already loaded.
                            if (isrefresh == 0) {
                                pullToRefreshLayout.setVisibility(View.GONE);
                                app_common_nodata.setVisibility(View.VISIBLE);
                            }
                        }
                        // The indicator that started the request is finished as succeeded, even
                        // when the page came back empty.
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
