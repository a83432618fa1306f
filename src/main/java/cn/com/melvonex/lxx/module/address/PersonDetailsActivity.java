/*
 * Presents a contact's details as a pending or handled application, reusing the parent details
 * screen's views and state. After the parent has set itself up, onCreate reads the applicant,
 * application id, status, message and type from the extras. changeView then titles the page by
 * type and shows or hides the accept, message, edit, remark, reason and add-friend controls by
 * status and friendship. Accepting posts the decision for the application and, when the server
 * answers 0, closes with a result code; the add-friend label opens the add-friend confirmation
 * screen.
 */
package cn.com.melvonex.lxx.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.addressdetail.AddressDetailsActivity;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public class PersonDetailsActivity extends AddressDetailsActivity {
    private String applyId, content;
    /**
     * userStatus stays -1 when no status is passed, which falls into the branch of changeView that
     * hides messaging, editing and the remark.
     */
    private int userStatus = -1, type;
    private Account account;
    private TextView accept_msg_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first; the findViewById below only returns the button if the content
        // view has been set by then, and the extras are read into the inherited userId and the
        // local fields.
        super.onCreate(savedInstanceState);
        account = AccountUtils.getLoginAccount(this);
        accept_msg_btn = (TextView) findViewById(R.id.accept_msg_btn);
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("userId");
        applyId = bundle.getString("applyId");
        userStatus = bundle.getInt("userStatus", -1);
        content = bundle.getString("content");
        // getInt returns 0 when "type" is missing, so such a screen gets the class-join title in
        // changeView.
        type = bundle.getInt("type");
    }

    @Override
    protected void init() {

    }


    @Override
    protected void changeView() {
        if (content != null && !"".equals(content)) {
            rl_reason.setVisibility(View.VISIBLE);
            tv_reason.setText(content);
        }
        if (type == 1) {
            title.setText("添加好友申请");
        } else if (type == 0 || type == 3) {
            title.setText("加入班级申请");
        } else if (type == 2 || type == 4) {
            title.setText("关联小孩申请");
        } else {
            title.setText("详细资料");
        }
        // Status 0 means pending: the accept button appears while editing and the remark stay
        // hidden. Status 1 branches on getHasFriend, so personDetailBean must already be loaded
        // before changeView runs.
        if (userStatus == 0) {
            accept_msg_btn.setVisibility(View.VISIBLE);
            address_detail_edit.setVisibility(View.GONE);
            rl_remark.setVisibility(View.GONE);
        } else if (userStatus == 1) {//已通过
            if (personDetailBean.getHasFriend() == 1) {
                send_msg_btn.setVisibility(View.VISIBLE);
                address_detail_edit.setVisibility(View.VISIBLE);
                rl_remark.setVisibility(View.VISIBLE);
                rl_reason.setVisibility(View.GONE);
            } else {
                send_msg_btn.setVisibility(View.GONE);
                rl_remark.setVisibility(View.GONE);
                tv_add_friend.setVisibility(View.VISIBLE);
            }
        } else {
            send_msg_btn.setVisibility(View.GONE);
            address_detail_edit.setVisibility(View.GONE);
            rl_remark.setVisibility(View.GONE);
        }
        // Hides the add-friend action on one's own profile. Because this check comes after the
        // status branches, it wins over the not-friends branch that shows the action.
        if (account.getUserId().equals(userId)) {
            tv_add_friend.setVisibility(View.GONE);
        }
        accept_msg_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Posts the application id with dealResult "1". The progress dialog opens in
                // onBefore and is closed in both onError and onSuccess.
                OkHttpUtils.post(API.Address_Apply_Msg_DO)
                        .tag(this)
                        .params("id", applyId)
                        .params("dealResult", "1")
                        .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                            @Override
                            public void onBefore(BaseRequest request) {
                                super.onBefore(request);
                                showCommonSendAlertDialog("同意中...", PersonDetailsActivity.this);
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                closeCommonSendAlertDialog();
                                Toast.makeText(PersonDetailsActivity.this, "验证通过失败", Toast.LENGTH_SHORT)
                                        .show();
                            }

                            @Override
                            public void onSuccess(Integer integer, Call call, Response response) {
                                closeCommonSendAlertDialog();
                                // Only a result of 0 counts as accepted: the caller gets result
                                // code 7890 and the screen closes. Any other value just closes the
                                // dialog.
                                if (integer.equals(0)) {
                                    Toast.makeText(PersonDetailsActivity.this, "验证通过成功", Toast.LENGTH_SHORT)
                                            .show();
                                    send_msg_btn.setVisibility(View.VISIBLE);
                                    accept_msg_btn.setVisibility(View.GONE);
                                    PersonDetailsActivity.this.setResult(7890);
                                    PersonDetailsActivity.this.finish();
                                }

                            }
                        });


            }
        });
        tv_add_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {// 添加好友
                // Passes the viewed userId on as the "userId" extra to the confirmation screen.
                Intent intent = new Intent(PersonDetailsActivity.this, AddressAddFriendConfirmActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        });
    }
}
