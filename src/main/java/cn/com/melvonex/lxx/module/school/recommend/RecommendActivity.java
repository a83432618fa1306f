/*
 * Shows a paged list of recommended reading items, 20 per page, with pull-to-refresh and
 * load-more. Tapping a row opens the detail screen with that item's id, and the search icon opens
 * the search screen. getNetData either replaces datas with page 1 or appends the next page, and
 * the shared pageIndex and pageCount decide when load-more stops. Every resume after an online
 * init reloads page 1. init relies on the views bound in findViewById.
 */
package cn.com.melvonex.lxx.module.school.recommend;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.recommend.bean.RecommendItemBean;
import cn.com.melvonex.lxx.module.school.recommend.bean.RecommendListResponse;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Describe:  校园荐读列表
 */

public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_search;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView content_view;
    private CommonAdapter<RecommendItemBean> adapter;
    /**
     * Indexed by item-click position. It is created only when init runs online.
     */
    private List<RecommendItemBean> datas;
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Stays -1 until the first response, so a load-more before then (page 2 <= -1 is false) is
     * treated as the end.
     */
    private int pageCount = -1;
    private FrameLayout app_common_nodata;
    private FrameLayout app_common_nonet;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_recommend_activity);
    }

    @Override
    protected void findViewById() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        content_view = (PullableListView) findViewById(R.id.content_view);
        app_common_nodata =  (FrameLayout)findViewById( R.id.app_common_nodata);
        app_common_nonet =  (FrameLayout)findViewById( R.id.app_common_nonet);
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        iv_search.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // When offline, search is hidden and no adapter is made, so onResume does not load either.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            iv_search.setVisibility(View.GONE);
            app_common_nonet.setVisibility(View.VISIBLE);
        } else {
            pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                    // A refresh always starts from page 1.
                    pageIndex = 1;
                    getNetData(0, pullToRefreshLayout);
                }

                @Override
                public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    // Example: pageCount 2 and pageIndex 2 gives 3 > 2, so it rolls back to 2,
                    // ends as SUCCEED, and shows the "all loaded" toast. The toast repeats on
                    // every further pull.
                    pageIndex += 1;
                    if (pageIndex <= pageCount) {
                        getNetData(1, pullToRefreshLayout);
                    } else {
                        pageIndex -= 1;
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        Toast.makeText(RecommendActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            datas = new ArrayList<>();
            // Each row shows the title picture in a circle image, with a default placeholder, then
            // the title, time, and the read and praise counts with their labels.
            adapter = new CommonAdapter<RecommendItemBean>(this, R.layout.school_recommend_list_item) {
                @Override
                public void convert(ViewHolder holder, RecommendItemBean recommendItemBean,int position) {
                    GlideLoader.loadUrl(RecommendActivity.this, recommendItemBean.getTitlePicture(), holder.getCircleImageView(R.id.iv_avatar), R.mipmap.app_common_80_80_default);
                    holder.setText(R.id.tv_title, "标题" + recommendItemBean.getTitle());
                    holder.setText(R.id.tv_title, recommendItemBean.getTitle());
                    holder.setText(R.id.tv_time, recommendItemBean.getTime());
                    holder.setText(R.id.tv_read, "阅读:" + recommendItemBean.getReadCount());
                    holder.setText(R.id.tv_praise, "点赞:" + recommendItemBean.getPraiseCount());
                }
            };
            content_view.setAdapter(adapter);
            content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(RecommendActivity.this, RecommendDetailActivity.class);
                    // The detail screen gets the item id under the "id" key.
                    intent.putExtra("id", datas.get(position).getId());
                    startActivity(intent);
                }
            });
            // The first page loads without a pull layout. The same reload runs again from
            // onResume.
            getNetData(0, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_search:
                Intent intent = new Intent(this, RecommendSearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * isrefresh 1 appends the next page, and 0 replaces the list with page 1. pLayout is non-null
     * only for pull-driven loads, and only then is its animation finished.
     */
    private void getNetData(final int isrefresh, final PullToRefreshLayout pLayout) {
        OkHttpUtils.get(API.SCHOOL_RECOMMEND_LIST)
                .params("pageIndex", pageIndex)
                .params("pageSize", pageSize)
                .execute(new JsonCallback<RecommendListResponse>(RecommendListResponse.class,getApplicationContext(), 0) {
                    @Override
                    public void onSuccess(RecommendListResponse recommendListResponse, Call call, Response response) {
                        if (recommendListResponse != null) {
                            pageCount = recommendListResponse.getPageCount();
                            if (isrefresh == 1) {
                                datas.addAll(recommendListResponse.getData());
                                adapter.replaceAll(datas);
                            } else if (isrefresh == 0) {
                                // After clearing, datas points at the response's own list. Later
                                // appends and item clicks use that list.
                                datas.clear();
                                datas = recommendListResponse.getData();
                                adapter.replaceAll(datas);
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

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed load-more rolls pageIndex back so the same page is asked for
                        // again. The pull layout is finished with SUCCEED here too.
                        if (isrefresh == 1) {
                            pageIndex -= 1;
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

    @Override
    protected void onResume() {
        super.onResume();
       // adapter is non-null only after an online init, so resuming (for example, returning from a
       // detail screen) reloads page 1 without a pull animation.
       if (adapter != null) {
           pageIndex = 1;
           getNetData(0,null);
       }
    }
}
