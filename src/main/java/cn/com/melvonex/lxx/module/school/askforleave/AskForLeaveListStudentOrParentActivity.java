/*
 * Shows a paged list of leave requests for the logged-in account and opens detail or new-request
 * screens from it. The user type read in findViewById decides, in init, both the list type sent to
 * the server ("1" for types 4 and 12, "0" otherwise) and which of two adapters displays the rows.
 * Initial load, pull-to-refresh, load-more, the network retry view and results coming back from
 * child screens all go through getNetData, which hands non-empty pages to parseNetData2. Those
 * paths share pageIndex, pageCount and datas, and init relies on userType and the views that
 * findViewById sets up.
 */
package cn.com.melvonex.lxx.module.school.askforleave;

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
import cn.com.melvonex.lxx.common.utils.NetworkUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.school.askforleave.adapter.MyExamineListViewAdapter;
import cn.com.melvonex.lxx.module.school.askforleave.adapter.MySponsorListViewAdapter;
import cn.com.melvonex.lxx.module.school.askforleave.bean.LeaveListBean;
import cn.com.melvonex.lxx.module.school.askforleave.bean.MySponsorListItemBean;
import cn.com.melvonex.lxx.module.school.askforleave.edit.EditLeaveNoteActivity;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.baidu.mobstat.StatService;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class AskForLeaveListStudentOrParentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView school_askfor_leave_list_back;
    private ImageView app_common_edit;

    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    //空白页
    private ImageView blankpage_iv;
    private TextView blankpage_tv1;
    private TextView blankpage_tv2;

    private PullableListView listView;
    private PullToRefreshLayout pullToRefreshLayout;

    private MySponsorListViewAdapter adapter;
    private MyExamineListViewAdapter adapter_teacher;

    /**
     * Stays -1 until findViewById reads it from the login account; values 4 and 12 switch the
     * screen to the pending-approval list and hide the edit button.
     */
    private int userType = -1;

    /**
     * The one list object given to whichever adapter is created, so it is cleared and refilled in
     * place rather than replaced; item clicks index straight into it.
     */
    private ArrayList<MySponsorListItemBean> datas = new ArrayList<>();
    /**
     * One-based page number sent with each request; load-more raises it before asking, and it is
     * put back if that page is not available or fails.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Stays -1 until a response with data arrives, so any load-more before then fails the check (2
     * <= -1 is false) and only shows the "all loaded" toast.
     */
    private int pageCount = -1;
    private int recordCount = 0;
    private String type;//(0:我的请假列表;1:待审批的请假列表)

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.school_askforleave_studentorparent_list_activity);
    }

    @Override
    protected void findViewById() {
        school_askfor_leave_list_back = (ImageView) findViewById(R.id.school_askfor_leave_list_back);
        app_common_edit = (ImageView) findViewById(R.id.app_common_edit);
        userType = AccountUtils.getLoginAccount(this).getUserType();
        // Accounts of type 4 or 12 get no button for writing a new leave note.
        if (userType == 4 || userType == 12) {
            app_common_edit.setVisibility(View.GONE);
        }

        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);

        initBlankPageViews();

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listView = (PullableListView) findViewById(R.id.content_view);
    }

    //初始化空白页视图
    public void initBlankPageViews() {
        blankpage_iv = (ImageView) findViewById(R.id.blankpage_iv);
        blankpage_tv1 = (TextView) findViewById(R.id.blankpage_tv1);
        blankpage_tv2 = (TextView) findViewById(R.id.blankpage_tv2);
        // The blank page is filled once here and only shown or hidden later, when getNetData gets
        // an empty result.
        blankpage_iv.setBackgroundResource(R.mipmap.blankpage_notice);
        blankpage_tv1.setText("没有请假");
        blankpage_tv2.setText("该颁发全勤奖啦");
    }

    @Override
    protected void setListener() {
        school_askfor_leave_list_back.setOnClickListener(this);
        app_common_edit.setOnClickListener(this);

        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(AskForLeaveListStudentOrParentActivity.this)) {
                    app_common_net.setVisibility(View.VISIBLE);
                } else {
                    app_common_net.setVisibility(View.GONE);
                    // Retries from page 1, and this counts as a refresh, so the list is replaced
                    // with that page.
                    pageIndex = 1;
                    getNetData(0, pullToRefreshLayout);
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击查看详情,传递请假id
                Intent intent = new Intent(AskForLeaveListStudentOrParentActivity.this, LeaveDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The clicked position maps directly onto datas, which backs both adapters, so the
                // leave id matches the row shown.
                bundle.putLong("leaveId", datas.get(position).getLeaveId());
                intent.putExtras(bundle);
                // Request code 1 is not checked on return; onActivityResult only looks at the
                // result code.
                startActivityForResult(intent, 1);
            }
        });

        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pageIndex = 1;
                getNetData(0, pullToRefreshLayout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pageIndex += 1;
                // Example: with pageCount 3 and pageIndex 3, the index becomes 4, fails the check,
                // goes back to 3, and the gesture is closed as succeeded with a toast.
                if (pageIndex <= pageCount) {
                    getNetData(1, pullToRefreshLayout);
                } else {
                    pageIndex -= 1;
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    Toast.makeText(AskForLeaveListStudentOrParentActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    protected void init() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
        }

        //用户类型 4 和 12 查看待审批列表, 其他查看自己的请假列表
        if (userType == 4 || userType == 12) {
            type = "1";
            // The null check means the adapter is created and the first page requested only once,
            // even if init runs again.
            if (adapter_teacher == null) {
                adapter_teacher = new MyExamineListViewAdapter(getApplicationContext(), datas);
                listView.setAdapter(adapter_teacher);
                // No layout is passed because no pull gesture is waiting to be closed.
                getNetData(0, null);
            }
        } else {
            type = "0";
            if (adapter == null) {
                adapter = new MySponsorListViewAdapter(getApplicationContext(), datas);
                listView.setAdapter(adapter);
                getNetData(0, null);
            }
        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == school_askfor_leave_list_back.getId()) {
            finish();
        } else if (v.getId() == app_common_edit.getId()) {

            Intent intent = new Intent(AskForLeaveListStudentOrParentActivity.this, EditLeaveNoteActivity.class);
            // The edit screen's answer comes back through onActivityResult, where a matching
            // result code reloads the list.
            startActivityForResult(intent, 100);
        }
    }

    /**
     * 获取加载数据
     *
     * @param isrefresh 是否加载更多
     */
    private void getNetData(final int isrefresh, final PullToRefreshLayout pLayout) {
        // pageIndex and type are read when the request is built, so callers must set pageIndex
        // first; isrefresh 0 replaces the list with the page, 1 appends it.
        OkHttpUtils.get(API.ASKFORLEAVE_GET_MYSPPNSORLIST)
                .params("pageSize", "" + pageSize)
                .params("pageIndex", "" + pageIndex)
                .params("type", type)//(0:我的请假列表;1:待审批的请假列表)
                .execute(new JsonCallback<LeaveListBean>(LeaveListBean.class, this, 0) {
                    @Override
                    public void onSuccess(LeaveListBean response, Call call, Response response2) {
                        // A missing or empty page shows the no-data view and skips parsing, so
                        // datas and pageCount keep their previous values.
                        if (response == null || response.getData() == null || response.getData().size() <= 0) {
                            app_common_nodata.setVisibility(View.VISIBLE);
                        } else {
                            app_common_nodata.setVisibility(View.GONE);
                            parseNetData2(isrefresh, response);
                        }

                        // pLayout is null for loads not started by a pull, which have no gesture
                        // to finish.
                        if (pLayout != null) {
                            if (isrefresh == 0)
                                pLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                            else pLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed page is asked for again by the next pull.
                        if (isrefresh == 1) {
                            pageIndex -= 1;
                        }
                        if (pLayout != null) {
                            if (isrefresh == 0)
                                pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                            else pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    }
                });
    }

    /**
     * @param isrefresh 0 表示刷新, 其他表示加载更多
     * @param response  待解析的数据
     */
    private void parseNetData2(int isrefresh, LeaveListBean response) {
        ArrayList<MySponsorListItemBean> net_datas = response.getData();
        // Each non-empty response updates the page total that onLoadMore checks against.
        pageCount = response.getPageCount();

        // A refresh clears the shared list in place so the adapter keeps pointing at the same
        // object.
        if (isrefresh == 0) {
            datas.clear();
            datas.addAll(net_datas);
        } else {
            datas.addAll(net_datas);
        }
        if (datas.size() > 0) {
            // Only the adapter created in init for this user type exists, so the same type test
            // picks which one to notify.
            if (userType == 4 || userType == 12) {
                adapter_teacher.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 6666 or 200 from either child screen reloads page 1 and replaces the list,
        // whatever the request code was.
        if (6666 == resultCode || 200 == resultCode) {
            pageIndex = 1;
            getNetData(0, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu's StatService needs onResume and onPause called as a pair, so each page visit is
        // counted from resume until pause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
