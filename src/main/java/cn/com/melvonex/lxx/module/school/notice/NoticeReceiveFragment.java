/*
 * Shows a paged list of received school notices, loaded from the server through a pull-to-refresh
 * list, and lets the user sign a notice from its row or open its detail page. onCreateView finds
 * the views. onActivityCreated then builds the adapter and listeners, so the views must already be
 * found. If a network is available it resets paging and loads page 1. getData requests the page at
 * pageIndex, and a successful reply goes through initShowData, which appends it to the accumulated
 * list, and then setRefreshData, which hands that list to the adapter. Signing a notice changes
 * only the sign status of that row's item and redraws the rows.
 */
package cn.com.melvonex.lxx.module.school.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 
 * 学校通知 列表页面
 *
 *
 *
 */
public class NoticeReceiveFragment extends BaseFragment {
    /**
     * Row adapter, built in initShowView and fed from showData through replaceAll.
     */
    private CommonAdapter<NoticeBeans> commonAdapter;

    private PullableListView listView;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * The list the adapter was last given; row positions from clicks and sign taps are used as
     * indexes into it.
     */
    private ArrayList<NoticeBeans> showData;
    /**
     * Collects the items of every page loaded since the last reset; showData is rebuilt as a copy
     * of it after each page.
     */
    private ArrayList<NoticeBeans> showDatas;
    /**
     * Holds only the items of the latest response and is replaced on every successful page.
     */
    private ArrayList<NoticeBeans> resultDatas;

    /**
     * One-based number of the page that the next getData call requests.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int pageCount = -1;
    /**
     * Copied from each response; a page's items are used only while it is above zero.
     */
    private int recordCount = 0;
    /**
     * Network error overlay, which is also the retry button; app_common_nodata is the empty-list
     * overlay.
     */
    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private ImageView blankpage_iv;
    private TextView blankpage_tv1;
    private TextView blankpage_tv2;

    /**
     * Index in showData of the row last opened in the detail screen, or -1 before any row has been
     * opened; onActivityResult reads it.
     */
    private int showdata_position;
    /**
     * SEND is the request code for the detail screen; a result code equal to SEND_BACK means the
     * opened notice was signed there.
     */
    private static int SEND = 100;
    private static int SEND_BACK = 1000;
    /**
     * Makes the "all loaded" toast appear once per reset, since setRefresh clears it.
     */
    private boolean isNoticeNoDate = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not applied from a container.
        View view = inflater.inflate(R.layout.school_notice_main_list_fragment, null);
        initView(view);
        return view;
    }

    public void initView(View view) {
        app_common_net = (FrameLayout) view.findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) view.findViewById(R.id.app_common_nodata);
        initBlankPageViews(view);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        listView = (PullableListView) view.findViewById(R.id.content_view);

        // Retry resets the lists and reloads page 1 with no layout, so there is no indicator to
        // finish; the overlay is hidden only by setRefreshData after a successful reply.
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRefresh();
                getData(0, null);
            }
        });
    }

    /**
     * Fills the empty-list page with this screen's own image and two lines of text.
     */
    public void initBlankPageViews(View view) {
        blankpage_iv = (ImageView) view.findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView) view.findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView) view.findViewById(R.id.blankpage_tv2);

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

    private void initShowView() {
        showDatas = new ArrayList<>();
        showData = new ArrayList<>();
        showdata_position = -1;

        // Binds one row: title, content and time, then the sign label, then two icons chosen by
        // contentType.
        commonAdapter = new CommonAdapter<NoticeBeans>(getContext(), R.layout.school_notice_main_receive_list_item) {
            @Override
            public void convert(ViewHolder holder, NoticeBeans noticeBean, final int position) {
                holder.getTextView(R.id.notice_title).setText(noticeBean.getTitle());
                holder.getTextView(R.id.notice_contents).setText(noticeBean.getContent());
                holder.getTextView(R.id.notice_time).setText(noticeBean.getCreatedTime());

                // Only a notice with sign equal to 1 shows the label: blue and clickable while
                // signStatus is 0, grey and disabled once signed.
                if (noticeBean.getSign() == 1) {
                    holder.getTextView(R.id.notice_person).setVisibility(View.VISIBLE);
                    if (noticeBean.getSignStatus() == 0) {
                        holder.getTextView(R.id.notice_person).setText("点击确定签收");
                        TextView text = holder.getTextView(R.id.notice_person);
                        text.setTextColor(0xff3181b2);
                        text.setClickable(true);
                        text.setEnabled(true);
                        text.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reads the item from showData by position rather than from
                                // noticeBean, so it depends on showData staying the list the
                                // adapter was given.
                                signNoticeOnline(showData.get(position).getId() + "", position);
                            }
                        });
                    } else {
                        TextView textview = holder.getTextView(R.id.notice_person);
                        textview.setText("已签收");
                        textview.setTextColor(0xff999999);
                        textview.setEnabled(false);
                        textview.setClickable(false);
                    }

                } else {
                    holder.getTextView(R.id.notice_person).setVisibility(View.GONE);
                }

                // contentType picks the icons: 0 or 2 shows neither, 1 or 3 only notice_img, 4 or
                // 6 only notice_file_img, 5 or 7 both, and any other value shows neither.
                if (noticeBean.getContentType() == 0 || noticeBean.getContentType() == 2) {
                    holder.getImageView(R.id.notice_img).setVisibility(View.GONE);
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.GONE);
                } else if (noticeBean.getContentType() == 1 || noticeBean.getContentType() == 3) {
                    holder.getImageView(R.id.notice_img).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.GONE);
                } else if (noticeBean.getContentType() == 4 || noticeBean.getContentType() == 6) {
                    holder.getImageView(R.id.notice_img).setVisibility(View.GONE);
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.VISIBLE);
                } else if (noticeBean.getContentType() == 5 || noticeBean.getContentType() == 7) {
                    holder.getImageView(R.id.notice_img).setVisibility(View.VISIBLE);
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.VISIBLE);
                } else {
                    holder.getImageView(R.id.notice_img).setVisibility(View.GONE);
                    holder.getImageView(R.id.notice_file_img).setVisibility(View.GONE);
                }
            }
        };

        listView.setAdapter(commonAdapter);

        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                setRefresh();
                // Passes the layout so the callback can end the pull indicator with SUCCEED or
                // FAIL.
                getData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // pageIndex is advanced before the check, so it can run past pageCount. setRefresh
                // puts it back to 1 and a failed load-more steps it back. pageCount stays -1 until
                // the first successful response, so a load-more before that fetches nothing and
                // shows no toast.
                pageIndex++;
                // Example: with pageCount 3, pages 1 to 3 leave pageIndex at 3; the next pull
                // makes it 4, so no request is sent and the indicator ends at once.
                if (pageIndex <= pageCount) {
                    getData(1, pullToRefreshLayout);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    if (isNoticeNoDate == false && pageCount != -1) {
                        isNoticeNoDate = true;
                        Toast.makeText(getActivity(), "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Remembers the tapped row and opens the detail screen with the notice id, expecting a
        // result under request code SEND.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showdata_position = position;
                Intent intent = new Intent(getActivity(), NoticeParentDetailActivity.class);
                intent.putExtra("id", showData.get(position).getId());
                startActivityForResult(intent, SEND);
            }
        });
        // With no network only the error overlay is shown, and nothing is requested until the user
        // taps it or pulls to refresh.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, null);
        }
    }

    /**
     * This resets paging and clears both lists and the rows on screen.
     */
    private void setRefresh() {
        // Clearing both lists first stops a reloaded page 1 from being appended to rows left over
        // from earlier pages.
        showDatas.clear();
        showData.clear();
        commonAdapter.replaceAll(showData);
        pageIndex = 1;
        isNoticeNoDate = false;
    }

    /**
     * Posts the notice id to the sign endpoint. An empty id sends nothing. The item is taken
     * before the request, and the callback writes the new status to that same object.
     */
    private void signNoticeOnline(String msgId, final int position) {
        if (!TextUtils.isEmpty(msgId)) {
            final NoticeBeans signItem = showData.get(position);
            PostRequest post = OkHttpUtils.post(API.Notice_Sign_Notice)//
                    .tag(this) //
                    .params("msgId", msgId, new boolean[0]);//
            post.execute(new JsonCallback<Integer>(Integer.class, getContext()) {

                @Override
                public void onError(Call call, Response response, Exception e) {
                    Toast.makeText(getActivity(), "签收失败", Toast.LENGTH_SHORT).show();
                    signItem.setSignStatus(0);
                    commonAdapter.notifyDataSetChanged();
                }

                @Override
                public void onSuccess(Integer integer, Call call, Response response) {
                    // A reply of 0 counts as signed and sets signStatus to 1; any other reply or
                    // an error puts it back to 0 and shows a failure toast.
                    if (integer.equals(0)) {
                        Toast.makeText(getActivity(), "签收成功", Toast.LENGTH_SHORT).show();
                        signItem.setSignStatus(1);
                        commonAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "签收失败", Toast.LENGTH_SHORT).show();
                        signItem.setSignStatus(0);
                        commonAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * isrefresh 0 means a first load or pull-to-refresh, and any other value means load-more.
     * pLayout is null for the first load and for retry, so those calls end no indicator.
     */
    private void getData(final int isrefresh, final PullToRefreshLayout pLayout) {
        // 1接收消息 2发出消息
        GetRequest client_servicersGetRequest = OkHttpUtils.get(API.Notice_GET_Notice_ListV2)//
                .tag(this)//
                .params("pageSize", "" + pageSize, new boolean[0])//
                .params("pageIndex", "" + pageIndex, new boolean[0])//
                .params("dateType", "0", new boolean[0])//
                .params("type", "1", new boolean[0]);
        client_servicersGetRequest.execute(new JsonCallback<NB_Services>(NB_Services.class, getContext(), 0) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                if (pLayout != null) {
                    if (isrefresh == 0) {
                        pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        // Lowering pageIndex makes the next pull request the same page again.
                        pageIndex--;
                        pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
                // Shown on every failure, even when rows from earlier pages are still on screen.
                app_common_net.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(NB_Services service_data, Call call, Response response) {
                // A null body shows the empty overlay, but setRefreshData runs right after and
                // hides it again when earlier pages left rows in showData.
                if (service_data == null) {
                    app_common_nodata.setVisibility(View.VISIBLE);
                } else {
                    app_common_nodata.setVisibility(View.GONE);
                    initShowData(service_data);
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

    /**
     * Updates pageCount and recordCount from every reply, even one with no items, and copies each
     * item field by field into a NoticeBeans.
     */
    public void initShowData(NB_Services service_data) {
        resultDatas = new ArrayList<>();
        pageCount = service_data.getPageCount();
        recordCount = service_data.getRecordCount();
        ArrayList<NB_Services_Item> result_datas = service_data.getData();
        if (recordCount > 0 && result_datas != null && result_datas.size() > 0) {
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
            // Example: a first page of 10 items and a second page of 4 leave 14 in showDatas, and
            // showData is then rebuilt to those same 14.
            showDatas.addAll(resultDatas);

            showData.clear();
            showData.addAll(showDatas);
        }
    }

    /**
     * This always hides the network error view. The adapter is only given data when showData is
     * non-empty, so an empty result leaves the adapter as it is.
     */
    private void setRefreshData() {
        app_common_net.setVisibility(View.GONE);
        if (showData != null && showData.size() > 0) {
            app_common_nodata.setVisibility(View.GONE);
            commonAdapter.replaceAll(showData);
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This and the later lifecycle overrides only call the superclass; no list state is saved or
     * reloaded in them.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. A SEND_BACK result marks the last opened row as signed
        // locally, with no server call from this fragment.
        if (resultCode == SEND_BACK) {
            showData.get(showdata_position).setSignStatus(1);
            commonAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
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
