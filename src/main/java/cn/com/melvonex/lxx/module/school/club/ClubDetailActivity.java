/*
 * Shows one club's details and its member grid, taking the club from the "clubDetail" extra and
 * loading the full detail from the association-detail endpoint. init picks whose view of the club
 * to request, then getMembers sends the request. On success the response is stored in
 * clubDetailBean, drawn by initView and given to the grid adapter. The grid's click handler reads
 * that same field to open either another member's profile or the user's own. The role code in the
 * response decides whether the apply button or the member section is shown.
 */
package cn.com.melvonex.lxx.module.school.club;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.melvonex.lxx.BaseApplication;
import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseActivity;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.common.utils.StatusBarUtil;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.school.club.bean.Association;
import cn.com.melvonex.lxx.module.school.club.bean.ClubDetailBean;
import cn.com.melvonex.lxx.module.school.club.bean.UserBean;
import cn.com.melvonex.lxx.module.school.club.clubdetails.ClubApplyConfirmActivity;
import cn.com.melvonex.lxx.ui.forscrollview.GridViewForScrollView;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class ClubDetailActivity extends BaseActivity {
    /**
     * The club passed in by the launching screen; its id keys both the detail request and the
     * apply screen.
     */
    private Association association;
    private CircleImageView club_head;
    private TextView club_name, club_number, club_intro, club_manager;
    private TextView club_appley;
    private View club_members_divier;
    private LinearLayout club_members_layout;
    private GridViewForScrollView club_members_gridview;
    private CommonAdapter<UserBean> commonAdapter;
    private ScrollView sv_clubDetails;
    private ImageView back_btn;
    private Account account;
    /**
     * Null until the detail request succeeds; member clicks look up the tapped user in its user
     * list.
     */
    private ClubDetailBean clubDetailBean;

    /**
     * The user sent with the detail request: the "childId" extra when present, otherwise the
     * logged-in account's id.
     */
    private String userId;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.club_detail_activity);
        isStartusBarOpen = false;
        StatusBarUtil.setColor(ClubDetailActivity.this, getResources().getColor(R.color.app_common_details_status_color), 115);
    }

    @Override
    protected void findViewById() {
        back_btn = (ImageView) findViewById(R.id.back_btn);
        club_appley = (TextView) findViewById(R.id.club_appley);
        sv_clubDetails = (ScrollView) findViewById(R.id.sv_clubDetails);
        club_head = (CircleImageView) findViewById(R.id.club_head);
        club_name = (TextView) findViewById(R.id.club_name);
        club_number = (TextView) findViewById(R.id.club_number);
        club_intro = (TextView) findViewById(R.id.club_intro);
        club_manager = (TextView) findViewById(R.id.club_manager);
        club_members_divier = findViewById(R.id.club_members_divier);
        club_members_layout = (LinearLayout) findViewById(R.id.club_members_layout);
        club_members_gridview = (GridViewForScrollView) findViewById(R.id.club_members_gridview);
    }

    @Override
    protected void setListener() {
        club_appley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no club was passed in, tapping apply does nothing.
                if (association != null) {
                    Intent intent = new Intent(ClubDetailActivity.this, ClubApplyConfirmActivity.class);
                    intent.putExtra("associationId", association.getAssociationId());
                    startActivity(intent);
                }
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        account = AccountUtils.getLoginAccount(this);
        // The launching intent must carry extras with a Serializable "clubDetail", since
        // getExtras() is used directly.
        association = (Association) getIntent().getExtras().getSerializable("clubDetail");
        if (getIntent().hasExtra("childId")) {
            userId = getIntent().getExtras().getString("childId");
        } else {
            userId = account.getUserId();
        }
        // Starts with no data and is filled by replaceAll after the response arrives. A null
        // avatar leaves the image view untouched; only the name is set.
        commonAdapter = new CommonAdapter<UserBean>(this, R.layout.school_active_gridview_item) {
            @Override
            public void convert(ViewHolder holder, UserBean userBean, int position) {
                if (userBean.getAvatar() != null) {
                    GlideLoader.loadUrl(BaseApplication.getContext(), userBean.getAvatar(), holder.getCircleImageView(R.id.active_user_avatar), R.mipmap.app_common_list_icon_man);
                }
                holder.setText(R.id.active_user_name, userBean.getUserName());
            }
        };
        club_members_gridview.setAdapter(commonAdapter);
        club_members_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Three cases by member id. A non-null id that differs from the logged-in user
                // opens the friend details screen. A non-null id that equals the logged-in user
                // opens the user's own details. A null id opens nothing. Both screens receive the
                // id as "toUserId", and the account is read again on each click.
                if (clubDetailBean.getUserList().get(position).getUserId() != null && !AccountUtils.getLoginAccount(ClubDetailActivity.this).getUserId().equals(clubDetailBean.getUserList().get(position).getUserId())) {
                    Intent intent = new Intent(ClubDetailActivity.this, AddressAddFriendsDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("toUserId", clubDetailBean.getUserList().get(position).getUserId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (clubDetailBean.getUserList().get(position).getUserId() != null && AccountUtils.getLoginAccount(ClubDetailActivity.this).getUserId().equals(clubDetailBean.getUserList().get(position).getUserId())) {
                    Intent intent = new Intent(ClubDetailActivity.this, AddressMeDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("toUserId", clubDetailBean.getUserList().get(position).getUserId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        getMembers();
    }

    private void getMembers() {
        // A GET with the club id, the chosen user id and loadUser set to "1"; the JSON reply is
        // parsed into ClubDetailBean.
        OkHttpUtils.get(API.ASSOCIATION_DETAIL)//
                .params("associationId", association.getAssociationId())//
                .params("userId", userId)//
                .params("loadUser", "1")
                .execute(new JsonCallback<ClubDetailBean>(ClubDetailBean.class, getApplicationContext(), 0) {
                    @Override
                    public void onSuccess(ClubDetailBean clubDetailBeanFromCallback, Call call, Response response) {
                        clubDetailBean = clubDetailBeanFromCallback;
                        // The view is drawn only when the reply has a user list. A reply without
                        // one leaves the layout as inflated, though clubDetailBean is still
                        // replaced.
                        if (clubDetailBean != null && clubDetailBean.getUserList() != null) {
                            initView(clubDetailBean);
                            // With an empty list replaceAll is skipped, so the grid keeps its
                            // earlier content, which is empty on first load.
                            if (clubDetailBean.getUserList().size() > 0) {
                                commonAdapter.replaceAll(clubDetailBean.getUserList());
                            }
                        }
                        //避免scrollview滚动到底部
                        sv_clubDetails.scrollTo(0, 0);
                    }
                });
    }

    /**
     * The parameter is the fetched ClubDetailBean; inside this method it hides the Association
     * field of the same name.
     */
    private void initView(ClubDetailBean association) {
        if (association != null) {
            // With no logo the default is set as the background rather than loaded into the image.
            if (!TextUtils.isEmpty(association.getLogo())) {
                GlideLoader.loadUrl(BaseApplication.getContext(), association.getLogo(), club_head, R.mipmap.club_head_detail_default);
            } else {
                club_head.setBackgroundResource(R.mipmap.club_head_default);
            }
            club_name.setText(association.getAssociationName());
            club_number.setText("社团号：" + association.getAssociationId());
            // Falls back to a fixed placeholder text when the intro is null or empty.
            club_intro.setText(TextUtils.isEmpty(association.getIntro()) ? "暂无简介" : association.getIntro());
            club_manager.setText(association.getSuperAdminName());
            // For role code 3 on the detail, the member section is hidden and the apply button
            // shows unless the account's user type is 2. For any other role code, the member
            // section shows and apply is hidden. For example, role 3 with account type 1 shows
            // apply; role 1 shows members.
            if (association.getUserType() == 3) {
                if (account.getUserType() != 2) {
                    club_appley.setVisibility(View.VISIBLE);
                } else {
                    club_appley.setVisibility(View.GONE);
                }
                club_members_divier.setVisibility(View.GONE);
                club_members_layout.setVisibility(View.GONE);
                club_members_gridview.setVisibility(View.GONE);
                sv_clubDetails.scrollTo(0, 0);
            } else {
                club_appley.setVisibility(View.GONE);
                club_members_divier.setVisibility(View.VISIBLE);
                club_members_layout.setVisibility(View.VISIBLE);
                club_members_gridview.setVisibility(View.VISIBLE);
            }
        }

    }

}
