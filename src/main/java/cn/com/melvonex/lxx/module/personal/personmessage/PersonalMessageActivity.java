/*
 * Lists system messages in a pull-to-refresh list with paging, opens a detail screen on tap and
 * deletes a message after confirmation on long press. Paging state is held in pageIndex, pageCount
 * and isNoticeNoDate. setRefresh resets that state, and getData fetches one page, replacing the
 * list on refresh (mode 0) or appending to it on load-more (mode 1). onResume reloads the first
 * page whenever the network is available, so returning from the detail screen fetches the list
 * again. Deletion carries the long-pressed position and id through fields into the dialog and then
 * into deleteSysMessage's success handler, where both showDatas and the adapter are updated.
 */
package cn.com.melvonex.lxx.module.personal.personmessage;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import cn.com.melvonex.lxx.module.personal.personmessage.bean.Message;
import cn.com.melvonex.lxx.module.personal.personmessage.bean.MessageList;
import cn.com.melvonex.lxx.ui.pulltorefresh.PullToRefreshLayout;
import cn.com.melvonex.lxx.ui.pulltorefresh.pullableview.PullableListView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;
import com.lzy.okhttputils.request.GetRequest;
import com.lzy.okhttputils.request.PostRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 系统消息activity
 */
public class PersonalMessageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown when a load fails or the network is down, and hidden after a successful non-empty
     * page.
     */
    private FrameLayout app_common_net;
    /**
     * Shown when a page comes back null or empty; only a later non-empty page hides it again.
     */
    private FrameLayout app_common_nodata;
    private ImageView back_btn;
    //刷新布局
    private PullToRefreshLayout pullToRefreshLayout;
    //listview
    private PullableListView content_view;
    //通用adapter
    private CommonAdapter<Message> commonAdapter;
    //第几页
    private int pageIndex = 1;
    /**
     * Sent as a string parameter on every getData call. pageCount below starts at -1, meaning no
     * page has loaded yet; onLoadMore uses that value to hold back the all-loaded toast.
     */
    private int pageSize = 10;
    //总页数
    private int pageCount = -1;
    //显示的数据
    private ArrayList<Message> showDatas;
    //删除的id
    private long messageId;
    //提醒没数据
    private boolean isNoticeNoDate = false;
    //删除dialog
    private AlertDialog deletemessageDialog;
    /**
     * Index into showDatas of the long-pressed row, -1 until one is chosen; deleteSysMessage's
     * success handler reads it to remove that row.
     */
    private int deletePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_message_activity);
    }

    @Override
    protected void findViewById() {
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        content_view = (PullableListView) findViewById(R.id.content_view);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        app_common_net = (FrameLayout) findViewById(R.id.app_common_net);
        app_common_nodata = (FrameLayout) findViewById(R.id.app_common_nodata);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // getData and deleteSysMessage change the adapter through its own clear and addAll
        // alongside this list, rather than only changing this list.
        showDatas = new ArrayList<>();
        commonAdapter = new CommonAdapter<Message>(this, showDatas, R.layout.personal_message_activity_item) {
            @Override
            public void convert(ViewHolder holder, Message message, int position) {
                TextView titleView = holder.getTextView(R.id.message_title);
                // A hasRead value of 1 gets the lighter grey 0xFF999999; any other value gets the
                // darker 0xFF333333.
                if (message.getHasRead() == 1) {
                    titleView.setTextColor(0xFF999999);
                } else {
                    titleView.setTextColor(0xFF333333);
                }
                titleView.setText(message.getTitle());
                holder.getTextView(R.id.message_convent).setText(message.getContent());
                holder.getTextView(R.id.time_title).setText(message.getCreatedTime());

                // Type 0 selects one icon and every other type the other; the detail screen uses
                // the same mapping.
                if (message.getType() == 0) {
                    holder.getImageView(R.id.message_img).setImageResource(R.mipmap.person_sys_personal);
                } else {
                    holder.getImageView(R.id.message_img).setImageResource(R.mipmap.person_sys_message);
                }
            }
        };
        content_view.setAdapter(commonAdapter);
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against positions past the data, e.g. a click that arrives after
                // setRefresh has cleared showDatas but before the reply has rebuilt the adapter.
                if (showDatas == null || position >= showDatas.size()) {
                    return;
                }
                Intent intent = new Intent(PersonalMessageActivity.this, PersonalMessageDetailActivity.class);
                Bundle bundle = new Bundle();
                // The id is passed as a string under "id"; the detail activity reads it with
                // getString and sends it as sysMsgId.
                bundle.putString("id", "" + showDatas.get(position).getId());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        content_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position and id are kept in fields because the dialog's buttons are created once
                // and read them later.
                if (showDatas != null && position < showDatas.size()) {
                    deletePosition = position;
                    messageId = showDatas.get(position).getId();
                    showDeleteDialog();
                }
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
        content_view.setOnScrollListener(new GlideLoaderScrollListener(PersonalMessageActivity.this));
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            // 下拉刷新操作
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Resets to page 1 before fetching, so the reply replaces the list.
                setRefresh();
                getData(0, pullToRefreshLayout);
            }

            // 加载操作
            @Override
            public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
                // pageIndex is advanced before the check. With pageCount 3 and pageIndex 3, a pull
                // makes it 4, which exceeds pageCount, so no request is sent and the footer
                // finishes as SUCCEED. A failed load-more steps it back in onError.
                pageIndex++;
                if (pageIndex <= pageCount) {
                    getData(1, pullToRefreshLayout);
                } else {
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    // A pageCount of -1 means nothing has loaded yet, so the toast is held back;
                    // isNoticeNoDate shows it once, until setRefresh clears the flag.
                    if (!isNoticeNoDate && pageCount != -1) {
                        isNoticeNoDate = true;
                        Toast.makeText(getApplicationContext(), "已加载全部数据", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * @param isrefresh      是否是刷新0，刷新，1加载更多
     * @param pullToRefresh  刷新布局，可为null
     */
    private void getData(final int isrefresh, final PullToRefreshLayout pullToRefresh) {
        // pageIndex is read when the request is built, so callers set it first: setRefresh makes
        // it 1 and onLoadMore increments it.
        GetRequest request = OkHttpUtils.get(API.Personal_MESSAGE_LIST).tag(this);
        request.params("pageIndex", "" + pageIndex)
                .params("pageSize", "" + pageSize);
        request.execute(new JsonCallback<MessageList>(MessageList.class, getApplicationContext(), 0) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                // pullToRefresh is null for the onResume load, so only loads started from the
                // layout finish a header or footer.
                if (pullToRefresh != null) {
                    //失败
                    if (isrefresh == 0) {
                        pullToRefresh.refreshFinish(PullToRefreshLayout.FAIL);
                    } else {
                        // Undoes the increment from onLoadMore, so the next pull asks for the same
                        // page again.
                        pageIndex--;
                        pullToRefresh.loadmoreFinish(PullToRefreshLayout.FAIL);
                    }
                }
                app_common_net.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(MessageList messageLists, Call call, Response response) {
                // A null body and an empty data list are both handled as no data.
                if (messageLists != null && messageLists.getData().size() != 0) {
                    app_common_nodata.setVisibility(View.GONE);
                    app_common_net.setVisibility(View.GONE);
                    // pageCount is taken from every non-empty reply and bounds later onLoadMore
                    // calls.
                    pageCount = messageLists.getPageCount();
                    if (isrefresh == 0) {//刷新
                        showDatas.clear();
                        commonAdapter.clear();
                        // showDatas now refers to the list from the response, and the adapter is
                        // refilled from it, so row positions match indexes in showDatas.
                        showDatas = messageLists.getData();
                        commonAdapter.addAll(showDatas);
                    } else {
                        // Appending to both keeps index i of showDatas equal to row i of the list,
                        // which the click and delete handlers depend on.
                        showDatas.addAll(messageLists.getData());
                        commonAdapter.addAll(messageLists.getData());
                    }
                    // 刷新和数据加载完成
                    if (pullToRefresh != null) {
                        //成功
                        if (isrefresh == 0) {
                            pullToRefresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            pullToRefresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }

                    }
                } else {
                    // Empty replies still finish the header or footer as SUCCEED, because the
                    // request itself worked.
                    app_common_nodata.setVisibility(View.VISIBLE);
                    if (pullToRefresh != null) {
                        if (isrefresh == 0) {
                            pullToRefresh.refreshFinish(PullToRefreshLayout.SUCCEED);
                        } else {
                            pullToRefresh.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including coming back from the detail activity, and
        // reloads page 1 with no pull layout to finish.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            app_common_net.setVisibility(View.VISIBLE);
        } else {
            app_common_net.setVisibility(View.GONE);
            setRefresh();
            getData(0, null);
        }
    }

    /**
     * 删除消息dialog
     */
    public void showDeleteDialog() {
        // The dialog and its listeners are built once and reused, and later calls only show it
        // again. The yes listener reads messageId when clicked, so it acts on the latest
        // long-pressed row.
        if (deletemessageDialog == null) {
            deletemessageDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            // The window content is set after show(); if it were set earlier, AlertDialog would
            // install its own layout over it when shown.
            deletemessageDialog.show();
            Window window = deletemessageDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            // -1 is MATCH_PARENT for both width and height, so the dialog window fills the screen.
            window.setLayout(-1, -1);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            // Clicks on logout_layout dismiss the dialog, the same as the cancel button.
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deletemessageDialog.isShowing()) {
                        deletemessageDialog.dismiss();
                    }
                }
            });
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("确定删除该消息?");
            logout_no.setText("取消");
            logout_yes.setText("确定");
            logout_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deletemessageDialog.isShowing()) {
                        deletemessageDialog.dismiss();
                    }
                }
            });
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(PersonalMessageActivity.this)) {
                        deleteSysMessage(messageId);
                    } else {
                        Toast.makeText(PersonalMessageActivity.this, "当前网络不可用", Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed in both cases; without a network the message stays, and the user
                    // must long-press again to retry.
                    deletemessageDialog.dismiss();
                }
            });

        } else {
            deletemessageDialog.show();
        }
    }

    /**
     * 删除消息
     *
     * @param messageId 删除消息的id
     */
    public void deleteSysMessage(long messageId) {
        PostRequest request = OkHttpUtils.post(API.Personal_MESSAGE_REMOVE).tag(this);
        // The id is sent as the idStr form field.
        request.params("idStr", "" + messageId);
        request.execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                // A progress dialog stays up for the request and is closed in both onError and
                // onSuccess.
                showCommonSendAlertDialog("删除中...", PersonalMessageActivity.this);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                closeCommonSendAlertDialog();
                Toast.makeText(PersonalMessageActivity.this, "删除消息失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                closeCommonSendAlertDialog();
                // A reply of 0 counts as a successful delete; any other value leaves the list
                // unchanged and shows no message.
                if (integer.equals(0)) {
                    Toast.makeText(PersonalMessageActivity.this, "删除消息成功", Toast.LENGTH_SHORT).show();
                    commonAdapter.clear();
                    // deletePosition was set by the long press. For example, deleting row 2 of 5
                    // leaves 4 rows, and former rows 3 and 4 move to positions 2 and 3 when the
                    // adapter is refilled.
                    showDatas.remove(deletePosition);
                    commonAdapter.addAll(showDatas);
                }
            }
        });
    }

    /**
     * Resets paging for a first-page load. The adapter is left as it is until the reply arrives
     * and rebuilds it.
     */
    private void setRefresh() {
        showDatas.clear();
        pageIndex = 1;
        isNoticeNoDate = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
