/*
 * Shows a paged, pull-to-refresh list of notices fetched from the notice list endpoint, ten per
 * request. Every full reload (first load, retry from the network-error view, pull-down) calls
 * setRefresh to drop the loaded pages and go back to page 1, then calls getData. Pull-up raises
 * pageIndex and fetches only while it stays within the server's pageCount. initShowData appends
 * each response page to showDatas, and setRefreshData copies showDatas into showData, which feeds
 * the adapter and is indexed by item clicks and by onActivityResult. Tapping a notice that needs
 * signing opens a detail screen for a result, and the sign and receiver counts it returns are
 * written back into that row.
 */
package cn.com.melvonex.lxx.module.school.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoaderScrollListener;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.notice.bean.NB_Services;
import cn.com.melvonex.lxx.module.school.notice.bean.NB_Services_Item;
import cn.com.melvonex.lxx.module.school.notice.bean.NoticeBeans;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class NoticeSendFragment extends BaseFragment{

    /**
     * Request code for the sign-required detail screen; onActivityResult does not check it and
     * acts only on DETAIL_SEND_BACK.
     */
    private static int SEND = 100;
    static int EDIT_BACK = 200;
    /**
     * Result code the detail screen must return for onActivityResult to apply the counts from its
     * extras.
     */
    private static int DETAIL_SEND_BACK = 1001;

    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private PullableListView listView;

    private PullToRefreshLayout pullToRefreshLayout;


    /**
     * All notices loaded so far, page after page; setRefresh clears it and initShowData appends to
     * it.
     */
    private ArrayList<NoticeBeans> showDatas;
    /**
     * Copy of showDatas handed to the adapter; item-click positions index into this list, so it
     * must keep the same order as the rows shown.
     */
    private ArrayList<NoticeBeans> showData;

    /**
     * Only the most recent page, rebuilt on every successful response.
     */
    private ArrayList<NoticeBeans> resultDatas;
    private CommonAdapter<NoticeBeans> commonAdapter;

    /**
     * 1-based page to request; onLoadMore raises it before the request and steps it back if no
     * page is left.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Stays -1 until the first response stores the server's page count. While it is -1, load-more
     * never fetches and never shows the end toast, because any pageIndex of 2 or more exceeds it.
     */
    private int pageCount = -1;
    private int recordCount = 0;
    private boolean isNoticeNoDate = false;//判断是否为最后一页为共x条数据

    /**
     * Row whose detail screen was opened for a result; -1 until a sign-required row is tapped.
     */
    private int showdata_position;

    private ImageView blankpage_iv;
    private TextView blankpage_tv1;
    private TextView blankpage_tv2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_notice_main_list_fragment, null);
        initView(view);
        return view;
    }

    public void initView(View view){
        app_common_net = (FrameLayout) view.findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) view.findViewById(R.id.app_common_nodata);
        initBlankPageViews(view);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        listView = (PullableListView) view.findViewById(R.id.content_view);

        // Tapping the network-error view retries as a full reload with no layout to finish, the
        // same path as the first load.
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRefresh();
                getData(0, null);
            }
        });
    }

    public void initBlankPageViews(View view) {
        blankpage_iv = (ImageView) view.findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView) view.findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView) view.findViewById(R.id.blankpage_tv2);

        // Fills the blank-page views with this list's icon and messages once, when the views are
        // created.
        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_notice);
        blankpage_tv1.setText("没有通知");
        blankpage_tv2.setText("最近学校没有大事发生");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initShowView();

        listView.setOnScrollListener(new GlideLoaderScrollListener(getActivity()));
    }

    private void initShowView(){
        showDatas = new ArrayList<>();
        showData = new ArrayList<>();

        // Binds one notice row: title, content and time, an optional sign count, and icons chosen
        // by content type.
        commonAdapter = new CommonAdapter<NoticeBeans>(getContext(), R.layout.school_notice_main_list_item){
            @Override
            public void convert(ViewHolder holder, NoticeBeans noticeBean, int position) {
                holder.getTextView(R.id.notice_title).setText(noticeBean.getTitle());
                holder.getTextView(R.id.notice_contents).setText(noticeBean.getContent());
                holder.getTextView(R.id.notice_time).setText(noticeBean.getCreatedTime());

                if(noticeBean.getSign()==1){
                    holder.getTextView(R.id.notice_person).setVisibility(View.VISIBLE);
                    // Example: signCount 3 and receiverCount 10 render as 签收：3/10.
                    holder.getTextView(R.id.notice_person).setText("签收："+noticeBean.getSignCount()+"/"+noticeBean.getReceiverCount());
                }else{
                    holder.getTextView(R.id.notice_person).setVisibility(View.GONE);
                }
                // 按内容类型显示图片和附件标记
                if(noticeBean.getContentType()==0||noticeBean.getContentType()==2){
                    // Across the branches, the image icon shows for types 1, 3, 5 and 7 and the
                    // file icon for types 4 to 7. Types 0 and 2 and any value not listed hide both
                    // icons.
                    holder.getImageView(R.id.notice_img).setVisibility(View.GONE);
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.GONE);
                }else if(noticeBean.getContentType()==1||noticeBean.getContentType()==3){
                    holder.getImageView(R.id.notice_img).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.GONE);
                }else if(noticeBean.getContentType()==4||noticeBean.getContentType()==6){
                    holder.getImageView(R.id.notice_img).setVisibility(View.GONE);
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.VISIBLE);
                }else if(noticeBean.getContentType()==5||noticeBean.getContentType()==7){
                    holder.getImageView(R.id.notice_img).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.VISIBLE);
                }else{
                    holder.getImageView(R.id.notice_img).setVisibility(View.GONE);
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(commonAdapter);


        // Pull-down reloads from page 1; pull-up asks for the next page.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Example: with pageCount 3 and pageIndex 3, pageIndex becomes 4 and fails the
                // check. It is set back to 3 and the load-more is finished as SUCCEED. The toast
                // appears once per reload, because isNoticeNoDate stays true until setRefresh
                // clears it.
                pageIndex ++;
                if(pageIndex<=pageCount){
                    getData(1, pullToRefreshLayout);
                }else{
                    pageIndex --;
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    if (!isNoticeNoDate&&pageCount!=-1){
                        isNoticeNoDate=true;
                        Toast.makeText(getActivity(),"已加载全部数据",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Sign-required notices open NoticeDetailActivity for a result and remember the
                // tapped position. Other notices open NoticeDetailUnsignActivity with no result
                // expected. Both receive only the notice id.
                if (showData!=null){
                    if (showData.get(i).getSign()==1) {
                        showdata_position=i;
                        Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
                        intent.putExtra("id", showData.get(i).getId());
                        startActivityForResult(intent, SEND);
                    }else {
                        Intent intent=new Intent(getActivity(),NoticeDetailUnsignActivity.class);
                        intent.putExtra("id", showData.get(i).getId());
                        startActivity(intent);
                    }
                }
            }
        });

        showdata_position=-1;
        //判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, null);
        }
    }
    /**
     * Must run before getData on every full reload, so that the request asks for page 1 and the
     * next response replaces the old pages instead of being appended to them.
     */
    private void setRefresh() {
        // This drops the old pages. showData itself is only replaced once a response
        // arrives.
        showDatas.clear();
        pageIndex = 1;
        isNoticeNoDate = false;
    }
    /**
     * Fetches page pageIndex. isrefresh 0 marks a reload and 1 a load-more; it only selects which
     * finish call pLayout gets. pLayout is null for the first load and for the network retry, and
     * then no layout is finished.
     */
    private void getData(final int isrefresh, final PullToRefreshLayout pLayout) {
        OkHttpUtils.get(API.Notice_GET_Notice_ListV2)
                .tag(this)
                .params("pageSize", ""+pageSize)
                .params("pageIndex", ""+pageIndex)
                .params("dateType", "0")
                .params("type","0")
                .execute(new JsonCallback<NB_Services>(NB_Services.class, getContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if(pLayout!=null) {
                            if (isrefresh == 0) {
                                pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            } else {
                                pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                            }
                        }
                        // On failure the page number steps back by one and the list is redrawn
                        // from showDatas. After a reload, showDatas was already cleared, so the
                        // list shows empty under the network-error view.
                        pageIndex--;
                        showData.clear();
                        showData.addAll(showDatas);
                        commonAdapter.replaceAll(showData);
                        app_common_net.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(NB_Services service_data, Call call, Response response) {
                        // setRefreshData, called next, sets the no-data view again from the list
                        // size, so its choice is the one that sticks.
                        if(service_data!=null){
                            app_common_nodata.setVisibility(View.GONE);
                            initShowData(service_data);
                        }else{
                            app_common_nodata.setVisibility(View.VISIBLE);
                        }
                        setRefreshData();
                        if(pLayout!=null){
                            if(isrefresh==0){
                                pLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                            }else{
                                pLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                            }
                        }
                    }
                });
    }

    /**
     * Stores pageCount and recordCount from every response, then copies the page's items field by
     * field into NoticeBeans and appends them. With recordCount 0 or an empty page nothing is
     * appended, and the list keeps what was loaded before.
     */
    public void initShowData(NB_Services service_data){
        resultDatas = new ArrayList<>();
        pageCount = service_data.getPageCount();
        recordCount = service_data.getRecordCount();
        ArrayList<NB_Services_Item> result_datas = service_data.getData();

        if (recordCount > 0) {
            if (result_datas != null && result_datas.size() > 0) {
                app_common_nodata.setVisibility(View.GONE);
                for (NB_Services_Item item : result_datas) {
                    NoticeBeans client_item = new NoticeBeans();
                    client_item.setContent(item.getContent());
                    client_item.setId(item.getId());
                    client_item.setSign(item.getSign());
                    client_item.setImages(item.getImages());
                    client_item.setAudios(item.getAudios());
                    client_item.setSignCount(item.getSignCount());
                    client_item.setReceiverCount(item.getReceiverCount());
                    client_item.setTitle(item.getTitle());
                    client_item.setCreaterId(item.getCreaterId());
                    client_item.setSignStatus(item.getSignStatus());
                    client_item.setContentType(item.getContentType());
                    client_item.setCreatedTime(item.getCreatedTime());

                    resultDatas.add(client_item);
                }
                showDatas.addAll(resultDatas);
                showData.clear();
                showData.addAll(showDatas);
            }
        }
    }
    /**
     * Last step after every successful response. It hides the network view and copies showDatas
     * into showData. It shows the no-data view when the list is empty and redraws the adapter
     * either way.
     */
    private void setRefreshData(){
        app_common_net.setVisibility(View.GONE);
        showData.clear();
        showData.addAll(showDatas);
        if(showData!=null&&showData.size()>0){
            app_common_nodata.setVisibility(View.GONE);
            commonAdapter.replaceAll(showData);
        }else{
            app_common_nodata.setVisibility(View.VISIBLE);
            commonAdapter.replaceAll(showData);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //页面数据统计
        StatService.onResume( this);
    }

    /**
     * Repeats the start-up load. Offline, it shows the network view; otherwise it does a full
     * reload from page 1 with no layout to finish.
     */
    public void initData() {
        //判断网络是否可用
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0,null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The position guard skips the update when a reload has
        // shrunk showData below the remembered row. Missing extras default to 0.
        if (resultCode==DETAIL_SEND_BACK){
            if (showdata_position<showData.size()){
                int sign=data.getIntExtra("sign",0);
                showData.get(showdata_position).setSignCount(sign);
                int unsign=data.getIntExtra("receiver",0);
                showData.get(showdata_position).setReceiverCount(unsign);
                commonAdapter.replaceAll(showData);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
