/*
 * Shows one person's details for the id passed as the "toUserId" extra. The layout and view hooks
 * bind the back button, avatar and text fields; init reads the logged-in account and the extra.
 * getData then fetches the person's record by GET and, when it arrives, fills in the avatar, name,
 * id and motto. The back button only closes the screen.
 */
package cn.com.melvonex.lxx.module.address;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import cn.com.melvonex.lxx.module.address.bean.PersonDetailBean;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class AddressMeDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private CircleImageView userAvatar;
    private TextView user_name,accountNum,motto;
    private Account account;
    private String userId;
    private PersonDetailBean personDetailBean;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.address_me_details_activity);
    }

    @Override
    protected void findViewById() {
        // These lookups find views only after loadViewLayout has set the content view, so the
        // layout must already be in place when this hook runs.
        back_btn = (ImageView) findViewById(R.id.back_btn);
        userAvatar= (CircleImageView) findViewById(R.id.avatar);
        user_name= (TextView) findViewById(R.id.user_name);
        accountNum= (TextView) findViewById(R.id.accountNum);
        motto= (TextView) findViewById(R.id.motto);
    }

    @Override
    protected void setListener() {
        back_btn.setOnClickListener(this);
    }

    @Override
    protected void init() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.app_common_details_status_color),
                115);
        account = AccountUtils.getLoginAccount(this);
        userId = getIntent().getExtras().getString("toUserId");
        // An empty or absent "toUserId" skips the request entirely, so the fields keep whatever
        // the layout shows.
        if (!TextUtils.isEmpty(userId)) {
            getData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    private void getData() {
        // The request is tagged with this activity and sends the id as the "userId" parameter. The
        // reply comes back through a JsonCallback that turns the body into a PersonDetailBean.
        OkHttpUtils.get(API.Address_Get_Personal_Details)
                .tag(this)
                .params("userId", userId)
                .execute(new JsonCallback<PersonDetailBean>(PersonDetailBean.class,
                        getApplicationContext(), 0) {
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Failure only shows a short toast; the views are left untouched.
                        Toast.makeText(AddressMeDetailsActivity.this,
                                "获取个人详情失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(PersonDetailBean personDetailBeans,
                                          Call call, Response response) {
                        personDetailBean = personDetailBeans;
                        // A null bean leaves the screen as it was. Otherwise the default head
                        // image is passed to GlideLoader along with the photo URL, and the account
                        // number field shows the user id.
                        if (personDetailBean != null) {
                            GlideLoader.loadUrl(BaseApplication.getContext(),personDetailBean
                                    .getPhoto(),userAvatar,R.mipmap.address_contact_userhead_b);
                            user_name.setText(personDetailBean.getUserName());
                            accountNum.setText(personDetailBean.getUserId());
                            motto.setText(personDetailBean.getMotto());
                        }
                    }
                });
    }
}
