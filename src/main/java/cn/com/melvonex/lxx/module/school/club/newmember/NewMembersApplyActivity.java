/*
 * Lists a club's membership requests ten at a time, with pull-to-refresh, load-more, a button that
 * agrees to a waiting request, and a tap that opens a request's detail screen. The list starts in
 * a waiting-only mode and switches to the full history when the check-all button is tapped. The
 * paging fields (pageIndex, pageCount, noMore, requestGeneration, isShowAll) are shared by both
 * modes, so setRefresh or getAllApply resets them before page 1 is requested. Coming back from the
 * detail screen reloads page 1 of whichever mode opened it. setListener and init use views looked
 * up in findViewById, so they must run after it.
 */
package cn.com.melvonex.lxx.module.school.club.newmember;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.club.bean.ClubApplyListItem;
import cn.com.melvonex.lxx.module.school.club.newmember.bean.ApplyData;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class NewMembersApplyActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Backs the adapter directly, so every change is made in place and then followed by
     * notifyDataSetChanged; it is never swapped for a new list.
     */
    private ArrayList<ClubApplyListItem> applyListItems = new ArrayList<>();
    private CommonAdapter<ClubApplyListItem> adapter;
    private ApplyData applyData;
    private String associationId;

    private ImageView back;
    private PullableListView applyList;

    private FrameLayout app_common_net;
    private FrameLayout app_common_nodata;
    private PullToRefreshLayout pullToRefreshLayout;
    private TextView checkAllRecord;
    /**
     * Sent with each list request, and also used by load-more to decide whether another page
     * exists.
     */
    private int pageSize = 10;
    private int pageIndex = 1;
    /**
     * Stays -1 until a reply with a page count arrives, which keeps load-more from showing the
     * "all loaded" toast before anything is known.
     */
    private int pageCount = -1;
    /**
     * Makes the "all loaded" toast appear once per pass through the pages; setRefresh and
     * getAllApply clear it.
     */
    private boolean noMore = false;
    /**
     * Raised whenever the list starts over; replies to requests made before that are dropped.
     */
    private int requestGeneration = 0;
    /**
     * False shows only waiting requests. Only a successful getAllApply sets it to true, and no
     * shown code sets it back.
     */
    private boolean isShowAll = false;

    /**
     * Any status other than UNTREATED is shown as handled: AGREE as agreed, 2 as refused.
     */
    private static final int UNTREATED = 0;
    private static final int AGREE = 1;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_new_members_invite_activity);
    }

    @Override
    protected void findViewById() {
        back = (ImageView) findViewById(R.id.app_common_back);
        applyList = (PullableListView) findViewById(R.id.content_view);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        checkAllRecord = (TextView) findViewById(R.id.checkAllRecord);
    }

    @Override
    protected void setListener() {

        checkAllRecord.setOnClickListener(this);
        back.setOnClickListener(this);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // In full-history mode a pull only stops the spinner and leaves the rows as they
                // are; that list is reloaded only through getAllApply.
                if (!isShowAll){
                    setRefresh();
                    getDataFromNet(true, pullToRefreshLayout);
                }else {
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The index is raised before the check, so a failed request must lower it again,
                // which getDataFromNet's onError does. For example, with pageCount 3 the pulls
                // fetch pages 2 and 3, and the pull that raises it to 4 only stops the spinner and
                // shows the toast.
                pageIndex++;
                if (pageIndex <= pageCount) {
                    getDataFromNet(false, pullToRefreshLayout);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    if (!noMore && pageCount != -1) {
                        noMore = true;
                        Toast.makeText(NewMembersApplyActivity.this, "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void init() {
        // The id is sent as associationId in every list request.
        associationId = getIntent().getStringExtra("club_id");
        adapter = new CommonAdapter<ClubApplyListItem>(this, applyListItems, R.layout.club_invite_list_item_layout) {
            @Override
            public void convert(ViewHolder holder, final ClubApplyListItem clubApplyListItem, final int position) {
                //为用户名添加付值操作 为CIRCLEIMAGEVIEW加图片宽按操作
                if (!TextUtils.isEmpty(clubApplyListItem.getAvatar()))
                    GlideLoader.loadUrl(NewMembersApplyActivity.this, clubApplyListItem.getAvatar(), holder.getCircleImageView(R.id.user_avator), R.mipmap.personal_user_avator_man);
                else
                    holder.getCircleImageView(R.id.user_avator).setImageResource(R.mipmap.personal_user_avator_man);
                holder.setText(R.id.user_name, clubApplyListItem.getUserName());
                holder.setText(R.id.season, clubApplyListItem.getRemark());
                holder.setText(R.id.time, clubApplyListItem.getCreatedTime());
                TextView agree = holder.getTextView(R.id.agree);
                agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's position is captured at bind time, so setAgree updates the row
                        // that was tapped.
                        setAgree(true, clubApplyListItem.getApplyId(), position);
                    }
                });
                TextView status = holder.getTextView(R.id.status);
                // A handled request shows a grey status label in place of the agree button; a
                // waiting one shows the button. Both views are set either way because the row
                // views are reused.
                if (clubApplyListItem.getApplyStatus() != UNTREATED) {
                    status.setText(clubApplyListItem.getApplyStatus() == AGREE ? "已同意" : "已拒绝");
                    status.setTextColor(getResources().getColor(R.color.aaaaaa));
                    status.setVisibility(View.VISIBLE);
                    agree.setVisibility(View.GONE);
                } else {
                    status.setVisibility(View.GONE);
                    agree.setVisibility(View.VISIBLE);

                }
            }
        };
        applyList.setAdapter(adapter);
        applyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到详情页  背着参数  userId  applyId applyStatus applyReason
                Intent intent = new Intent(NewMembersApplyActivity.this, AddressDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The tapped row's id, status and remark go to the detail screen as extras.
                bundle.putString("userId", applyListItems.get(position).getUserId());
                bundle.putString("applyId", applyListItems.get(position).getApplyId());
                bundle.putInt("applyStatus", applyListItems.get(position).getApplyStatus());
                bundle.putString("applyReason",applyListItems.get(position).getRemark());
                intent.putExtras(bundle);
                // The request code records which mode opened the detail screen, so
                // onActivityResult can reload the same mode.
                if (!isShowAll) {
                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(intent, 2);
                    // Resets paging for the full history, which is reloaded from page 1 when the
                    // detail screen returns.
                    pageIndex = 1;
                }

            }
        });

        // Clears the list and raises the generation before the first page is asked for; no pull
        // layout is passed because no spinner is running.
        setRefresh();
        getDataFromNet(true, null);
    }

    /**
     * 同意请求
     * <p>
     * 1：已同意。（加入成功）；2：拒绝。（拒绝申请）
     */
    private void setAgree(boolean isAgree, String applyId, final int position) {

        // Status "1" agrees and "2" refuses; the shown code only ever passes true.
        PostRequest request = OkHttpUtils
                .post(API.ASSOCIATION_AGREE_APPLY)
                .params("applyId", applyId)
                .params("status", isAgree ? "1" : "2");

        request.execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showCommonSendAlertDialog("正在提交...", NewMembersApplyActivity.this);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                closeCommonSendAlertDialog();
            }

            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                closeCommonSendAlertDialog();
                // Only a reply of 0 changes the row. Setting status 1 makes convert show the
                // agreed label and hide the button, without reloading the list.
                if (integer.equals(0)) {
                    applyListItems.get(position).setApplyStatus(1);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 联网获取数据
     */
    private void getDataFromNet(final boolean isRefresh, final PullToRefreshLayout pLayout) {
        // The generation is captured now so the callbacks can tell whether setRefresh or
        // getAllApply ran after this request was sent.
        final int generation = requestGeneration;

        GetRequest request = OkHttpUtils
                .get(API.ASSOCIATION_NEW_MEMBER_APPLY)
                .params("associationId", associationId)
                .params("pageSize", "" + pageSize)
                .params("pageIndex", "" + pageIndex);
        // The full history (after "查看全部记录") pages through every request, the list before it
        // through the waiting ones only.
        if (!isShowAll) {
            request.params("status", 0);
        }

        request.execute(new JsonCallback<ApplyData>(ApplyData.class, getApplicationContext(), 0) {

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Only load-more undoes its index step, and only for a current request. A stale
                // failure must not lower an index that a reset has already set to 1; a refresh
                // always starts at 1 anyway.
                if (!isRefresh && generation == requestGeneration) {
                    pageIndex--;
                }
                if (pLayout != null) {
                    if (isRefresh) {
                        pLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        pLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
                app_common_net.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ApplyData bean, Call call, Response response) {
                // A stale reply is dropped so it cannot add old rows to a list that was reset. For
                // example, a page-3 reply sent at generation 2 after a pull raised it to 3 is
                // ignored, but its spinner is still stopped.
                if (generation != requestGeneration) {
                    if (pLayout != null) {
                        if (isRefresh) {
                            pLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            pLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }
                    return;
                }
                applyData = bean;
                // Each page is added after the rows already shown; setRefresh empties the list
                // before page 1 is asked for. The page count lets load-more ask for the next page.
                if (applyData != null) {
                    // The count is taken even when the page has no rows, so load-more knows where
                    // the pages end.
                    pageCount = applyData.getPageCount();
                }
                if (applyData != null && applyData.getData() != null && applyData.getData().size() > 0) {
                    applyListItems.addAll(applyData.getData());
                }

                adapter.notifyDataSetChanged();

                app_common_net.setVisibility(View.GONE);
                if (pLayout != null) {
                    if (isRefresh) {
                        pLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    } else {
                        pLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                }
            }
        });


    }

    /**
     * Loads page 1 of the full history with no status filter and puts it in place of the list. It
     * raises the generation first, so any waiting-only reply still in flight is dropped. Load-more
     * then uses getDataFromNet for the later pages.
     */
    private void getAllApply() {
        // The full history starts at its first page.
        pageIndex = 1;
        requestGeneration++;
        GetRequest request = OkHttpUtils
                .get(API.ASSOCIATION_NEW_MEMBER_APPLY)
                .params("associationId", associationId)
                .params("pageSize", "" + pageSize)
                .params("pageIndex", "" + pageIndex);

        request.execute(new JsonCallback<ApplyData>(ApplyData.class, getApplicationContext(), 0) {

            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                showCommonSendAlertDialog("加载数据中", NewMembersApplyActivity.this);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                app_common_net.setVisibility(View.VISIBLE);
                closeCommonSendAlertDialog();
            }

            @Override
            public void onSuccess(ApplyData bean, Call call, Response response) {
                closeCommonSendAlertDialog();
                applyData = bean;
                // The old rows are cleared only when this reply has rows; an empty reply leaves
                // the list as it was.
                if (applyData != null && applyData.getData() != null && applyData.getData().size() > 0) {
                    applyListItems.clear();
                    applyListItems.addAll(applyData.getData());
                    adapter.notifyDataSetChanged();
                }

                app_common_net.setVisibility(View.GONE);
                // The mode switches on any successful reply, and the check-all button is then
                // hidden for good.
                isShowAll = true;
                // Load-more then pages on through the full history.
                if (applyData != null) {
                    pageCount = applyData.getPageCount();
                }
                // Cleared so the end-of-list toast can show again for the full history's page
                // count.
                noMore = false;
                checkAllRecord.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.checkAllRecord) {
            getAllApply();
        } else if (v.getId() == R.id.app_common_back) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload runs on return whatever resultCode the detail screen set. Code 1 rebuilds the
        // waiting list and code 2 reloads the full history.
        if (requestCode == 1) {
            setRefresh();
            getDataFromNet(true, null);
        }else if(requestCode == 2){
            getAllApply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Must run before page 1 of the waiting list is requested. It empties the rows because
     * getDataFromNet only appends, and it raises the generation so replies to earlier requests are
     * dropped.
     */
    private void setRefresh() {
        applyListItems.clear();
        pageIndex = 1;
        noMore = false;
        requestGeneration++;
    }
}
