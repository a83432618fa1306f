/*
 * Shows a paged, pull-to-refresh list of homework items fetched from the server, with buttons to
 * go back, open search and, for some user types, open the editor. init builds the adapter and,
 * when the network is available, loads page 1. Pull-down refresh resets paging through setRefresh
 * before calling getData, and pull-up load more advances pageIndex while it stays within the
 * server's pageCount. A successful response appends the page to showDatas and copies it into
 * showData, which the adapter displays; a failed one rolls paging back. Tapping an item opens one
 * of two detail screens; a result from the editor reloads the whole list, while a result from a
 * detail screen patches the tapped row's counts in place.
 */
package cn.com.melvonex.lxx.module.school.homework;

import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class NewHomeWorkListActivity extends BaseActivity {

    private ImageView homework_list_back;
    private ImageView homework_list_search;
    private ImageView homework_list_edit;

    /**
     * Request code for the editor screen; EDIT_SEND_BACK and DETAIL_SEND_BACK below are result
     * codes, and onActivityResult dispatches on them regardless of which request produced them.
     */
    public static final int EDIT_SEND = 100;
    public static final int EDIT_SEND_BACK = 1000;
    public static final int DETAIL_SEND_BACK = 1001;
    private FrameLayout app_common_net, app_common_nodata;//设置网络错误错误布局
    //空白页
    private ImageView blankpage_iv;
    private TextView blankpage_tv1, blankpage_tv2;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listView;
    private CommonAdapter<HomeWorkItemBean> commonAdapter;

    private ArrayList<HomeWorkItemBean> showDatas;//存放原始数据
    private ArrayList<HomeWorkItemBean> showData;//存放原始数据的过滤结果
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Stays -1 until the first successful response sets it from the server, so before then
     * onLoadMore never fetches and shows no "all loaded" toast.
     */
    private int pageCount = -1;
    /**
     * Set from each response; initShowData only merges a page when this is positive.
     */
    private int recordCount = 0;
    private boolean isNoticeNoDate = false;//记录是已提示无更多数据
    private int showdata_position;//点击查看的位置 方便查看之后改变状态
    private Account account;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_homework_main_activity);
    }

    @Override
    protected void findViewById() {
        homework_list_back = (ImageView) findViewById(R.id.homework_list_back);
        homework_list_search = (ImageView) findViewById(R.id.homework_list_search);
        homework_list_edit = (ImageView) findViewById(R.id.homework_list_edit);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        // Runs before the list views are bound; it fills the shared empty-state page with this
        // screen's image and texts.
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
        blankpage_tv2.setText("今天可以放轻松啦");
    }

    @Override
    protected void setListener() {
        homework_list_back.setOnClickListener(listener);
        homework_list_search.setOnClickListener(listener);
        homework_list_edit.setOnClickListener(listener);
        app_common_net.setOnClickListener(listener);
        listView.setOnScrollListener(new GlideLoaderScrollListener(NewHomeWorkListActivity.this));
    }

    @Override
    protected void init() {
        account = AccountUtils.getLoginAccount(this);
        showdata_position = -1;
        initEditBtn();
        initShowView();
    }

    /**
     * The edit button is shown only for user types 4 and 12 and hidden for every other type; with
     * no logged-in account its visibility is left as the layout declares it.
     */
    private void initEditBtn() {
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
        // Each row shows title, content and creation time; the check-progress label appears only
        // when sign is 1, as signCount/receiverCount, e.g. 3 and 20 give "检查：3/20".
        commonAdapter = new CommonAdapter<HomeWorkItemBean>(getApplicationContext(), R.layout.school_homework_main_list_item) {
            @Override
            public void convert(ViewHolder holder, HomeWorkItemBean homeWorkItemBean, int position) {
                holder.getTextView(R.id.homework_title).setText(homeWorkItemBean.getTitle());
                holder.getTextView(R.id.homework_contents).setText(homeWorkItemBean.getContent());
                holder.getTextView(R.id.homework_time).setText(homeWorkItemBean.getCreatedTime());
                //需检查的作业显示检查进度
                if (homeWorkItemBean.getSign() == 1) {
                    holder.getTextView(R.id.homework_person).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.homework_person).setText("检查：" + homeWorkItemBean.getSignCount() + "/" + homeWorkItemBean.getReceiverCount());
                } else {
                    holder.getTextView(R.id.homework_person).setVisibility(View.GONE);
                }
                // Content types come in pairs that choose which of the two icons appear; any value
                // outside 0–7 falls through to the last branch and shows both.
                if (homeWorkItemBean.getContentType() == 0 || homeWorkItemBean.getContentType() == 2) {
                    holder.getImageView(R.id.school_image).setVisibility(View.GONE);
                    holder.getImageView(R.id.homework_file_img).setVisibility(View.GONE);
                } else if (homeWorkItemBean.getContentType() == 1 || homeWorkItemBean.getContentType() == 3) {//图片
                    holder.getImageView(R.id.school_image).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.homework_file_img).setVisibility(View.GONE);
                } else if (homeWorkItemBean.getContentType() == 4 || homeWorkItemBean.getContentType() == 6) {//文件
                    holder.getImageView(R.id.school_image).setVisibility(View.GONE);
                    holder.getImageView(R.id.homework_file_img).setVisibility(View.VISIBLE);
                } else if (homeWorkItemBean.getContentType() == 5 || homeWorkItemBean.getContentType() == 7) {//图片文件
                    holder.getImageView(R.id.school_image).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.homework_file_img).setVisibility(View.VISIBLE);
                } else {//默认显示后两个
                    holder.getImageView(R.id.school_image).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.homework_file_img).setVisibility(View.VISIBLE);
                }
            }
        };
        listView.setAdapter(commonAdapter);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page number is advanced before the bound check, so getData requests the next
                // page directly; with pageCount 3 and pageIndex 3 this becomes 4 and no request is
                // sent.
                pageIndex++;
                if (pageIndex <= pageCount) {
                    getData(1, pullToRefreshLayout);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    // pageCount != -1 keeps the toast from appearing when no page has loaded yet;
                    // isNoticeNoDate limits it to once until the next refresh.
                    if (!isNoticeNoDate && pageCount != -1) {
                        isNoticeNoDate = true;
                        Toast.makeText(NewHomeWorkListActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remembered so a DETAIL_SEND_BACK result can update this row's counts afterwards.
                showdata_position = position;
                // Rows with sign 1 open the detail screen through a Bundle and the others open the
                // parent detail screen with a direct extra; both pass the item id under the key
                // "id".
                if (showData.get(position).getSign() == 1) {
                    Intent intent = new Intent(NewHomeWorkListActivity.this, HomeworkDetailFragmentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("id", showData.get(position).getId());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 101);
                } else {
                    Intent intent = new Intent(NewHomeWorkListActivity.this, HomeworkParentDetailActivity.class);
                    intent.putExtra("id", showData.get(position).getId());
                    startActivityForResult(intent, 102);
                }
            }
        });
        // Without a network only the error layout is shown; tapping it retries through the click
        // listener below.
        if (!NetworkUtils.isNetworkAvailable(NewHomeWorkListActivity.this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, null);
        }
    }

    private void setRefresh() {
        // Only the accumulated list and paging state are reset. showData keeps its items until the
        // next response for page 1 replaces it.
        showDatas.clear();
        pageIndex = 1;
        isNoticeNoDate = false;
    }

    /**
     * One listener serves all four clickable views and tells them apart by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == homework_list_back.getId()) {
                NewHomeWorkListActivity.this.finish();
            } else if (v.getId() == homework_list_search.getId()) {
                startActivity(new Intent(NewHomeWorkListActivity.this, HomeWorkSearchActivity.class));
            } else if (v.getId() == homework_list_edit.getId()) {
                // Started for a result so the editor can send EDIT_SEND_BACK and trigger a reload.
                startActivityForResult(new Intent(NewHomeWorkListActivity.this, EditHomeWorkActivity.class), EDIT_SEND);
            } else if (v.getId() == app_common_net.getId()) {
                if (!NetworkUtils.isNetworkAvailable(NewHomeWorkListActivity.this)) {
                    app_common_net.setVisibility(View.VISIBLE);
                } else {
                    app_common_net.setVisibility(View.GONE);
                    setRefresh();
                    getData(0, null);
                }
            }
        }
    };

    /**
     * isRefresh is 0 for a refresh and 1 for load more. refreshLayout is null when the call comes
     * from init, the retry tap or an editor result, in which case there is no refresh or load-more
     * indicator to finish. The request always sends an empty searchStr, so it lists without
     * filtering.
     */
    private void getData(final int isRefresh, final PullToRefreshLayout refreshLayout) {
        GetRequest getRequest = (GetRequest) OkHttpUtils.get(API.HomeWork_GET_HomeWork_List_V2).tag(this)
                .params("pageSize", pageSize + "", new boolean[0])
                .params("pageIndex", pageIndex + "", new boolean[0])
                .params("searchStr", "", new boolean[0]);

        getRequest.execute(new JsonCallback<HomeWorkListBean>(HomeWorkListBean.class, getApplicationContext(), 0) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                // setRefresh already emptied showDatas, so the last displayed list is copied back
                // from showData and pageIndex becomes the number of pages it spans: 23 items with
                // pageSize 10 give (23 + 9) / 10 = 3; an empty list gives 0.
                if (isRefresh == 0) {
                    showDatas.clear();
                    showDatas.addAll(showData);
                    pageIndex = (showDatas.size() + pageSize - 1) / pageSize;
                } else {
                    // Undoes the increment from onLoadMore so the same page is requested again
                    // next time.
                    pageIndex--;
                }
                if (refreshLayout != null) {
                    if (isRefresh == 0) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
                app_common_net.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(HomeWorkListBean homeWorkListBean, Call call, Response response) {
                // Whatever is set here, setRefreshData below sets the empty-state visibility again
                // from showData, so with a null body the old rows can stay visible.
                if (homeWorkListBean != null) {
                    app_common_nodata.setVisibility(View.GONE);
                    initShowData(homeWorkListBean);
                } else {
                    app_common_nodata.setVisibility(View.VISIBLE);
                }
                setRefreshData();
                if (refreshLayout != null) {
                    if (isRefresh == 0) {
                        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        refreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }
        });
    }

    /**
     * 初始化显示数据
     */
    public void initShowData(HomeWorkListBean service_data) {
        pageCount = service_data.getPageCount();
        recordCount = service_data.getRecordCount();
        ArrayList<HomeWorkItemBean> result_datas = service_data.getData();
        // showData is rebuilt only when the page carries records. An empty later page keeps
        // whatever showData already held; an empty first page clears it.
        if (recordCount > 0 && result_datas != null && result_datas.size() > 0) {
            showDatas.addAll(result_datas);
            showData.clear();
            showData.addAll(showDatas);
        } else if (pageIndex == 1) {
            showData.clear();
        }
    }

    /**
     * Hides the network-error layout and hands showData to the adapter in both branches; only the
     * empty-state visibility depends on whether rows exist.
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

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the one that first
        // started the activity.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //编辑提交回来的数据情况 刷新
        if (resultCode == EDIT_SEND_BACK) {
            if (!NetworkUtils.isNetworkAvailable(NewHomeWorkListActivity.this)) {
                app_common_net.setVisibility(View.VISIBLE);
            } else {
                app_common_net.setVisibility(View.GONE);
                setRefresh();
                getData(0, null);
            }
        }
        //详情界面回来 填的回执进度刷新
        if (resultCode == DETAIL_SEND_BACK && showdata_position < showData.size()) {
            int sign = data.getIntExtra("sign", 0);
            showData.get(showdata_position).setSignCount(sign);
            int unsign = data.getIntExtra("receiver", 0);
            showData.get(showdata_position).setReceiverCount(unsign);
            commonAdapter.replaceAll(showData);
        }
    }

    @Override
    public void onResume() {
        // These lifecycle overrides only delegate to the superclass; the list and paging state are
        // kept in fields and are not saved or restored here.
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
