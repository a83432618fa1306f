/*
 * Shows a user's profile, fetched by user id, and lets the viewer add that user to a club. init
 * reads the user id and club id from the launching Intent and starts getData. getData loads the
 * profile into personDetailBean, and setData fills the avatar, name, account and motto from it.
 * The add button does nothing until that profile has loaded; then it posts the club id and user
 * id, and a reply of 0 shows a toast and closes the screen.
 */
package cn.com.melvonex.lxx.module.school.club.member;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.address.bean.PersonDetailBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class PersonDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private TextView add_friends;
    private TextView userName;
    private TextView userAccount;
    private View classname_divier;
    private LinearLayout classname_layout;
    private TextView classname;
    private TextView userMotto;
    private CircleImageView userAvatar;
    /**
     * Stays null until the detail request succeeds; onClick checks it before allowing the add
     * request.
     */
    private PersonDetailBean personDetailBean;
    private String userId;
    /**
     * Read from the "club_id" extra and sent unchanged as associationId in sendToServer.
     */
    private String associationId;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.person_details_activity);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        userName = (TextView) findViewById(R.id.user_name);
        userAccount = (TextView) findViewById(R.id.account);
        classname_divier = (View) findViewById(R.id.classname_divier);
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
        // Needs findViewById to have run first, because add_friends is written here.
        add_friends.setText("拉入社团");
        userId = getIntent().getStringExtra("userId");
        associationId = getIntent().getStringExtra("club_id");
        // An empty or missing userId skips the request, so the profile stays blank and
        // personDetailBean stays null, which leaves the add button inert.
        if (!TextUtils.isEmpty(userId)) {
            getData();
        }
    }

    private void getData() {
        OkHttpUtils.get(API.Address_Get_Personal_Details).params("userId", userId).execute(new JsonCallback<PersonDetailBean>(PersonDetailBean.class, getApplicationContext(), 0) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Toast.makeText(PersonDetailsActivity.this, "获取个人详情失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(PersonDetailBean personDetailBeanFromCallback, Call call, Response response) {
                personDetailBean = personDetailBeanFromCallback;
                // A null body leaves every view untouched, and the add button stays inert.
                if (personDetailBean != null) {
                    setData();
                }
            }
        });
    }


    private void setData() {
        GlideLoader.loadUrl(this, personDetailBean.getPhoto(), userAvatar, R.mipmap.address_contact_userhead_b);
        userName.setText(personDetailBean.getUserName());
        // The account row shows the user id returned by the server, not the id from the Intent.
        userAccount.setText(personDetailBean.getUserId());
        userMotto.setText(personDetailBean.getMotto());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.add_friends:
                // A click before the profile arrives, or after a failed load, is ignored.
                if (personDetailBean != null) {
                    sendToServer();
                }
                break;
        }
    }

    private void sendToServer() {
        showCommonSendAlertDialog("提交数据...", this);
        // Sends userId from the Intent, not the id in the loaded bean, together with the club id.
        OkHttpUtils.post(API.ASSOCIATION_ADD_MEMBERS).params("associationId", associationId).params("userId", userId).execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A failed request only hides the progress dialog and keeps the screen open for
                // another try.
                closeCommonSendAlertDialog();
            }

            @Override
            public void onSuccess(Integer integer, Call call, Response response) {
                closeCommonSendAlertDialog();
                // Only a reply of exactly 0 counts as success; any other code hides the dialog and
                // leaves the screen open with no message.
                if (integer.equals(0)) {
                    Toast.makeText(PersonDetailsActivity.this, "拉人成功！", Toast.LENGTH_SHORT).show();
                    PersonDetailsActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
