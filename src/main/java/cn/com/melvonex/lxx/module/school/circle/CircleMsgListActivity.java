package cn.com.melvonex.lxx.module.school.circle;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.MultiItemCommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.MultiItemTypeSupport;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.ParseNetResponseUtils;
import cn.com.melvonex.lxx.config.callback.StringCallback;
import cn.com.melvonex.lxx.module.commonbean.ImageBean;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleMsgBean;
import cn.com.melvonex.lxx.module.school.circle.bean.CircleMsgListBean;
import cn.com.melvonex.lxx.module.school.circle.widget.ListViewLoadMore;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Shows unread circle messages first. Tapping the footer switches to a separate paged list of
 * earlier messages. Both lists share one adapter and the showDatas list.
 */
public class CircleMsgListActivity extends BaseActivity {

    private ImageView app_common_back;
    private TextView app_common_edit;
    private ListView circle_msg_new_list;
    private ListViewLoadMore    circle_msg_load_listview;
    private FrameLayout app_common_nodata;
    private FrameLayout app_common_net;
    private Handler handler=new Handler();

    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * -1 means the page count is not known yet. Only a parsed history response sets it.
     */
    private int pageCount= -1;
    private int recordCount= 0;
    private MultiItemCommonAdapter<CircleMsgBean> commonAdapter;
    private ArrayList<CircleMsgBean> showDatas;

    /**
     * Keeps the "已加载全部数据" toast to at most one showing.
     */
    private boolean isNoticeNoDate = false;


    @Override
    protected void loadViewLayout() {

        setContentView(R.layout.school_circle_msg_list_activity);
    }

    @Override
    protected void findViewById() {
        app_common_back = (ImageView) findViewById(R.id.app_common_back);
        app_common_edit = (TextView) findViewById(R.id.app_common_edit);
        circle_msg_new_list = (ListView) findViewById(R.id.circle_msg_new_list);
        circle_msg_load_listview = (ListViewLoadMore) findViewById(R.id.circle_msg_load_listview);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
    }

    @Override
    protected void setListener() {

        app_common_back.setOnClickListener(listener);
        app_common_edit.setOnClickListener(listener);
    }
    @Override
    protected void init() {


        showDatas = new ArrayList<>();

        MultiItemTypeSupport<CircleMsgBean> circleMsgBeanMultiItemTypeSupport = new MultiItemTypeSupport<CircleMsgBean>() {
            @Override
            public int getLayoutId(int position, CircleMsgBean circleMsgBean) {
                int layoutId = 0;
                int type = circleMsgBean.getType();
                switch (type) {
                    case 0:
                        layoutId = R.layout.school_circle_msg_list_item2;
                        break;
                    case 1:
                        layoutId = R.layout.school_circle_msg_list_item1;
                        break;
                }
                return layoutId;
            }

            // ListView needs getItemViewType to lie in [0, getViewTypeCount), so a message type
            // must be 0 or 1. Any other type also gets layout id 0 from getLayoutId.
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int postion, CircleMsgBean circleMsgBean) {
                return circleMsgBean.getType();
            }
        };

        commonAdapter = new MultiItemCommonAdapter<CircleMsgBean>(this,circleMsgBeanMultiItemTypeSupport) {

            @Override
            public void convert(ViewHolder holder, CircleMsgBean circleMsgBean, int position) {

                // Type 0 rows only get the praise icon set. Type 1 rows get the comment text.
                switch (circleMsgBean.getType()) {
                    case 0: {
                        holder.setImageResource(R.id.circle_msg_praise, R.mipmap.school_circle_haspraise);
                        break;
                    }
                    case 1: {
                        holder.setText(R.id.circle_msg_content, circleMsgBean.getContent());
                        break;
                    }
                }

                GlideLoader.loadUrl(CircleMsgListActivity.this,circleMsgBean.getAvatar(),
                        (ImageView)holder.getView(R.id.circle_msg_head),R.mipmap.app_common_list_icon_man);
                holder.setText(R.id.circle_msg_name,circleMsgBean.getOperatorUserName());
                holder.setText(R.id.circle_msg_time,circleMsgBean.getCreatedTime());

                // Content type 1 always shows the text. Other types show the first image's
                // thumbnail when there is one, and the text otherwise. Both views get their
                // visibility set on every call because rows are recycled.
                if (circleMsgBean.getCircleContentType() != 1) {
                    if(circleMsgBean.getImages() != null && circleMsgBean.getImages().size() > 0){
                        holder.getView(R.id.circle_msg_img).setVisibility(View.VISIBLE);
                        holder.getView(R.id.circle_msg_circle_content).setVisibility(View.GONE);
                        GlideLoader.loadUrl(CircleMsgListActivity.this,((ImageBean) circleMsgBean.getImages().get(0)).getThumbUrl(),
                                (ImageView)holder.getView(R.id.circle_msg_img), R.mipmap.app_common_80_80_default);
                    } else {
                        holder.getView(R.id.circle_msg_img).setVisibility(View.GONE);
                        holder.getView(R.id.circle_msg_circle_content).setVisibility(View.VISIBLE);
                        holder.setText(R.id.circle_msg_circle_content,circleMsgBean.getCircleContent());
                    }
                } else {
                    holder.getView(R.id.circle_msg_img).setVisibility(View.GONE);
                    holder.getView(R.id.circle_msg_circle_content).setVisibility(View.VISIBLE);
                    holder.setText(R.id.circle_msg_circle_content, circleMsgBean.getCircleContent());
                }
            }
        };

        circle_msg_new_list.setAdapter(commonAdapter);
        getUnReadList();
    }

    private TextView more_tv;

    /**
     * 点击查看更多信息--TV
     */
    public void initClickAddMoreTV() {
        more_tv = new TextView(CircleMsgListActivity.this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        more_tv.setLayoutParams(params);
        more_tv.setText("点击查看更多消息");
        more_tv.setBackgroundColor(Color.parseColor("#eeeeee"));
        more_tv.setGravity(Gravity.CENTER);
        // Padding is in pixels, and setTextSize(float) is in sp.
        more_tv.setPadding(0, 30, 0, 30);
        more_tv.setTextColor(Color.parseColor("#888888"));
        more_tv.setTextSize(16);
        // A new footer is added each time this runs. Here it runs once per unread-list response
        // that has data.
        circle_msg_new_list.addFooterView(more_tv);
        more_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initListData();
            }
        });
    }
    private void getUnReadList() {
        OkHttpUtils
                .get(API.Circle_Msg_List)
                .execute(new StringCallback(CircleMsgListActivity.this) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        app_common_net.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        praseUnReadList(s);
                        setRefreshData();
                    }
                });

    }

    private void praseUnReadList(String response) {
        CircleMsgListBean circleUnReadMsgListBean = ParseNetResponseUtils.parseNetDataHelper(CircleMsgListActivity.this,
                response, CircleMsgListBean.class, 0);
        if(circleUnReadMsgListBean  != null) {
            app_common_nodata.setVisibility(View.GONE);
            // Unread entries are appended to showDatas. A null parse result shows the no-data view
            // instead.
            showDatas.addAll(circleUnReadMsgListBean.getData());
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
        }

    }

    private void setRefreshData(){
        app_common_net.setVisibility(View.GONE);
        // The "查看更多" footer is only added when at least one unread message exists.
        if (showDatas != null && showDatas.size()>0){
            commonAdapter.replaceAll(showDatas);
            //点击查看全部消息
            initClickAddMoreTV();
        }
    }


    //点击查看全部消息

    private void initListData() {
        // Clearing drops the unread entries, so the history list starts empty. The footer is
        // hidden, so this cannot be triggered again from it.
        showDatas.clear();
        circle_msg_new_list.setVisibility(View.GONE);
        more_tv.setVisibility(View.GONE);
        circle_msg_load_listview.setVisibility(View.VISIBLE);
        getOldReadList();
        circle_msg_load_listview.setOnLoadingListener(new ListViewLoadMore.IsLoadingListener() {
            @Override
            public void onLoad() {
                // The index goes up before the check. With pageCount 3, the next two loads fetch
                // pages 2 and 3, and the third load shows the toast. While pageCount is still -1,
                // no request is made and no toast shows.
                pageIndex++;
                if (pageIndex <= pageCount) {
                    getOldReadList();
                } else {
                    circle_msg_load_listview.complateLoad();
                    if(!isNoticeNoDate && pageCount != -1){
                        isNoticeNoDate=true;
                        Toast.makeText(CircleMsgListActivity.this,"已加载全部数据",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    private void getOldReadList() {
        OkHttpUtils
                .get(API.Circle_Msg_List_History)
                .params("pageSize", pageSize + "")
                .params("pageIndex", pageIndex + "")
                .execute(new StringCallback(CircleMsgListActivity.this) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        circle_msg_load_listview.complateLoad();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        // showDatas holds every page loaded so far, so each response replaces the
                        // adapter contents with the whole list. complateLoad ends the loading
                        // state on success and on error.
                        praseOldReadList(s);
                        commonAdapter.replaceAll(showDatas);
                        circle_msg_load_listview.setAdapter(commonAdapter);
                        circle_msg_load_listview.complateLoad();
                    }
                });

    }

    private void praseOldReadList(String response) {
        CircleMsgListBean circleMsgListBean = ParseNetResponseUtils.parseNetDataHelper(CircleMsgListActivity.this,
                response, CircleMsgListBean.class, 0);
        if(circleMsgListBean != null) {
            // A null parse result leaves pageCount, recordCount and the list unchanged.
            pageCount = circleMsgListBean.getPageCount();
            recordCount = circleMsgListBean.getRecordCount();
            showDatas.addAll(circleMsgListBean.getData());
        }



    }


    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == app_common_back.getId()) {
                CircleMsgListActivity.this.finish();
            } else if (v.getId() == app_common_edit.getId()) {
                // Only acts when something is shown. It clears the local list and adapter and
                // shows the no-data view, and sends no request here.
                if(showDatas.size()>0){
                    circle_msg_new_list.setVisibility(View.GONE);
                    circle_msg_load_listview.setVisibility(View.GONE);
                    showDatas.clear();
                    commonAdapter.clear();
                    app_common_nodata.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

    }
}
