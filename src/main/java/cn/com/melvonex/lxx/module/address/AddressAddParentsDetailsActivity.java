/*
 * Shows the profile of one user picked from the search list and lets the user go on to confirm
 * linking that user. init reads the user id from the launching intent and, unless it is -1,
 * fetches the details. The response is kept in personDetailBean and bound to the views on the UI
 * thread. The link button does nothing until that bean is set, then starts the confirm screen with
 * the same id as a long.
 */
package cn.com.melvonex.lxx.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.address.bean.PersonDetailBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 关联小孩
 */
public class AddressAddParentsDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back_btn;
    private CircleImageView userAvatar;
    private TextView userName, userAccount, classname, userMotto, add_friends;
    private PersonDetailBean personDetailBean;
    private LinearLayout classname_layout;
    private View classname_divier;
    /**
     * -1 is the not-set value checked in init; an intent id of -1 skips the detail request.
     */
    private long userId = -1;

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
        classname_divier = findViewById(R.id.classname_divier);
        classname_layout = (LinearLayout) findViewById(R.id.classname_layout);
        classname = (TextView) findViewById(R.id.classname);
        userMotto = (TextView) findViewById(R.id.motto);
        add_friends = (TextView) findViewById(R.id.add_friends);
        userAvatar = (CircleImageView) findViewById(R.id.avatar);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
        add_friends.setOnClickListener(this);
    }

    @Override
    protected void init() {
        add_friends.setText("关联小孩");
        // getExtras() is used without a null check, so this screen expects to be started with
        // extras. The search list puts the id as a String.
        userId = Long.parseLong(getIntent().getExtras().getString("userId"));
        if (userId != -1) {
            getData();
        }
    }

    /**
     * 服务器获取用户信息
     */
    private void getData() {
        // The id is sent as a decimal string. An error only shows a toast and leaves
        // personDetailBean unset, so the link button stays inert.
        OkHttpUtils.get(API.Address_Get_Personal_Details)
                .tag(this)
                .params("userId", "" + userId)
                .execute(new JsonCallback<PersonDetailBean>(PersonDetailBean.class, getApplicationContext(), 0) {

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        Toast.makeText(AddressAddParentsDetailsActivity.this, "获取个人详情失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(PersonDetailBean personDetailBeans, Call call, Response response) {
                        personDetailBean = personDetailBeans;
                        if (personDetailBean != null) {
                            // setData touches views, so binding is posted to the UI thread; a null
                            // response leaves the screen unbound.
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

    /**
     * 绑定个人信息
     */
    private void setData() {

        GlideLoader.loadUrl(this, personDetailBean.getPhoto(), userAvatar, R.mipmap.app_common_list_icon_man);
        userName.setText(personDetailBean.getUserName());
        userAccount.setText(personDetailBean.getUserId());
        userMotto.setText(personDetailBean.getMotto());

        // The class row is made visible only for user type "1"; for other types it keeps whatever
        // visibility the layout gives it.
        if(personDetailBean.getUserType().equals("1")) {
            classname_layout.setVisibility(View.VISIBLE);
            classname_divier.setVisibility(View.VISIBLE);
            classname.setText(personDetailBean.getClassName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_friends:
                // Opens the confirm screen only once details have arrived; the id is passed as a
                // long under the same key that reached this screen as a String.
                if(personDetailBean != null){
                    Intent intent = new Intent(this, AddressAddParentConfirmActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putLong("userId", userId);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Adds nothing beyond the base class behaviour.
        super.onDestroy();
    }
}
