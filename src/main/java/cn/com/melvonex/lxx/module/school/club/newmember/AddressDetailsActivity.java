/*
 * Shows the profile of a user who applied to join, with their stated reason, and switches the
 * available actions by application status and friendship. init reads userId, applyId, applyStatus
 * and applyReason from the Intent extras and calls getData, which loads a PersonDetailBean;
 * setData fills the header and then calls changeView to pick which buttons to show. Accepting
 * posts the apply id with status 1, and on success updates the buttons locally without reloading.
 * Deleting a friend goes through a confirm dialog built on first use; after the server confirms,
 * it sends an IM command message, removes the local conversation, broadcasts "add_friend_agree"
 * and closes. Editing the remark opens UpdateRemarkActivity for a result, and result code 500
 * reloads the profile.
 */
package cn.com.melvonex.lxx.module.school.club.newmember;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendConfirmActivity;
import cn.com.melvonex.lxx.module.address.addressdetail.UpdateRemarkActivity;
import cn.com.melvonex.lxx.module.address.bean.PersonDetailBean;
import cn.com.melvonex.lxx.module.im.ChatActivity;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 好友通讯录详情
 */

public class AddressDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    protected ImageView address_detail_edit;
    private TextView userName;
    private TextView userAccount;
    protected LinearLayout class_name_layout;
    protected TextView class_name;
    private TextView userMotto;
    protected TextView send_msg_btn;
    private CircleImageView userAvatar;
    /**
     * Built once, on the first delete request, and then reused; onDestroy dismisses it and sets it
     * to null.
     */
    private AlertDialog showDeleteAlertDialog;
    private String userId;
    /**
     * Null until getData succeeds; both changeView and setAgree's success branch read getHasFriend
     * and getAlias from it.
     */
    private PersonDetailBean personDetailBean;
    protected RelativeLayout rl_remark;
    private TextView tv_remark;
    private TextView accept_msg_btn;
    private String applyId;
    /**
     * 0 shows the accept button; 1 shows either the friend controls or the add-friend button; any
     * other value leaves those views as the layout defines them.
     */
    private int applyStatus;
    private RelativeLayout rl_reason;
    private TextView tv_reason;
    private String applyReason;
    private TextView tv_add_friend;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_details_activity);
    }

    @Override
    protected void findViewById() {
        // Tints the status bar before the views are bound; 115 is passed to StatusBarUtil
        // unchanged.
        StatusBarUtil.setColor(this,getResources().getColor(R.color.app_common_details_status_color),115);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        address_detail_edit = (ImageView) findViewById(R.id.address_detail_edit);
        userName = (TextView) findViewById(R.id.user_name);
        userAccount = (TextView) findViewById(R.id.account);
        class_name_layout = (LinearLayout) findViewById(R.id.class_name_layout);
        class_name = (TextView) findViewById(R.id.class_name);
        userMotto = (TextView) findViewById(R.id.motto);
        send_msg_btn = (TextView) findViewById(R.id.send_msg_btn);
        userAvatar = (CircleImageView) findViewById(R.id.avatar);
        accept_msg_btn = (TextView) findViewById(R.id.accept_msg_btn);
        rl_reason = (RelativeLayout) findViewById(R.id.rl_reason);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        send_msg_btn.setOnClickListener(this);
        address_detail_edit.setOnClickListener(this);
        rl_remark.setOnClickListener(this);
        accept_msg_btn.setOnClickListener(this);
        tv_add_friend.setOnClickListener(this);

    }


    @Override
    protected void init() {
        // Assumes the Intent carries an extras bundle. Bundle.getInt returns 0 for a missing key,
        // so an absent applyStatus is treated as a pending application and shows the accept
        // button.
        userId = getIntent().getExtras().getString("userId");
        applyId = getIntent().getExtras().getString("applyId");
        applyStatus = getIntent().getExtras().getInt("applyStatus");
        applyReason = getIntent().getExtras().getString("applyReason");
        // The profile is requested on every launch, even when no userId was supplied.
        getData();
    }

    private void getData() {
        OkHttpUtils.get(API.Address_Get_Personal_Details)
                .params("userId", userId)
                .execute(new JsonCallback<PersonDetailBean>(PersonDetailBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(AddressDetailsActivity.this, "获取个人详情失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(PersonDetailBean bean, Call call, Response response) {
                        personDetailBean = bean;
                        if (personDetailBean != null) {
                            setData();
                        }
                    }
                });
    }


    private void setData() {
        // Uses the application context for Glide and falls back to the default head image.
        GlideLoader.loadUrl(getApplicationContext(), personDetailBean.getPhoto(), userAvatar, R.mipmap.app_common_list_icon_man);
        userName.setText(personDetailBean.getUserName());
        userAccount.setText(personDetailBean.getUserId());
        userMotto.setText(personDetailBean.getMotto());
        // Must run after personDetailBean is set, because the applyStatus 1 branch reads
        // getHasFriend and getAlias from it.
        changeView();
    }

    protected void changeView() {
        // The reason row is shown for every status, even when applyReason is null.
        rl_reason.setVisibility(View.VISIBLE);
        tv_reason.setText(applyReason);
        if (applyStatus == 0) {
            accept_msg_btn.setVisibility(View.VISIBLE);
            accept_msg_btn.setText("同意该成员申请");
        } else if (applyStatus == 1) {
            //已经为好友
            if (personDetailBean.getHasFriend() == 1) {
                send_msg_btn.setVisibility(View.VISIBLE);
                rl_remark.setVisibility(View.VISIBLE);
                tv_remark.setText(personDetailBean.getAlias());
                address_detail_edit.setVisibility(View.VISIBLE);
            } else {
                //添加好友状态
                address_detail_edit.setVisibility(View.GONE);
                send_msg_btn.setVisibility(View.GONE);
                rl_remark.setVisibility(View.GONE);
                tv_add_friend.setVisibility(View.VISIBLE);
                // Registers the same listener that setListener already set, so clicks behave the
                // same either way.
                tv_add_friend.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.address_detail_edit:
                showDeleteAlertDialog();
                break;
            case R.id.rl_remark:
                //去编辑 备注界面
                Intent intent = new Intent(this, UpdateRemarkActivity.class);
                // Passes the current remark so the editor can start from it. The request code is
                // 1, but onActivityResult checks only the result code.
                intent.putExtra("remark", tv_remark.getText().toString());
                intent.putExtra("peopleId", userId);
                startActivityForResult(intent, 1);
                break;
            case R.id.send_msg_btn:
                if (personDetailBean != null) {
                    // Builds a one-to-one chat with this user, using the logged-in account as the
                    // sender, and closes this screen so Back does not return here.
                    Intent intent1 = new Intent(this, ChatActivity.class);
                    intent1.putExtra("toName", personDetailBean.getUserName());
                    intent1.putExtra("toUserId", personDetailBean.getUserId());
                    intent1.putExtra("toPhoto", personDetailBean.getPhoto());
                    intent1.putExtra("fromUserId", AccountUtils.getLoginAccount(this).getUserId());
                    intent1.putExtra("chatType", 1);
                    startActivity(intent1);
                    finish();
                }
                break;
            case R.id.accept_msg_btn:
                //接受消息
                setAgree(true, applyId);
                break;
            case R.id.tv_add_friend:
                Intent addIntent = new Intent(AddressDetailsActivity.this, AddressAddFriendConfirmActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId",userId);
                addIntent.putExtras(bundle);
                // Opens the add-friend confirmation for this user id and keeps this screen open.
                startActivity(addIntent);
                break;
        }
    }


    public void showDeleteAlertDialog() {
        // On the first call, show() runs before setContentView so the custom layout replaces the
        // content the dialog installs when it is created. Later calls skip the build and just show
        // it again.
        if (showDeleteAlertDialog == null) {
            showDeleteAlertDialog = new AlertDialog.Builder(this, R.style.SendNoticeDialog).create();
            showDeleteAlertDialog.show();
            Window window = showDeleteAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            // Stretches the dialog window to fill the screen, so the outer layout acts as a
            // tap-to-cancel backdrop.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showDeleteAlertDialog.isShowing()) {
                        showDeleteAlertDialog.dismiss();
                    }
                }
            });
            TextView app_common_dialog_title = (TextView) window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = (TextView) window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = (TextView) window.findViewById(R.id.app_common_dialog_yes);
            app_common_dialog_title.setText("确定删除该好友?");
            logout_no.setText("取消");
            logout_yes.setText("确定");
            logout_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showDeleteAlertDialog.isShowing()) {
                        showDeleteAlertDialog.dismiss();
                    }
                }
            });
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the friend whose id came from the Intent; the dialog stays open
                    // until the server replies.
                    OkHttpUtils.post(API.Address_Delete_Friend).params("userId", userId).execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            Toast.makeText(AddressDetailsActivity.this, "删除好友失败", Toast.LENGTH_SHORT).show();
                            // Checks for null because onDestroy may already have cleared the field
                            // before the reply arrives.
                            if (showDeleteAlertDialog != null) {
                                showDeleteAlertDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuccess(Integer integer, Call call, Response response) {
                            if (showDeleteAlertDialog != null) {
                                showDeleteAlertDialog.dismiss();
                            }
                            // Only a reply of 0 starts the follow-up steps; any other code just
                            // closes the dialog.
                            if (integer.equals(0)) {
                                // Sends a command message to the removed friend, with the current
                                // user's id as the action string, so that user's client gets a
                                // command naming who removed them.
                                EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
                                cmdMsg.setChatType(EMMessage.ChatType.Chat);
                                String action = AccountUtils.getLoginAccount(AddressDetailsActivity.this).getUserId();
                                EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
                                cmdMsg.setReceipt(userId);
                                cmdMsg.addBody(cmdBody);
                                EMClient.getInstance().chatManager().sendMessage(cmdMsg);
                                // Passing true also deletes the stored messages of the local
                                // conversation with this user.
                                EMClient.getInstance().chatManager().deleteConversation(userId, true);
                                // Notifies local receivers registered for "add_friend_agree"
                                // before the screen closes.
                                LocalBroadcastManager.getInstance(AddressDetailsActivity.this).sendBroadcast(new Intent("add_friend_agree"));
                                AddressDetailsActivity.this.finish();
                            }
                        }
                    });
                }
            });
        } else {
            showDeleteAlertDialog.show();
        }
    }

    //同意成员加入社团的申请
    private void setAgree(boolean isAgree, String applyId) {
        OkHttpUtils.post(API.ASSOCIATION_AGREE_APPLY)
                .params("applyId", applyId)
                .params("status", isAgree ? "1" : "2")
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);
                        // Shows the progress dialog as the request starts; onError and onSuccess
                        // both close it.
                        AddressDetailsActivity.this.showCommonSendAlertDialog("正在提交...", AddressDetailsActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        AddressDetailsActivity.this.closeCommonSendAlertDialog();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        AddressDetailsActivity.this.closeCommonSendAlertDialog();
                        if (integer.equals(0)) {
                            // Updates the screen locally instead of reloading, repeating
                            // changeView's applyStatus 1 branch. personDetailBean is set by then,
                            // because only changeView makes the accept button visible, and it runs
                            // after the bean loads.
                            applyStatus = 1;
                            accept_msg_btn.setVisibility(View.GONE);
                            //已经为好友
                            if (personDetailBean.getHasFriend() == 1) {
                                send_msg_btn.setVisibility(View.VISIBLE);
                                rl_remark.setVisibility(View.VISIBLE);
                                tv_remark.setText(personDetailBean.getAlias());
                                address_detail_edit.setVisibility(View.VISIBLE);
                            } else {
                                //添加好友状态
                                address_detail_edit.setVisibility(View.GONE);
                                send_msg_btn.setVisibility(View.GONE);
                                rl_remark.setVisibility(View.GONE);
                                // Unlike changeView, this does not set the click listener again;
                                // the one from setListener still applies.
                                tv_add_friend.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing before dropping the reference, so its window is
        // not left attached to a finished activity.
        if (showDeleteAlertDialog != null) {
            if (showDeleteAlertDialog.isShowing()) {
                showDeleteAlertDialog.dismiss();
            }
            showDeleteAlertDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 500 triggers a reload, which refreshes the header and runs changeView
        // again. The request code is not checked.
        if (500 == resultCode) {
            getData();
        }
    }
}
