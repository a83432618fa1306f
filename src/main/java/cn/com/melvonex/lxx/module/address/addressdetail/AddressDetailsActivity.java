/*
 * Shows one contact's profile and lets the user message, re-remark or delete that contact.
 * setListener reads "userId" from the launching intent and calls getData, which fetches the
 * person's details over HTTP, stores them in personDetailBean and fills the views through setData
 * and changeView. Clicks go through onClick: back closes the screen, the edit icon opens a
 * confirmation dialog that posts the friend deletion, the remark row starts UpdateRemarkActivity
 * for a result, and the send button opens ChatActivity. A result code of 500 from the remark
 * screen makes onActivityResult run getData again so the new alias is shown.
 */
package cn.com.melvonex.lxx.module.address.addressdetail;

import android.content.Intent;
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
import cn.com.melvonex.lxx.module.address.bean.PersonDetailBean;
import cn.com.melvonex.lxx.module.im.ChatActivity;
import cn.com.melvonex.lxx.module.im.util.RemarkNameUtil;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import com.hyphenate.chat.EMClient;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class AddressDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_btn;
    /**
     * Profile id from the intent extra "userId", used by the details request, the remark screen
     * and the delete request.
     */
    public String userId;

    private TextView userAccount;
    private TextView userName;
    private TextView userMotto;
    private CircleImageView userAvatar;
    private TextView tv_remark;


    protected LinearLayout class_name_layout;
    protected TextView class_name;
    protected TextView send_msg_btn;
    protected TextView tv_add_friend;
    protected ImageView address_detail_edit;
    protected RelativeLayout rl_reason;
    protected TextView tv_reason;
    protected RelativeLayout rl_remark;
    protected TextView title;
    /**
     * Stays null until the first details request succeeds with a non-null body, so the send button
     * does nothing before then.
     */
    protected PersonDetailBean personDetailBean;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_details_activity);
    }

    @Override
    protected void findViewById() {

        // 状态栏设置
        StatusBarUtil.setColor(this, getResources().getColor(R.color.app_common_details_status_color), 115);

        tv_remark = findViewById(R.id.tv_remark);
        rl_remark = findViewById(R.id.rl_remark);

        back_btn = findViewById(R.id.back_btn);
        address_detail_edit = findViewById(R.id.address_detail_edit);
        userName = findViewById(R.id.user_name);
        userAccount = findViewById(R.id.account);

        class_name_layout = findViewById(R.id.class_name_layout);
        class_name = findViewById(R.id.class_name);

        userMotto = findViewById(R.id.motto);
        send_msg_btn = findViewById(R.id.send_msg_btn);
        userAvatar = findViewById(R.id.avatar);

        tv_add_friend = findViewById(R.id.tv_add_friend);

        rl_reason = findViewById(R.id.rl_reason);
        tv_reason = findViewById(R.id.tv_reason);

        title = findViewById(R.id.title);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        send_msg_btn.setOnClickListener(this);
        address_detail_edit.setOnClickListener(this);
        rl_remark.setOnClickListener(this);

        // The launching intent must carry extras. getExtras() returns null when there are none,
        // and this line would then throw.
        userId = getIntent().getExtras().getString("userId");

        // Called only after userId is read, because the request sends userId as its parameter.
        getData();
    }

    @Override
    protected void init() {
        title.setText("详细资料");
    }


    private void getData() {
        // The request is tagged with this activity. A failure only shows a toast and leaves the
        // views empty.
        OkHttpUtils.get(API.Address_Get_Personal_Details)
                .tag(this)
                .params("userId", userId + "")
                .execute(new JsonCallback<PersonDetailBean>(PersonDetailBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(AddressDetailsActivity.this, "获取个人详情失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(PersonDetailBean personDetailBeans, Call call, Response response) {
                        AddressDetailsActivity.this.personDetailBean = personDetailBeans;
                        // A null body is ignored without a toast, so the screen stays unfilled.
                        if (AddressDetailsActivity.this.personDetailBean != null) {
                            // setData touches views, so it is posted to the UI thread.
                            // runOnUiThread runs it at once if already on that thread.
                            AddressDetailsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setData();
                                }
                            });

                        }
                    }
                });
    }

    /**
     * Requires personDetailBean to be non-null, which getData checks before posting this.
     */
    private void setData() {
        // 使用Gilde加载图片
        GlideLoader.loadUrl(getApplicationContext(), personDetailBean.getPhoto(), userAvatar, R.mipmap.app_common_list_icon_man);
        userName.setText(personDetailBean.getUserName());
        userAccount.setText(personDetailBean.getUserId());
        userMotto.setText(personDetailBean.getMotto());
        // The alias shown here is later read back as the "remark" extra for UpdateRemarkActivity,
        // so it pre-fills the edit field.
        tv_remark.setText(personDetailBean.getAlias());
        changeView();
    }

    /**
     * Reveals the remark row, edit icon and send button. It is protected and is called only from
     * setData, so these controls appear only once details have loaded.
     */
    protected void changeView() {
        rl_remark.setVisibility(View.VISIBLE);
        address_detail_edit.setVisibility(View.VISIBLE);
        send_msg_btn.setVisibility(View.VISIBLE);
        address_detail_edit.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.address_detail_edit:
                // The edit icon deletes the contact, after confirmation.
                showDeleteAlertDialog();
                break;

            case R.id.rl_remark:
                Intent intent = new Intent(AddressDetailsActivity.this, UpdateRemarkActivity.class);
                intent.putExtra("remark", tv_remark.getText().toString());
                intent.putExtra("peopleId", userId);
                // Request code 1 is not checked on return. onActivityResult reacts to resultCode
                // 500 alone.
                startActivityForResult(intent, 1);
                break;

            case R.id.send_msg_btn:
                if (personDetailBean != null) {
                    Intent intent1 = new Intent(this, ChatActivity.class);
                    intent1.putExtra("toName", personDetailBean.getUserName());
                    intent1.putExtra("toUserId", personDetailBean.getUserId());
                    intent1.putExtra("toPhoto", personDetailBean.getPhoto());
                    intent1.putExtra("fromUserId", AccountUtils.getLoginAccount(AddressDetailsActivity.this).getUserId());
                    intent1.putExtra("chatType", 1);
                    startActivity(intent1);
                    // finish() does not stop this method, so the broadcast below is still sent
                    // after the chat screen starts.
                    AddressDetailsActivity.this.finish();
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("click_send_msg"));
                }
                break;

            default:
                break;
        }
    }

    /**
     * Built lazily on the first call and reused afterwards. onDestroy dismisses it and sets it
     * back to null.
     */
    private android.support.v7.app.AlertDialog showDeleteAlertDialog;

    public void showDeleteAlertDialog() {
        if (showDeleteAlertDialog == null) {
            showDeleteAlertDialog = new android.support.v7.app.AlertDialog.Builder(this, R.style.SendNoticeDialog).create();

            // The dialog is shown before its window content is replaced. AlertDialog installs its
            // own content when first shown, and this custom layout would otherwise be overwritten.
            showDeleteAlertDialog.show();
            final Window window = showDeleteAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);    //设置全屏

            // Tapping the full-screen background layout dismisses the dialog, just like the "no"
            // button.
            RelativeLayout logout_layout = window.findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showDeleteAlertDialog.isShowing()) {
                        showDeleteAlertDialog.dismiss();
                    }
                }
            });
            TextView app_common_dialog_title = window.findViewById(R.id.app_common_dialog_title);
            TextView logout_no = window.findViewById(R.id.app_common_dialog_no);
            TextView logout_yes = window.findViewById(R.id.app_common_dialog_yes);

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
                    // Posts the deletion with applyType "0" and the profile's userId. The dialog
                    // is dismissed whatever the result.
                    OkHttpUtils.post(API.Address_Delete_Friend)
                            .tag(this)
                            .params("applyType", "0")
                            .params("userId", "" + userId)
                            .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    Toast.makeText(AddressDetailsActivity.this, "删除好友失败", Toast.LENGTH_SHORT).show();
                                    if (showDeleteAlertDialog != null) {
                                        showDeleteAlertDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onSuccess(Integer integer, Call call, Response response) {
                                    if (showDeleteAlertDialog != null) {
                                        showDeleteAlertDialog.dismiss();
                                    }
                                    // A result of 0 means the deletion succeeded. Any other value,
                                    // for example 1, shows the failure toast and keeps the screen
                                    // open.
                                    if (integer.equals(0)) {
                                        // Removes the local chat conversation with this user.
                                        // Passing true also deletes its stored messages.
                                        EMClient.getInstance().chatManager().deleteConversation(userId, true);
                                        // Then announces the friend-list change, drops the cached
                                        // remark name and closes the profile.
                                        LocalBroadcastManager.getInstance(AddressDetailsActivity.this).sendBroadcast(new Intent("add_friend_agree"));
                                        RemarkNameUtil.deleteRemarkName(userId);
                                        AddressDetailsActivity.this.finish();
                                    } else {
                                        Toast.makeText(AddressDetailsActivity.this, "删除好友失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            });

        } else {
            // Later calls reshow the same dialog with its listeners already attached.
            showDeleteAlertDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first. The field is then cleared so a later call builds a fresh dialog.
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
        // 500 is the code UpdateRemarkActivity sets after a successful save. Refetching shows the
        // new alias.
        if (500 == resultCode) {
            getData();
        }
    }
}
