/*
 * Lets the user promote club members to manager or demote managers, using two server calls.
 * getMembers fetches the club detail with its user list, and initView orders that list with
 * managers first for the ListView. Two paths choose a target user: tapping a type 0 row and then
 * the confirm button, or long-pressing a type 1 row. Both open one shared confirmation dialog,
 * whose confirm button posts the change through setClubManager; when the server answers 0,
 * setClubManager reloads the list. targetUserId and isCancelManager carry the pending action from
 * the row handlers to the dialog.
 */
package cn.com.melvonex.lxx.module.school.club.setting;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.club.bean.ClubMembersListItem;
import cn.com.melvonex.lxx.module.school.club.clubdetails.bean.AssociationDetail;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 类功能说明：社团模块设置管理员页面
 */

public class SetClubManagerActivity extends BaseActivity implements View.OnClickListener {
    private ListView memberList;
    private TextView confirm_btn;
    private ImageView back_btn;
    private TextView app_common_dialog_title;
    private FrameLayout app_common_no_net_layout;
    private String associationId;
    private CommonAdapter<ClubMembersListItem> commonAdapter;
    /**
     * Index in membersListItems of the chosen plain member, or -1 when none is chosen. Each reload
     * resets it, so it never points into a stale ordering.
     */
    private int pre_selected_position = -1;
    /**
     * User that the next dialog confirmation acts on. Both a row tap and a manager long-press
     * write it, and whichever happened last wins.
     */
    private String targetUserId;
    /**
     * Rows shown by the adapter. initView clears and refills this list in place rather than
     * replacing it, because it is the list handed to the adapter.
     */
    private ArrayList<ClubMembersListItem> membersListItems = new ArrayList<>();
    private AssociationDetail associationDetail;
    /**
     * Created on the first call to showAlertDialog and reused for every later prompt.
     */
    private AlertDialog alertDialog = null;
    private ArrayList<ClubMembersListItem> managers = new ArrayList<>();
    private ArrayList<ClubMembersListItem> normal_members = new ArrayList<>();
    /**
     * Type codes sent to the server: "1" makes the target a manager and "0" makes them a plain
     * member again. These are the same codes the rows use for a normal manager and a plain member.
     */
    private String NORMAL_MANAGER = "1";
    private String NORMAL_MEMBER = "0";
    /**
     * Chooses which of the two codes the dialog sends. It is set true by a long-press on a manager
     * and false by confirm_btn.
     */
    private boolean isCancelManager = false;


    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_set_manager_activity);
    }

    @Override
    protected void findViewById() {
        memberList = (ListView) findViewById(R.id.teacher_list);
        confirm_btn = (TextView) findViewById(R.id.confirm_btn);
        back_btn = (ImageView) findViewById(R.id.app_common_back);
        app_common_no_net_layout = (FrameLayout) findViewById(R.id.app_common_net);
        // The list stays hidden until initView has filled it, so a failed or empty load shows no
        // rows.
        memberList.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        confirm_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only plain members (type 0) can be chosen; taps on manager rows are ignored.
                // Example: with row 2 chosen, tapping row 4 marks row 4, clears row 2 and sets
                // pre_selected_position to 4. Tapping row 4 again leaves it marked.
                if (membersListItems.get(position).getType() == 0) {
                    membersListItems.get(position).setSelected(true);
                    if (pre_selected_position != -1 && pre_selected_position != position) {
                        membersListItems.get(pre_selected_position).setSelected(false);
                    }
                    pre_selected_position = position;
                    targetUserId = membersListItems.get(position).getUserId();
                    commonAdapter.notifyDataSetChanged();
                    // White confirm text signals that a choice exists; getMembers sets it back to
                    // the muted colour.
                    confirm_btn.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        memberList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only type 1 managers can be demoted; type 2 rows and plain members do nothing.
                // Returning true still consumes every long-press, so no item click follows it.
                if (membersListItems.get(position).getType() == 1) {
                    isCancelManager = true;
                    targetUserId = membersListItems.get(position).getUserId();
                    showAlertDialog("取消" + membersListItems.get(position).getUserName() + "管理员资格？");
                }
                return true;
            }
        });

        // The ListView reuses row views, so the tip label and the selected icon are set in both
        // branches rather than only when shown.
        commonAdapter = new CommonAdapter<ClubMembersListItem>(this, membersListItems, R.layout.club_set_manager_list_item_layout) {
            @Override
            public void convert(ViewHolder holder, ClubMembersListItem clubMembersListItem, int position) {
                holder.setText(R.id.teacher_name, clubMembersListItem.getUserName());
                GlideLoader.loadUrl(SetClubManagerActivity.this, clubMembersListItem.getAvatar(),
                        holder.getCircleImageView(R.id.teacher_avatar), R.mipmap.personal_user_avator_man);
                TextView tips = holder.getTextView(R.id.managerTips);
                if (clubMembersListItem.getType() != 0) {
                    switch (clubMembersListItem.getType()) {
                        case 1:
                            tips.setText("普通管理员");
                            tips.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            tips.setText("超级管理员");
                            tips.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                } else {
                    tips.setVisibility(View.GONE);
                }

                if (clubMembersListItem.isSelected()) {
                    holder.getImageView(R.id.selected_icon).setVisibility(View.VISIBLE);
                } else {
                    holder.getImageView(R.id.selected_icon).setVisibility(View.GONE);
                }
            }
        };
        memberList.setAdapter(commonAdapter);
    }

    @Override
    protected void init() {
        // Without a club_id extra nothing is requested and the list stays hidden.
        if (getIntent().hasExtra("club_id"))
            associationId = getIntent().getStringExtra("club_id");
        if (associationId != null)
            getMembers();
    }

    public void getMembers() {
        // A reload drops the previous choice, since row positions are rebuilt. It also greys the
        // confirm text until a new row is tapped.
        pre_selected_position = -1;
        confirm_btn.setTextColor(getResources().getColor(R.color.c6e8ff));
        OkHttpUtils.get(API.ASSOCIATION_DETAIL)
                .params("associationId", associationId)
                .params("loadUser", "1")
                .execute(new JsonCallback<AssociationDetail>(AssociationDetail.class, getApplicationContext(), 0) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // The loading dialog opened here is closed in both onError and onSuccess.
                        showCommonSendAlertDialog("加载中...", SetClubManagerActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A failed request shows the no-network layout, and a later success hides
                        // it again.
                        app_common_no_net_layout.setVisibility(View.VISIBLE);
                        closeCommonSendAlertDialog();
                    }

                    @Override
                    public void onSuccess(AssociationDetail bean, Call call, Response response) {
                        closeCommonSendAlertDialog();
                        associationDetail = bean;
                        // A null body leaves the rows unchanged, and the list stays hidden if it
                        // was never shown.
                        if (associationDetail != null) {
                            initView();
                        }
                        app_common_no_net_layout.setVisibility(View.GONE);
                    }
                });
    }

    private void initView() {
        // All three lists are cleared first so that a reload after setClubManager does not append
        // duplicates. Example: server order [A type 0, B type 1, C type 0, D type 2] gives [B, D,
        // A, C], with each group kept in server order.
        membersListItems.clear();
        managers.clear();
        normal_members.clear();
        ArrayList<ClubMembersListItem> members = associationDetail.getUserList();
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getType() == 0) {
                normal_members.add(members.get(i));
            } else {
                managers.add(members.get(i));
            }
        }
        membersListItems.addAll(managers);
        membersListItems.addAll(normal_members);
        commonAdapter.notifyDataSetChanged();
        memberList.setVisibility(View.VISIBLE);
    }

    private void setClubManager(final String userIds, final String type) {
        // Sends the association id, the target user as userIdStr, and a type of "1" to promote or
        // "0" to demote.
        OkHttpUtils.post(API.ASSOCIATION_UPDATE_MANAGER)
                .params("associationId", associationId)
                .params("userIdStr", userIds)
                .params("type", type)
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // Only a result of 0 counts as success. The list is then reloaded so the
                        // new roles and a cleared selection appear; any other result gives no
                        // message.
                        if (integer.equals(0)) {
                            getMembers();
                            Toast.makeText(SetClubManagerActivity.this, "设置成功！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_common_back:
                finish();
                break;
            case R.id.confirm_btn:
                // Club details not loaded yet
                if (associationDetail == null) {
                    break;
                }
                // A zero getExistsAdmin is the only case that lets a promotion proceed. Any other
                // value shows the limit-reached toast without opening the dialog.
                if (associationDetail.getExistsAdmin() == 0) {
                    if (pre_selected_position != -1) {
                        isCancelManager = false;
                        // A long-press on a manager since the choice may have changed
                        // targetUserId, so it is taken from the chosen row again.
                        targetUserId = membersListItems.get(pre_selected_position).getUserId();
                        showAlertDialog("是否设置" + membersListItems.get(pre_selected_position).getUserName() + "为管理员？");
                    } else {
                        Toast.makeText(this, "请选择要设置的管理员！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "设置的普通管理员数达到上限！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    public void showAlertDialog(String msg) {
        // The dialog and its buttons are built once. Their listeners read targetUserId and
        // isCancelManager only when clicked, so later calls just change the title text and show
        // the dialog again.
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            alertDialog.show();
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            // Tapping logout_layout dismisses the dialog without any request, the same as the
            // cancel button.
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });

            app_common_dialog_title = (TextView) window
                    .findViewById(R.id.app_common_dialog_title);
            TextView cancel_btn = (TextView) window
                    .findViewById(R.id.app_common_dialog_no);
            TextView dialog_confirm_btn = (TextView) window
                    .findViewById(R.id.app_common_dialog_yes);

            app_common_dialog_title.setText(msg);
            cancel_btn.setText("取消");
            dialog_confirm_btn.setText("确定");

            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });

            dialog_confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action code is picked at click time. Example: after a long-press on a
                    // manager, isCancelManager is true, so "0" is sent for targetUserId.
                    setClubManager(targetUserId, isCancelManager ? NORMAL_MEMBER : NORMAL_MANAGER);
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            });
        } else {
            app_common_dialog_title.setText(msg);
            alertDialog.show();
        }
    }
}
