/*
 * Shows another user's profile, fetched by the "toUserId" extra, and lets the viewer either open
 * the add-friend confirmation or, for an existing friend, open a chat, edit the remark or delete
 * the friend. init reads the extras and starts getData, whose success callback stores the
 * PersonDetailBean and calls setData to fill the views. The click handlers then depend on that
 * stored bean and on userId. findViewById must run before setListener and setData, because both
 * use the view fields it assigns. Deleting goes through a dialog built on first use that posts to
 * the server and, on success, notifies the peer through Hyphenate and closes this screen.
 */
package cn.com.melvonex.lxx.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.addressdetail.UpdateRemarkActivity;
import cn.com.melvonex.lxx.module.address.bean.PersonDetailBean;
import cn.com.melvonex.lxx.module.im.ChatActivity;
import cn.com.melvonex.lxx.module.main.MainActivity;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class AddressAddFriendsDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_btn, address_detail_edit;
    private TextView userName;
    private TextView userAccount;
    private View classname_divier;
    private LinearLayout classname_layout;
    private TextView classname;
    private TextView userMotto;
    private TextView add_friends;
    /**
     * Holds the last loaded profile; it stays null until the first successful response, and the
     * add/send button does nothing while it is null.
     */
    private PersonDetailBean personDetailBean;
    private Account account;
    private AlertDialog showDeleteAlertDialog;
    /**
     * Id of the profile shown, taken from the "toUserId" extra; it is sent with the details,
     * delete and remark requests and used as the Hyphenate conversation id.
     */
    private String userId;
    private CircleImageView userAvatar;
    private RelativeLayout rl_remark;
    private TextView tv_remark;
    /**
     * True only when the caller passed "isFromChating" as true; after a successful delete it makes
     * this screen also start MainActivity with the back stack cleared above it.
     */
    private boolean isFromChating = false;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_add_friends_details_activity);
    }

    @Override
    protected void findViewById() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.app_common_details_status_color), 115);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        userName = (TextView) findViewById(R.id.user_name);
        userAccount = (TextView) findViewById(R.id.account);
        classname_divier = (View) findViewById(R.id.classname_divier);
        classname_layout = (LinearLayout) findViewById(R.id.classname_layout);
        classname = (TextView) findViewById(R.id.classname);
        userMotto = (TextView) findViewById(R.id.motto);
        add_friends = (TextView) findViewById(R.id.add_friends);
        userAvatar = (CircleImageView) findViewById(R.id.avatar);
        rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        address_detail_edit = (ImageView) findViewById(R.id.address_detail_edit);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        add_friends.setOnClickListener(this);
        rl_remark.setOnClickListener(this);
        address_detail_edit.setOnClickListener(this);
    }

    @Override
    protected void init() {
        account = AccountUtils.getLoginAccount(AddressAddFriendsDetailsActivity.this);
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("toUserId");
        //判断是否来源于聊天界面
        if (getIntent().hasExtra("isFromChating")) {
            isFromChating = getIntent().getBooleanExtra("isFromChating", false);
        }
        // An empty or missing id skips the request, leaving the views with the layout's own
        // contents.
        if (!TextUtils.isEmpty(userId)) {
            getData();
        }
    }

    private void getData() {
        // The response is mapped to PersonDetailBean by JsonCallback; onActivityResult calls this
        // again to refresh the profile after a remark edit.
        OkHttpUtils.get(API.Address_Get_Personal_Details).tag(this)
                .params("userId", userId).execute(new JsonCallback<PersonDetailBean>(PersonDetailBean.class, getApplicationContext(),0) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                // Only a toast is shown on failure; personDetailBean keeps its previous value, so
                // a failed refresh leaves the earlier data on screen.
                Toast.makeText(AddressAddFriendsDetailsActivity.this, "获取个人详情失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(PersonDetailBean personDetailBeans, Call call, Response response) {
                personDetailBean = personDetailBeans;
                // A null result is ignored, so the views keep whatever they showed before.
                if (personDetailBean != null) {
                    // View updates are posted through runOnUiThread so they run on the main
                    // thread, whichever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setData();
                        }
                    });
                }
            }
        });
    }

    private void setData() {
        GlideLoader.loadUrl(BaseApplication.getContext(),personDetailBean.getPhoto(),userAvatar,R.mipmap.address_contact_userhead_b);
        userName.setText(personDetailBean.getUserName());
        // The account line shows the profile's user id.
        userAccount.setText(personDetailBean.getUserId());
        userMotto.setText(personDetailBean.getMotto());
        tv_remark.setText(personDetailBean.getAlias());

        // A hasFriend of 1 labels the button for sending a message and makes the remark row and
        // delete icon visible; any other value sets the add-to-contacts label and leaves their
        // visibility unchanged.
        if (personDetailBean.getHasFriend() == 1) {
            add_friends.setText("发送消息");
            rl_remark.setVisibility(View.VISIBLE);
            address_detail_edit.setVisibility(View.VISIBLE);
        } else {
            add_friends.setText("添加到通讯录");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_friends:
                // Ignored until a profile has loaded. A hasFriend of 0 opens the add confirmation
                // with userId; any other value opens ChatActivity with chatType 1 and both users'
                // details.
                if (personDetailBean != null) {
                    if (personDetailBean.getHasFriend() == 0) {
                        Intent intent = new Intent(AddressAddFriendsDetailsActivity.this, AddressAddFriendConfirmActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", userId);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(AddressAddFriendsDetailsActivity.this, ChatActivity.class);
                        intent.putExtra("chatType", 1);
                        // Without a user id in the response no chat is opened; with one, this
                        // screen finishes after starting the chat, so going back does not return
                        // here.
                        if (personDetailBean.getUserId() != null) {
                            intent.putExtra("toUserId", personDetailBean.getUserId());
                            intent.putExtra("toName", personDetailBean.getUserName());
                            intent.putExtra("toPhoto", personDetailBean.getPhoto());
                            intent.putExtra("fromUserId", account.getUserId());
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                break;
            case R.id.address_detail_edit:
                //删除好友
                showDeleteAlertDialog();
                break;
            case R.id.rl_remark:
                //修改备注
                Intent intent = new Intent(AddressAddFriendsDetailsActivity.this, UpdateRemarkActivity.class);
                // Passes the remark currently displayed and the profile id; the result arrives in
                // onActivityResult, where only result code 500 triggers a reload.
                intent.putExtra("remark", tv_remark.getText().toString());
                intent.putExtra("peopleId", userId);
                startActivityForResult(intent, 1);
                break;
        }
    }

    public void showDeleteAlertDialog() {
        // The dialog and its listeners are built once and reused; later calls only show it again.
        if (showDeleteAlertDialog == null) {
            showDeleteAlertDialog = new AlertDialog.Builder(AddressAddFriendsDetailsActivity.this,R.style.SendNoticeDialog).create();
            // show() comes before setting the window content because AlertDialog installs its own
            // content when first shown, which would replace a layout set earlier.
            showDeleteAlertDialog.show();
            Window window = showDeleteAlertDialog.getWindow();
            window.setContentView(R.layout.app_common_dialog);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Tapping logout_layout dismisses the dialog, the same as the cancel button.
            RelativeLayout logout_layout = (RelativeLayout) window.findViewById(R.id.logout_layout);
            logout_layout.setOnClickListener(new View.OnClickListener() {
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
                public void onClick(View v) {
                    if (showDeleteAlertDialog.isShowing()) {
                        showDeleteAlertDialog.dismiss();
                    }
                }
            });
            logout_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the delete for userId; the callback dismisses the dialog on both
                    // failure and success.
                    OkHttpUtils.post(API.Address_Delete_Friend)
                            .tag(this)
                            .params("userId", userId + "")
                            .execute(new JsonCallback<Integer>(Integer.class,getApplicationContext()) {
                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    Toast.makeText(AddressAddFriendsDetailsActivity.this, "删除好友失败", Toast.LENGTH_SHORT).show();
                                    showDeleteAlertDialog.dismiss();
                                }

                                @Override
                                public void onSuccess(Integer integer, Call call, Response response) {
                                    showDeleteAlertDialog.dismiss();
                                    // Only a response of 0 goes on with the removal; any other
                                    // value just closes the dialog and keeps this screen open.
                                    if (integer.equals(0)) {
                                        // Sends a Hyphenate CMD message to the removed friend
                                        // whose action string is the current user's id.
                                        EMMessage emMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
                                        emMessage.setChatType(EMMessage.ChatType.Chat);
                                        String action = AccountUtils.getLoginAccount(AddressAddFriendsDetailsActivity.this).getUserId();
                                        EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody(action);
                                        emMessage.setReceipt(userId);
                                        emMessage.addBody(cmdMessageBody);
                                        EMClient.getInstance().chatManager().sendMessage(emMessage);
                                        // Then deletes the local conversation with that user and
                                        // broadcasts "add_friend_agree" inside the app for any
                                        // receiver registered on that action.
                                        EMClient.getInstance().chatManager().deleteConversation(userId, true);
                                        LocalBroadcastManager.getInstance(AddressAddFriendsDetailsActivity.this).sendBroadcast(new Intent("add_friend_agree"));
                                        if (isFromChating) {
                                            Intent intent = new Intent(AddressAddFriendsDetailsActivity.this, MainActivity.class);
                                            // CLEAR_TOP finishes the activities above an existing
                                            // MainActivity in the task, so the chat screen under
                                            // this one is closed too.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.putExtra("back_from_im", true);
                                            startActivity(intent);
                                        }
                                        finish();
                                    }
                                }
                            });
                }
            });
        } else {
            showDeleteAlertDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for result code 500 whatever the request code, so the remark shown afterwards
        // comes from the server.
        if (500 == resultCode) {
            getData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
