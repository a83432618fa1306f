/*
 * Shows a paged list of one club's activities; the club id and the viewer's role arrive as intent
 * extras. Each onResume, the first included, and each pull-down resets paging through setRefresh
 * and loads page 1 through getData. Pull-up asks for the next page while pageIndex stays within
 * the server's pageCount. showDatas mirrors the adapter rows and is what item taps read: a tap
 * opens ClubActiveDetailActivity with that row's fields as extras. Managers also get an edit
 * button that opens ActiveEditActiviey for the same club, and a no-network overlay reloads page 1
 * when tapped.
 */
package cn.com.melvonex.lxx.module.school.club.clubactivity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/** 家长学生加入的社团的 活动
 */
public class ClubActivities extends BaseActivity {

    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView content_view;
    private ImageView back_btn,edit_btn,blankpage_iv;

    private TextView blankpage_tv1, blankpage_tv2;
    private FrameLayout app_common_net, app_common_nodata;

    /**
     * pageIndex is the 1-based page last asked for; pageCount starts at -1, meaning no page has
     * arrived yet, and after that it is copied from each non-empty response.
     */
    private int pageIndex = 1, pageSize = 10,pageCount=-1;
    private CommonAdapter<ActiveItemBean> commonAdapter;
    private ArrayList<ActiveItemBean> showDatas;
    /**
     * isNoticeNoDate limits the all-loaded toast to once per refresh cycle; isManager decides
     * whether edit_btn is shown.
     */
    private boolean isNoticeNoDate = false,isManager = false;
    /**
     * associationId is sent with every list request and passed to the edit screen; it stays null
     * if the club_id extra is absent.
     */
    private String tmp_response,associationId;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_activities);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        edit_btn = (ImageView)findViewById(R.id.edit_activity);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);

        initBlankPageViews();

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        content_view = (PullableListView) findViewById(R.id.content_view);
    }

    /**
     * Sets the empty-state image and both texts once for the activity list; the loading code only
     * toggles app_common_nodata's visibility afterwards.
     */
    public void initBlankPageViews(){
        blankpage_iv = (ImageView)findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView)findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView)findViewById(R.id.blankpage_tv2);

        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_activity);
        blankpage_tv1.setText("没有活动");
        blankpage_tv2.setText("要注意劳逸结合哦");
    }

    @Override
    protected void setListener() {
        //没有网络，该事件点击可触发刷新
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay stays up while there is still no network. Once there is, the overlay
                // hides and page 1 reloads with no refresh control to finish.
                if (!NetworkUtils.isNetworkAvailable(ClubActivities.this)) {
                    app_common_net.setVisibility(View.VISIBLE);
                } else {
                    app_common_net.setVisibility(View.GONE);
                    setRefresh();
                    getData(0, null);
                }
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClubActivities.this,ActiveEditActiviey.class);
                intent.putExtra("club_id",associationId);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void init() {
        // Both extras are optional: without club_id the id stays null, and without club_role the
        // viewer is treated as a non-manager.
        if(getIntent().hasExtra("club_id"))
            associationId = getIntent().getStringExtra("club_id");

        // Any non-zero club_role, for example 1 or 2, counts as manager; 0 or a missing extra does
        // not.
        if(getIntent().hasExtra("club_role"))
            isManager = getIntent().getIntExtra("club_role",0)==0?false:true;

        if(isManager) edit_btn.setVisibility(View.VISIBLE);
        else edit_btn.setVisibility(View.GONE);

        showDatas = new ArrayList<>();
        commonAdapter = new CommonAdapter<ActiveItemBean>(ClubActivities.this, R.layout.school_active_list_item) {
            @Override
            public void convert(ViewHolder holder, ActiveItemBean activeItemBean, int position) {
                // A null avatar URL shows the default image directly with no Glide load; a failed
                // load falls back to the same image.
                if(activeItemBean!= null && activeItemBean.getActiveAvatar()!=null){
                    Glide
                            .with(ClubActivities.this)
                            .load(activeItemBean.getActiveAvatar())
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .placeholder(R.mipmap.app_common_80_80_default)
                            .error(R.mipmap.school_active_default)
                            .into(holder.getImageView(R.id.school_active_avatar));
                }else{
                    holder.setImageResource(R.id.school_active_avatar,R.mipmap.school_active_default);
                }
                holder.setText(R.id.school_active_title, (activeItemBean.getName()!=null?activeItemBean.getName():""));
                holder.setText(R.id.school_active_location, (activeItemBean.getAddress()!=null?activeItemBean.getAddress():""));
                holder.setText(R.id.school_active_time, TimeUtils.getFormatTimeFromTimestamp(activeItemBean.getStartTime(), "yyyy-MM-dd HH:mm"));
                // Statuses 0 to 4 each get their own colour plus the server's status text, with 1
                // and 3 sharing blue. Any other status sets neither colour nor text, so the view
                // keeps whatever it held before.
                if(activeItemBean.getActiveStatus()==0) {
                    holder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#ffba70"));
                    holder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                }else if(activeItemBean.getActiveStatus()==1) {
                    holder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#37aeff"));
                    holder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                }else if(activeItemBean.getActiveStatus()==2) {
                    holder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#999999"));
                    holder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                }else if(activeItemBean.getActiveStatus()==3){
                    holder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#37aeff"));
                    holder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                }else if(activeItemBean.getActiveStatus()==4){
                    holder.getTextView(R.id.school_active_status).setTextColor(Color.parseColor("#666666"));
                    holder.setText(R.id.school_active_status, activeItemBean.getActiveStatusMean());
                }

                holder.setText(R.id.school_active_class,activeItemBean.getClassName());
            }
        };
        content_view.setAdapter(commonAdapter);
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setRefresh empties showDatas as soon as a reload starts, while the adapter keeps
                // its old rows until the reply comes; taps in that gap, or on positions past the
                // list, are ignored.
                if (position < showDatas.size()) {
                    Intent intent = new Intent(ClubActivities.this,ClubActiveDetailActivity.class);
                    intent.putExtra("activeId", showDatas.get(position).getActivityId());
                    intent.putExtra("activeType",0);
                    intent.putExtra("activeDes",showDatas.get(position).getActiveDes());
                    intent.putExtra("activeName",showDatas.get(position).getName());
                    intent.putExtra("activeClassName",showDatas.get(position).getClassName());
                    intent.putExtra("activeLocation",showDatas.get(position).getAddress());
                    intent.putExtra("activeStartTime",showDatas.get(position).getStartTime());
                    intent.putExtra("activeEndTime",showDatas.get(position).getEndTime());
                    intent.putExtra("activeCreater",showDatas.get(position).getCreaterUserName());
                    startActivity(intent);
                }
            }
        });
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down resets paging and passes the layout so that getData can end the
                // refresh animation.
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The index moves forward before the check. With pageCount 3 and pages 1 to 3
                // loaded, pageIndex becomes 4: no request goes out, the spinner ends as success
                // and the toast shows once. pageIndex is not stepped back, so further pulls keep
                // counting up until setRefresh sets it to 1. While pageCount is still -1, this
                // branch runs without a toast.
                pageIndex++;
                if (pageIndex <= pageCount) {
                    getData(1, pullToRefreshLayout);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    if(!isNoticeNoDate && pageCount != -1){
                        isNoticeNoDate = true;
                        Toast.makeText(ClubActivities.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Resets paging state before a request for the first page. The adapter itself is cleared in
     * getData when the first page's response arrives.
     */
    private void setRefresh() {
        showDatas.clear();
        pageIndex = 1;
        isNoticeNoDate = false;
    }

    /**
     * 下拉刷新与上拉请求区分
     *
     * @param isrefresh 判断是否为刷新操作
     * @param pLayout 刷新控件，可为null
     */
    private void getData(final int isrefresh, final PullToRefreshLayout pLayout) {

        // Requests page pageIndex with a page size of 10 for associationId. isrefresh 0 replaces
        // the rows and 1 appends them; pLayout, when not null, is told which animation to end.
        OkHttpUtils.get(API.ASSOCIATION_ACTIVITY_LIST)
                .params("pageSize", pageSize + "")
                .params("pageIndex", pageIndex+"")
                .params("associationId", associationId)
                .execute(new JsonCallback<ActiveItemListBean>(ActiveItemListBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onSuccess(ActiveItemListBean activeItemListBean, Call call, Response response) {
                        //解析数据
                        if (activeItemListBean != null && activeItemListBean.getData().size() != 0) {
                            //有数据
                            app_common_nodata.setVisibility(View.GONE);
                            app_common_net.setVisibility(View.GONE);

                            // Only a non-empty page updates pageCount; an empty reply leaves the
                            // previous value in place.
                            pageCount = activeItemListBean.getPageCount();

                            // On refresh, showDatas is pointed at the response's own list, so
                            // later pages are appended into that list.
                            if (isrefresh == 0) {
                                showDatas.clear();
                                showDatas = activeItemListBean.getData();
                                commonAdapter.clear();
                                commonAdapter.addAll(showDatas);
                            } else {
                                // Only the new page goes to the adapter, which already holds the
                                // earlier pages.
                                showDatas.addAll(activeItemListBean.getData());
                                commonAdapter.addAll(activeItemListBean.getData());
                            }
                            if (pLayout != null) {
                                if (isrefresh == 0)
                                    pLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                else
                                    pLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            }
                        } else {
                            //没有数据
                            if (isrefresh == 0)
                                commonAdapter.clear();
                            // An empty page shows the no-data view even on load more, where
                            // earlier rows stay in the adapter; on refresh the adapter was emptied
                            // just above.
                            app_common_nodata.setVisibility(View.VISIBLE);
                            if (pLayout != null) {
                                if (isrefresh == 0)
                                    pLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                                else
                                    pLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed page is asked for again by the next pull.
                        if (isrefresh == 1) {
                            pageIndex--;
                        }
                        // A failure ends the animation as FAIL and leaves the rows and pageCount
                        // unchanged.
                        if (pLayout != null) {
                            if (isrefresh == 0)
                                pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            else
                                pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return, for example after editing or opening an
        // activity, so page 1 is reloaded each time with no pull animation; without network only
        // the overlay is shown and the existing rows stay.
        if (!NetworkUtils.isNetworkAvailable(ClubActivities.this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, null);
        }
    }
}
