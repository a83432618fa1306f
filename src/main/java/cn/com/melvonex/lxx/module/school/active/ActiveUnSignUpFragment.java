/*
 * Shows a grid of activity applicants that the host passes in through setDatasList, with an empty
 * view when that list has no entries. Tapping a cell opens a profile screen. If the cell's user id
 * equals the logged-in id read in onActivityCreated, the own-profile screen opens. When the host
 * has enabled management, a long press stores that cell's user id and opens a confirm dialog;
 * confirming posts the activity id and user id, and a result of 0 calls the registered refresh
 * listener. Requests are tagged with the fragment so onDestroy can cancel them, and the dialog is
 * built once and then reused.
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

public class ActiveUnSignUpFragment extends BaseFragment {

    private GridViewWithHeaderAndFooter gridView;
    private GridViewAdapter adapter;
    /**
     * Set by onScroll to the first visible position plus the visible count minus one, e.g. 4 + 6 -
     * 1 = 9.
     */
    private int visibleLastIndex = 0;   //最后的可视项索引
    /**
     * The fragment's own copy of the rows from setDatasList; it is null until the first call, and
     * the click handlers index it by grid position.
     */
    private ArrayList<ActiveApplyUserBean> list;
    private View emptView;
    /**
     * Off by default, so long presses return false and do nothing unless the host calls
     * setNeedManager(true).
     */
    private boolean isNeedManager = false;

    /**
     * The user id from the latest long press; activeApply reads it when confirm is tapped, so the
     * reused dialog acts on the most recent cell.
     */
    private String userId;
    private AlertDialog managerDialog;
    private String currentUserId;

    /**
     * Sent as the activityId parameter of the apply request; the host must set it before confirm
     * is tapped or the field is still null.
     */
    private String activityId;

    private ActiveDetailRefreshListener activeDetailRefreshListener;

    public static ActiveUnSignUpFragment newInstance() {
        ActiveUnSignUpFragment fragment = new ActiveUnSignUpFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.school_active_list_fragment, container, false);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        emptView = view.findViewById(R.id.empty);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new GridViewAdapter(getActivity());
        gridView.setAdapter(adapter);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = adapter.getCount() - 1;    //数据集最后一项的索引
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex >= itemsLastIndex) {
                    //锁定加载更多 不做数据获取
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }

        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true marks the long press as handled; with management off, false
                // leaves it unhandled.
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
                // Clicks do nothing until setDatasList has supplied rows.
                if (list != null) {
                    // Another user's id opens the add-friend details screen and the logged-in
                    // user's own id opens the own-details screen; both get the id as the toUserId
                    // extra.
                    if (!list.get(position).getUserId().equals(currentUserId)) {
                        Intent intent1 = new Intent(getActivity(), AddressAddFriendsDetailsActivity.class);
                        intent1.putExtra("toUserId", list.get(position).getUserId());
                        getActivity().startActivity(intent1);
                    } else {
                        Intent intent2 = new Intent(getActivity(), AddressMeDetailsActivity.class);
                        intent2.putExtra("toUserId", list.get(position).getUserId());
                        getActivity().startActivity(intent2);
                    }
                }
            }
        });
    }

    public void setDatasList(ArrayList<ActiveApplyUserBean> mlist) {
        // emptView is dereferenced here, so this must only be called after onCreateView has run.
        if (mlist.size() == 0) {
            emptView.setVisibility(View.VISIBLE);
        } else {
            emptView.setVisibility(View.GONE);
        }
        // The entries are copied into the fragment's own list, so later changes to the caller's
        // list don't reach the click handlers; if the adapter doesn't exist yet, only this copy is
        // updated.
        if (this.list == null) {
            this.list = new ArrayList<>();
        }
        this.list.clear();
        this.list.addAll(mlist);
        if (adapter != null) {
            adapter.replaceAll(this.list);
        }
    }

    public void setNeedManager(boolean isNeedManager) {
        this.isNeedManager = isNeedManager;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void showAlertDialog() {
        // The first call builds the dialog and wires its buttons; later calls only show it again,
        // since the listeners read userId at tap time.
        if (managerDialog == null) {
            // The dialog is shown first, then its window content is replaced with the common
            // dialog layout and stretched to fill the screen.
            managerDialog = new AlertDialog.Builder(getActivity(), R.style.SendNoticeDialog).create();
            managerDialog.show();

            Window window = managerDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);

            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (managerDialog.isShowing()) {
                        managerDialog.dismiss();
                    }
                }
            });

            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);

            app_common_dialog_title.setText("移动到已报名列表?");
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
            // Confirm does not close the dialog; it stays up until activeApply's callback
            // dismisses it.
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
     * JsonCallback parses the response into an Integer; 0 counts as success, and any other value
     * or an error shows the same failure toast.
     */
    private void activeApply() {
        OkHttpUtils
                .post(API.SCHOOL_ACTIVE_APPLY)
                .tag(this)
                .params("activityId", activityId)
                .params("activityUser", userId)
                .execute(new JsonCallback<Integer>(Integer.class, getContext()) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // onDestroy sets managerDialog to null, so a response that arrives
                        // afterwards returns here without a toast or dialog call.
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


    public void setActiveDetailRefreshListener(ActiveDetailRefreshListener activeDetailRefreshListener) {
        this.activeDetailRefreshListener = activeDetailRefreshListener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        currentUserId = AccountUtils.getLoginAccount(getActivity()).getUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending apply request tagged with this fragment, then dismisses and drops
        // the dialog so a late callback sees null.
        OkHttpUtils.getInstance().cancelTag(this);
        if (managerDialog != null) {
            if (managerDialog.isShowing()) {
                managerDialog.dismiss();
            }
            managerDialog = null;
        }
    }
}
