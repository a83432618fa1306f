/*
 * Grid of users who have signed up for an activity, fed by the host through setDatasList. Tapping
 * a user opens either the viewer's own profile or another user's profile, decided by comparing
 * against the logged-in id read in onActivityCreated. In manager mode, a long press stores that
 * user's id and shows a confirmation dialog. Its confirm button posts the activity id and user id
 * to the apply endpoint and notifies the ActiveDetailRefreshListener on a zero result. onDestroy
 * cancels requests tagged with the fragment and releases the dialog.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.school.active.adapter.GridViewAdapter;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveApplyUserBean;
import cn.com.melvonex.lxx.module.school.active.widget.GridViewWithHeaderAndFooter;

import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ActiveSignUpFragment extends BaseFragment {
    /**
     * 已报名
     */
    private GridViewWithHeaderAndFooter gridView;
    /**
     * Index of the last visible grid item, recomputed on every scroll as the first visible index
     * plus the visible count minus one. For example, a first index of 4 with 6 items visible gives
     * 9.
     */
    private int visibleLastIndex = 0;
    private GridViewAdapter adapter;
    private View emptView;
    private ArrayList<ActiveApplyUserBean> list;
    private boolean isNeedManager = false;//活动的大厅。不需要。 活动详情需要管理员权限。
    private AlertDialog managerDialog;//用于管理员管理。

    /**
     * Creates the fragment with no arguments. Manager mode, activity id and listener are set
     * through the setters afterwards.
     */
    public static ActiveSignUpFragment newInstance() {
        ActiveSignUpFragment fragment = new ActiveSignUpFragment();
        return fragment;
    }

    private String currentUserId;//当前用户的id。
    private String userId;//移动至未报名用户的id
    private String activityId;//活动id

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_active_list_fragment, container, false);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        emptView = view.findViewById(R.id.empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts empty and is not filled from list here. Data passed to setDatasList
        // before this point reaches list but not the grid.
        adapter = new GridViewAdapter(getActivity());
        gridView.setAdapter(adapter);
        /* 设置滚动状态改变监听事件 */
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = adapter.getCount() - 1; // 数据集合最后一项的索引
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex >= itemsLastIndex) {
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 最后一个可见的item的索引
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only in manager mode. The chosen user id is stored for activeApply. Returning
                // true in manager mode consumes the event; otherwise it is left unconsumed.
                if (isNeedManager) {
                    userId = list.get(position).getUserId();
                    showAlertDialog();
                    return true;
                }
                return false;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list != null) {
                    // Compares against currentUserId, which is set in onActivityCreated. Both
                    // branches pass the tapped user's id as toUserId.
                    if (!list.get(position).getUserId().equals(currentUserId)) {
                        Intent intent = new Intent(getActivity(), AddressAddFriendsDetailsActivity.class);
                        intent.putExtra("toUserId", list.get(position).getUserId());
                        getActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), AddressMeDetailsActivity.class);
                        intent.putExtra("toUserId", list.get(position).getUserId());
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Needs the view to exist, since it toggles emptView. The incoming list is copied into the
     * fragment's own list, so later changes to mlist do not affect it. An empty mlist shows the
     * empty view and clears the grid.
     */
    public void setDatasList(ArrayList<ActiveApplyUserBean> mlist) {
        if (mlist.size() == 0) {
            emptView.setVisibility(View.VISIBLE);
        } else {
            emptView.setVisibility(View.GONE);
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        list.addAll(mlist);
        if (adapter != null) {
            adapter.replaceAll(list);
        }
    }

    public void setNeedManager(boolean needManager) {
        isNeedManager = needManager;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void showAlertDialog() {
        // The dialog is built once and reused; later calls only show it again. The confirm button
        // acts on whatever userId the latest long press stored.
        if (managerDialog == null) {
            managerDialog = new AlertDialog.Builder(getActivity(),
                    R.style.SendNoticeDialog).create();
            // show comes before setContentView because AlertDialog installs its own layout when
            // first shown, which would otherwise replace the custom one.
            managerDialog.show();
            Window window = managerDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout = (RelativeLayout) window
                    .findViewById(R.id.logout_layout);
            // Tapping the full-screen backdrop dismisses the dialog, as does the cancel button
            // below.
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (managerDialog.isShowing()) {
                        managerDialog.dismiss();
                    }
                }
            });
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window
                    .findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window
                    .findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("移动到未报名列表?");
            logout_no.setText("取消");
            logout_yes.setText("确定");
            logout_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (managerDialog.isShowing()) {
                        managerDialog.dismiss();
                    }
                }
            });
            // Confirm does not dismiss the dialog directly; it stays open until the activeApply
            // callback closes it.
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activeApply();
                }
            });
        } else {
            managerDialog.show();
        }
    }

    /**
     * Requires activityId from setActivityId and userId from a long press. The request is tagged
     * with the fragment so onDestroy can cancel it.
     */
    private void activeApply() {
        OkHttpUtils.post(API.SCHOOL_ACTIVE_APPLY).tag(this)
                .params("activityId", activityId)
                .params("activityUser", userId)
                .execute(new JsonCallback<Integer>(Integer.class, getContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A null dialog means onDestroy already ran, so a late response is dropped
                        // without touching the UI.
                        if (managerDialog == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "移动到已报名列表失败", Toast.LENGTH_SHORT).show();
                        managerDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        if (managerDialog == null) {
                            return;
                        }
                        // A result of 0 means success: the refresh listener runs before the dialog
                        // closes. Any other value shows the failure toast and also closes the
                        // dialog.
                        if (integer.equals(0)) {
                            if (activeDetailRefreshListener != null) {
                                activeDetailRefreshListener.refresh();
                            }
                            managerDialog.dismiss();
                        } else {
                            Toast.makeText(getActivity(), "移动到已报名列表失败", Toast.LENGTH_SHORT).show();
                            managerDialog.dismiss();
                        }
                    }
                });
    }

    private ActiveDetailRefreshListener activeDetailRefreshListener;

    public void setActiveDetailRefreshListener(ActiveDetailRefreshListener activeDetailRefreshListener) {
        this.activeDetailRefreshListener = activeDetailRefreshListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The logged-in id is cached for the item-click comparison; it stays null until this runs.
        Account account = AccountUtils.getLoginAccount(getActivity());
        currentUserId = account.getUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels in-flight requests started by activeApply, then dismisses and nulls the dialog.
        // Nulling it also makes any callback that still arrives return early.
        OkHttpUtils.getInstance().cancelTag(this);
        if (managerDialog != null) {
            if (managerDialog.isShowing()) {
                managerDialog.dismiss();
            }
            managerDialog = null;
        }
    }
}
