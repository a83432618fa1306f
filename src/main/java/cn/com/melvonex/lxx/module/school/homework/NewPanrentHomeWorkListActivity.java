/*
 * Shows a parent-side paged list of homework items fetched from the server, and lets the user
 * confirm an item, open its detail, search, or publish a new one. Each GET fetches one page into
 * showDatas, which collects every page since the last refresh; showData is then rebuilt from it
 * and handed to the adapter. A pull down resets paging and fetches page 1, while a pull up fetches
 * the next page until pageCount is passed. Results from the editor and detail screens come back
 * through onActivityResult, which either reloads the list or marks the clicked row confirmed
 * locally.
 */
package cn.com.melvonex.lxx.module.school.homework;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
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
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkItemBean;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkListBean;
import cn.com.melvonex.lxx.module.school.homework.edit.EditHomeWorkActivity;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 作业列表---家长端
 */
public class NewPanrentHomeWorkListActivity extends BaseActivity {

    /**
     * Header buttons; all three share the single click listener below, which tells them apart by
     * view id.
     */
    private ImageView homework_list_back;
    private ImageView homework_list_search;
    private ImageView homework_list_edit;

    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listView;

    /**
     * Overlay shown whenever a request fails or no network is found; tapping it retries the load.
     */
    private FrameLayout app_common_net;
    /**
     * Overlay shown when the list ends up empty; its image and texts are filled by
     * initBlankPageViews.
     */
    private FrameLayout app_common_nodata;
    private ImageView blankpage_iv;
    private TextView blankpage_tv1;
    private TextView blankpage_tv2;

    // 数据
    private int pageIndex = 1;
    /**
     * Sent as the page size parameter and also used to work out pageIndex again after a failed
     * refresh.
     */
    private int pageSize = 10;
    /**
     * Stays -1 until a response has been parsed; while it is -1, reaching the end on load-more
     * gives no "all loaded" toast.
     */
    private int pageCount = -1;

    /**
     * Taken from each response; a page is only added to the list when this is above zero.
     */
    private int recordCount = 0;
    /**
     * Makes the "all data loaded" toast appear at most once per refresh cycle; setRefresh clears
     * it.
     */
    private boolean isNoticeNoDate = false;

    /**
     * Request code used for both the editor and the detail screen, so onActivityResult tells them
     * apart only by result code.
     */
    public static final int EDIT_SEND = 100;
    /**
     * Result code that makes onActivityResult reload the whole list from page 1.
     */
    public static final int EDIT_SEND_BACK = 1000;
    /**
     * Result code that makes onActivityResult mark the row at showdata_position as confirmed
     * without a network call.
     */
    public static final int DETAIL_SEND_BACK = 1002;
    private Account account;

    // 显示
    private CommonAdapter<HomeWorkItemBean> commonAdapter;
    private ArrayList<HomeWorkItemBean> showData;
    private ArrayList<HomeWorkItemBean> showDatas;
    /**
     * Position of the last clicked row in showData; read back when the detail screen returns
     * DETAIL_SEND_BACK.
     */
    private int showdata_position;

    //接近传感器
    private SensorManager sensorManager;
    private Sensor proximitySensor;

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == homework_list_back.getId()) {
                finish();
            } else if (v.getId() == homework_list_search.getId()) {
                startActivity(new Intent(NewPanrentHomeWorkListActivity.this, HomeWorkSearchActivity.class));
            } else if (v.getId() == homework_list_edit.getId()) {
                // The editor's result arrives in onActivityResult under EDIT_SEND.
                startActivityForResult(new Intent(NewPanrentHomeWorkListActivity.this, EditHomeWorkActivity.class), EDIT_SEND);
            } else if (v.getId() == app_common_net.getId()) {
                // Retry tap: the network is checked again, and only when it is available is the
                // overlay hidden, paging reset and page 1 fetched with no refresh layout to
                // finish.
                if (!NetworkUtils.isNetworkAvailable(NewPanrentHomeWorkListActivity.this)) {
                    app_common_net.setVisibility(View.VISIBLE);
                } else {
                    app_common_net.setVisibility(View.GONE);
                    setRefresh();
                    getData(0, null);
                }
            }
        }
    };

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_homework_main_parent_activity);
    }

    @Override
    protected void findViewById() {
        homework_list_back = (ImageView) findViewById(R.id.homework_list_back);
        homework_list_search = (ImageView) findViewById(R.id.homework_list_search);
        homework_list_edit = (ImageView) findViewById(R.id.homework_list_edit);

        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        // Must run after the content view is set, since it looks up the blank-page views inside it
        // and sets their homework-specific image and texts.
        initBlankPageViews();

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (PullableListView) findViewById(R.id.content_view);
    }

    public void initBlankPageViews() {
        blankpage_iv = (ImageView) findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView) findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView) findViewById(R.id.blankpage_tv2);

        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_homework);
        blankpage_tv1.setText("没有作业");
        blankpage_tv2.setText("今天可以放松啦");
    }

    @Override
    protected void setListener() {
        homework_list_back.setOnClickListener(listener);
        homework_list_search.setOnClickListener(listener);
        homework_list_edit.setOnClickListener(listener);
        app_common_net.setOnClickListener(listener);
        listView.setOnScrollListener(new GlideLoaderScrollListener(this));
    }

    @Override
    protected void init() {
        // 获取登录用户信息
        account = AccountUtils.getLoginAccount(this);
        // Button visibility is set before initShowView, which starts the first fetch.
        initEditBtn();
        initShowView();
    }

    //初始化发布按钮
    private void initEditBtn() {
        // With no logged-in account the visibility is left as the layout defines it; otherwise the
        // button shows only for user types 4 and 12.
        if (AccountUtils.getLoginAccount(this) != null) {
            Account account = AccountUtils.getLoginAccount(this);
            if (account.getUserType() == 4 || account.getUserType() == 12) {
                homework_list_edit.setVisibility(View.VISIBLE);
            } else {
                homework_list_edit.setVisibility(View.GONE);
            }
        }
    }

    private void initShowView() {
        showDatas = new ArrayList<>();
        showData = new ArrayList<>();

        // convert binds one row per item; the position it receives indexes showData and is passed
        // on to sendsign.
        commonAdapter = new CommonAdapter<HomeWorkItemBean>(getApplicationContext(), R.layout.school_homework_main_parent_list_item) {
            @Override
            public void convert(ViewHolder holder, HomeWorkItemBean homeWorkItemBean, final int position) {
                holder.getTextView(R.id.homework_title).setText(homeWorkItemBean.getTitle());
                holder.getTextView(R.id.homework_contents).setText(homeWorkItemBean.getContent());
                holder.getTextView(R.id.homework_time).setText(homeWorkItemBean.getCreatedTime());

                //sign 为 1 时显示确认按钮   signStatus  0-未确认   1-已确认
                if (homeWorkItemBean.getSign()==1){
                    holder.getTextView(R.id.homework_person).setVisibility(View.VISIBLE);
                    if (homeWorkItemBean.getSignStatus()==0){
                        holder.getTextView(R.id.homework_person).setText("点击确定完成");
                        // An unconfirmed row becomes a blue, clickable label that posts the
                        // confirmation for the item at this position.
                        TextView text = holder.getTextView(R.id.homework_person);
                        text.setTextColor(0xFF37AEFF);
                        text.setClickable(true);
                        text.setEnabled(true);
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendsign(position);
                            }
                        });

                    }else if(homeWorkItemBean.getSignStatus()==1){
                        TextView textview = holder.getTextView(R.id.homework_person);
                        textview.setText("已确认");
                        textview.setTextColor(0xFF999999);
                        textview.setEnabled(false);
                        textview.setClickable(false);
                    }
                }else {
                    holder.getTextView(R.id.homework_person).setVisibility(View.GONE);
                }

                // 按内容类型显示图片和附件图标
                if (homeWorkItemBean.getContentType()==0 ||
                        homeWorkItemBean.getContentType()==2){
                    holder.getImageView(R.id.school_image).setVisibility(View.GONE);
                    holder.getImageView(R.id.homework_file_img).setVisibility(View.GONE);
                } else if (homeWorkItemBean.getContentType()==1 ||
                        homeWorkItemBean.getContentType()==3){
                    holder.getImageView(R.id.school_image).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.homework_file_img).setVisibility(View.GONE);
                } else if (homeWorkItemBean.getContentType()==4 ||
                        homeWorkItemBean.getContentType()==6){
                    holder.getImageView(R.id.school_image).setVisibility(View.GONE);
                    holder.getImageView(R.id.homework_file_img).setVisibility(View.VISIBLE);
                } else if (homeWorkItemBean.getContentType()==5 ||
                        homeWorkItemBean.getContentType()==7){
                    holder.getImageView(R.id.school_image).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.homework_file_img).setVisibility(View.VISIBLE);
                }else{
                    holder.getImageView(R.id.school_image).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.homework_file_img).setVisibility(View.VISIBLE);
                }

            }
        };
        listView.setAdapter(commonAdapter);

        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull down clears the collected pages and fetches page 1, finishing this
                // layout's refresh spinner when the response arrives.
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // pageIndex is raised before the check; with pageCount 3 and pageIndex 3 it
                // becomes 4, so no request is made, the spinner finishes and the toast shows once.
                // Later pulls keep raising it until setRefresh sets it back to 1.
                pageIndex++;
                if (pageIndex <= pageCount) {
                    getData(1, pullToRefreshLayout);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    // pageCount of -1 means no page information yet, so nothing is announced.
                    if (!isNoticeNoDate && pageCount != -1) {
                        isNoticeNoDate = true;
                        Toast.makeText(NewPanrentHomeWorkListActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so that a DETAIL_SEND_BACK result can update this row; the detail
                // screen gets the item id as the "id" extra.
                showdata_position = position;
                Intent intent = new Intent(NewPanrentHomeWorkListActivity.this, HomeworkParentDetailActivity.class);
                intent.putExtra("id",showData.get(position).getId());
                startActivityForResult(intent, EDIT_SEND);
            }
        });

        // First load on opening the screen, following the same path as the retry tap.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, null);
        }
    }

    /**
     * Only the collected list is cleared; showData keeps the old rows, so the list stays on screen
     * until the response arrives and a failed refresh can restore from it.
     */
    private void setRefresh() {
        showDatas.clear();
        pageIndex = 1;
        isNoticeNoDate = false;
    }

    // isrefresh: 0-下拉刷新  1-加载更多
    private void getData(final int isrefresh, final PullToRefreshLayout pLayout) {
        GetRequest getRequest = OkHttpUtils.get(API.HomeWork_GET_HomeWork_List_V2);
        getRequest.tag(this)
                .params("pageSize", "" + pageSize)
                .params("pageIndex", "" + pageIndex)
                .params("searchStr", "")
                .execute(new JsonCallback<HomeWorkListBean>(HomeWorkListBean.class, getApplicationContext(), 0) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed refresh refills showDatas from showData and sets pageIndex to the
                // number of pages those rows fill, rounded up: 23 rows with pageSize 10 give (23 +
                // 9) / 10 = 3, and no rows give 0. A failed load-more steps pageIndex back so the
                // next pull asks for the same page.
                if (isrefresh == 0) {
                    showDatas.clear();
                    showDatas.addAll(showData);
                    pageIndex = (showDatas.size() + pageSize - 1) / pageSize;
                } else {
                    pageIndex--;
                }
                if (pLayout != null) {
                    if (isrefresh == 0) {
                        pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
                // Any failure shows the network overlay, whatever the cause.
                app_common_net.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(HomeWorkListBean homeWorkListBean, Call call, Response response) {
                // A null body shows the empty overlay; setRefreshData then sets that overlay again
                // from whether showData has rows.
                if (homeWorkListBean != null) {
                    initShowData(homeWorkListBean);
                } else {
                    app_common_nodata.setVisibility(View.VISIBLE);
                }
                setRefreshData();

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

    public void initShowData(HomeWorkListBean service_data) {
        // Page count and record count are stored even when the page brings no items.
        pageCount = service_data.getPageCount();
        recordCount = service_data.getRecordCount();
        ArrayList<HomeWorkItemBean> result_datas = service_data.getData();
        if (recordCount > 0 && result_datas != null && result_datas.size() > 0) {
            // showDatas collects every page fetched since the last refresh. showData is rebuilt
            // from it as the list the adapter, the item clicks and sendsign all index by position.
            // A page with no records adds nothing to showDatas.
            showDatas.addAll(result_datas);
        }
        // Rebuilt on every response, so after a refresh that brings no items the adapter gets an
        // empty list.
        showData.clear();
        showData.addAll(showDatas);
    }

    /**
     * Hides the network overlay, shows the empty overlay only when showData has no items, and
     * gives showData to the adapter in both cases.
     */
    private void setRefreshData() {
        app_common_net.setVisibility(View.GONE);
        if (showData != null && showData.size() > 0) {
            app_common_nodata.setVisibility(View.GONE);
            commonAdapter.replaceAll(showData);
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
            commonAdapter.replaceAll(showData);
        }
    }

    //更新确认状态
    private void sendsign(final int position){
        // The item is captured here so the callback updates this same object, then gives showData
        // to the adapter again to redraw the row.
        final HomeWorkItemBean signItem = showData.get(position);
        final  Long jobId = signItem.getId();
        if (TextUtils.isEmpty(""+jobId)){
            return;
        }
        PostRequest postRequest = OkHttpUtils.post(API.HomeWork_GET_HomeWork_UPDATE);

        // Posts the item id as "jobId"; the server's integer reply decides the outcome.
        postRequest.tag(this)
                .params("jobId", "" + jobId)
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The row keeps its unconfirmed state, so the user can tap again.
                        Toast.makeText(getApplicationContext(), "确认失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // Only a reply of 0 marks the item confirmed; any other value leaves the
                        // row unchanged and shows no message.
                        if (integer.equals(0)){
                            signItem.setSignStatus(1);
                            commonAdapter.replaceAll(showData);
                        }
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor's result reloads from page 1 when the network is available, otherwise it
        // shows the network overlay.
        if (resultCode == EDIT_SEND_BACK) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                app_common_net.setVisibility(View.VISIBLE);
            } else {
                app_common_net.setVisibility(View.GONE);
                setRefresh();
                getData(0, null);
            }
        }
        if (resultCode == DETAIL_SEND_BACK) {
            // Updates the row locally from the position saved at click time, with no request to
            // the server.
            showData.get(showdata_position).setSignStatus(1);
            setRefreshData();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the intent that later getIntent calls return, since the activity instance is
        // reused.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
