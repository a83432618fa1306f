/*
 * Displays the logged-in user's profile fields and routes each row tap to its own edit screen,
 * passing the current value where one applies. The account is read from AccountUtils at setup and
 * again on every resume, so values changed in the edit screens appear when the user comes back.
 * Gender is edited in place: a bottom popup lists two Gender entries through a shared adapter, and
 * a tap posts the choice to the server. Only a reply of 0 updates the list selection, the label
 * and the stored account.
 */
package cn.com.melvonex.lxx.module.personal.personalinfo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import cn.com.melvonex.lxx.module.account.Account;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity {
    private ImageView personal_personalinfo_back;
    private RelativeLayout personal_personalinfo_avator_ly;
    private RelativeLayout personal_personalinfo_name_ly;
    private RelativeLayout personal_personalinfo_phone_ly;
    private RelativeLayout personal_personalinfo_motto_ly;
    private RelativeLayout personal_personalinfo_changepassword_ly;
    private CircleImageView personal_personalinfo_avator;
    private TextView personal_personalinfo_name;
    private TextView personal_personalinfo_id;
    private TextView personal_personalinfo_phone;
    private TextView personal_personalinfo_motto;
    private TextView personal_personalinfo_gender;
    private RelativeLayout personal_personalinfo_gender_ly;
    /**
     * Logged-in account snapshot, replaced in init and on each resume, and changed then saved when
     * a gender update succeeds.
     */
    private Account account;
    /**
     * Created on the first gender-row tap and reused afterwards, so its list keeps the same
     * adapter instance.
     */
    private ChangeGenderPopup changeGerderPopup;
    /**
     * Starts empty rather than null so the equals checks in init cannot fail when the account has
     * no sex set.
     */
    private String currentGerder = "";
    private CommonAdapter<Gender> adapter;
    /**
     * Backs the popup list, and position i in the list is genders.get(i), which SaveGender relies
     * on.
     */
    private ArrayList<Gender> genders;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.personal_personalinfo_activity);
    }

    @Override
    protected void findViewById() {
        personal_personalinfo_back = (ImageView) findViewById(R.id.personal_personalinfo_back);
        personal_personalinfo_avator_ly = (RelativeLayout) findViewById(R.id.personal_personalinfo_avator_ly);
        personal_personalinfo_name_ly = (RelativeLayout) findViewById(R.id.personal_personalinfo_name_ly);
        personal_personalinfo_phone_ly = (RelativeLayout) findViewById(R.id.personal_personalinfo_phone_ly);
        personal_personalinfo_motto_ly = (RelativeLayout) findViewById(R.id.personal_personalinfo_motto_ly);
        personal_personalinfo_changepassword_ly = (RelativeLayout) findViewById(R.id.personal_personalinfo_changepassword_ly);
        personal_personalinfo_avator = (CircleImageView) findViewById(R.id.personal_personalinfo_avator);
        personal_personalinfo_name = (TextView) findViewById(R.id.personal_personalinfo_name);
        personal_personalinfo_id = (TextView) findViewById(R.id.personal_personalinfo_id);
        personal_personalinfo_phone = (TextView) findViewById(R.id.personal_personalinfo_phone);
        personal_personalinfo_motto = (TextView) findViewById(R.id.personal_personalinfo_motto);
        personal_personalinfo_gender_ly = (RelativeLayout) findViewById(R.id.personal_personalinfo_gender_ly);
        personal_personalinfo_gender = (TextView) findViewById(R.id.personal_personalinfo_gender);
    }

    @Override
    protected void setListener() {
        personal_personalinfo_back.setOnClickListener(listener);
        personal_personalinfo_avator_ly.setOnClickListener(listener);
        personal_personalinfo_name_ly.setOnClickListener(listener);
        personal_personalinfo_phone_ly.setOnClickListener(listener);
        personal_personalinfo_motto_ly.setOnClickListener(listener);
        personal_personalinfo_changepassword_ly.setOnClickListener(listener);
        personal_personalinfo_gender_ly.setOnClickListener(listener);
    }

    /**
     * Assigned as a field initializer, so it already exists when setListener hands it to the rows.
     * One handler serves every row and branches on the tapped view's id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == personal_personalinfo_back.getId()) {
                finish();
            } else if (v.getId() == personal_personalinfo_avator_ly.getId()) {
                Intent intent = new Intent(PersonalInfoActivity.this, PersonalInfoEditAvator.class);
                // A null photo is sent as an empty string so the edit screen always gets a
                // non-null extra.
                intent.putExtra("userAvator", account.getPhoto() == null ? "" : account.getPhoto());
                startActivity(intent);
            } else if (v.getId() == personal_personalinfo_name_ly.getId()) {
                Intent intent = new Intent(PersonalInfoActivity.this, PersonalInfoEditNameActivity.class);
                intent.putExtra("userName", account.getUserName() == null ? "" : account.getUserName());
                startActivity(intent);
            } else if (v.getId() == personal_personalinfo_phone_ly.getId()) {
                startActivity(new Intent(PersonalInfoActivity.this, PersonalInfoEditPhoneActivity.class));
            } else if (v.getId() == personal_personalinfo_motto_ly.getId()) {
                Intent intent = new Intent(PersonalInfoActivity.this, PersonalInfoEditMottoActivity.class);
                // Both null and the literal text "null" are treated as no motto.
                intent.putExtra("motto", account.getUserMotto() == null || account.getUserMotto().equals("null") ? "" : account.getUserMotto());
                startActivity(intent);
            } else if (v.getId() == personal_personalinfo_changepassword_ly.getId()) {
                startActivity(new Intent(PersonalInfoActivity.this, PersonalInfoEditPasswordActivity.class));
            } else if (v.getId() == personal_personalinfo_gender_ly.getId()) {
                // The popup is built lazily on the first tap, and either branch ends up showing
                // it.
                if (changeGerderPopup == null) {
                    changeGerderPopup = new ChangeGenderPopup(PersonalInfoActivity.this);
                    changeGerderPopup.show(PersonalInfoActivity.this);
                } else {
                    changeGerderPopup.show(PersonalInfoActivity.this);
                }
            }
        }
    };

    @Override
    protected void init() {
        account = AccountUtils.getLoginAccount(PersonalInfoActivity.this);
        // If sex is the string "null", the label is blank but currentGerder becomes "null", which
        // matches neither option below, so nothing is preselected.
        if (account.getSex() != null) {
            personal_personalinfo_gender.setText(account.getSex() == null || account.getSex().equals("null") ? "" : account.getSex());
            currentGerder = account.getSex();
        }
        // Fixed order: index 0 is 男 and index 1 is 女, and at most one is marked selected, matching
        // the account's current value.
        genders = new ArrayList<>();
        Gender sex = new Gender();
        sex.setName("男");
        if (currentGerder.equals("男")) {
            sex.setSelected(true);
        }
        genders.add(sex);
        Gender sex2 = new Gender();
        sex2.setName("女");
        if (currentGerder.equals("女")) sex2.setSelected(true);
        genders.add(sex2);
        // Selected rows show the check icon and the selected text color; other rows hide the icon
        // with GONE and use the unselected color.
        adapter = new CommonAdapter<Gender>(this, genders, R.layout.club_popwindow_list_item_view_layout) {
            @Override
            public void convert(ViewHolder holder, Gender item, int position) {
                TextView tv = holder.getTextView(R.id.club_name);
                tv.setText(item.getName());
                if (item.isSelected()) {
                    holder.getImageView(R.id.check_btn).setVisibility(View.VISIBLE);
                    tv.setTextColor(getResources().getColor(R.color.club_naem_selected_color));
                } else {
                    holder.getImageView(R.id.check_btn).setVisibility(View.GONE);
                    tv.setTextColor(getResources().getColor(R.color.club_name_unselected_color));
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so changes saved by the edit screens appear
        // after returning.
        initShowView();

    }

    /**
     * Reloads the account and fills the fields only when logged in. The gender label is not
     * refreshed here; init and SaveGender set it.
     */
    private void initShowView() {
        account = AccountUtils.getLoginAccount(PersonalInfoActivity.this);
        if (AccountUtils.isLogin(PersonalInfoActivity.this)) {
            // A sex value containing 女 selects one default image resource for GlideLoader, while
            // any other or null value selects the other.
            if (account.getSex() != null && account.getSex().contains("女")) {
                GlideLoader.loadUrl(getApplicationContext(), account.getPhoto(), personal_personalinfo_avator, R.mipmap.address_contact_userhead_g);
            } else {
                GlideLoader.loadUrl(getApplicationContext(), account.getPhoto(), personal_personalinfo_avator, R.mipmap.address_contact_userhead_b);
            }
            // Name and id map only null to empty, while phone and motto also blank out the literal
            // string "null".
            personal_personalinfo_name.setText(account.getUserName() == null ? "" : account.getUserName());
            personal_personalinfo_id.setText(account.getUserId() == null ? "" : account.getUserId());
            personal_personalinfo_phone.setText(account.getMobileNo() == null || account.getMobileNo().equals("null") ? "" : account.getMobileNo());
            personal_personalinfo_motto.setText(account.getUserMotto() == null || account.getUserMotto().equals("null") ? "" : account.getUserMotto());
        }
    }


    /**
     * Posts the chosen gender to the profile update endpoint and applies it locally only when the
     * server answers 0. The position comes from the popup's list click, so it indexes genders
     * directly.
     */
    private void SaveGender(final int position) {
        // The body is one jsonStr form parameter built by string concatenation, so tapping
        // position 1 sends {"gender":"女"}.
        OkHttpUtils.post(API.Personal_Info_Update)
                .tag(this)
                .params("jsonStr", "{\"gender\":\"" + genders.get(position).getName() + "\"}")
                .execute(new JsonCallback<Integer>(Integer.class, getApplicationContext()) {
                    @Override
                    public void onBefore(BaseRequest request) {
                        super.onBefore(request);

                        // A progress dialog covers the request, and both onError and onSuccess
                        // close it.
                        showCommonSendAlertDialog("", PersonalInfoActivity.this);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On failure the popup is dismissed and a toast reports it, leaving the
                        // selection, label and stored account unchanged.
                        closeCommonSendAlertDialog();
                        if (changeGerderPopup != null) {
                            changeGerderPopup.dismiss();
                        }
                        Toast.makeText(PersonalInfoActivity.this, "修改性别失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Integer integer, Call call, Response response) {
                        // A reply of 0 means success. Any other code closes the popup and dialog
                        // without changing anything or showing a message.
                        if (integer.equals(0)) {
                            // Every flag is cleared before the chosen one is set, so exactly one
                            // entry stays selected.
                            for (int i = 0; i < genders.size(); i++) {
                                genders.get(i).setSelected(false);
                            }
                            genders.get(position).setSelected(true);
                            personal_personalinfo_gender.setText(genders.get(position).getName());
                            account.setSex(genders.get(position).getName());
                            // Persists the updated account so later getLoginAccount calls, such as
                            // the one in onResume, return the new sex.
                            AccountUtils.saveAccount(PersonalInfoActivity.this, account);
                            // Redraws the shared adapter so the check mark has moved when the
                            // popup is shown again.
                            adapter.notifyDataSetChanged();
                        }
                        if (changeGerderPopup != null) {
                            changeGerderPopup.dismiss();
                        }
                        closeCommonSendAlertDialog();
                    }
                });
    }

    /**
     * One row of the gender list: the display name and whether it is the current choice,
     * unselected by default.
     */
    class Gender {
        private String name;
        private boolean selected = false;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /**
     * Bottom popup that carries no data (typed Void and passed null) and shows the gender list.
     */
    private class ChangeGenderPopup extends BottomPushPopupWindow<Void> {

        public ChangeGenderPopup(Context context) {
            super(context, null);
        }

        /**
         * Builds the title and attaches the activity's shared adapter, so the selection drawn here
         * is the state SaveGender updates.
         */
        @Override
        protected View generateCustomView(final Void data) {
            final View view = LayoutInflater.from(PersonalInfoActivity.this).inflate(R.layout.club_translate_view_layout, null);
            final TextView title = (TextView) view.findViewById(R.id.tv_title);
            ListView pup_win_club_list = (ListView) view.findViewById(R.id.pup_window_club_list);
            title.setText("选择性别");
            pup_win_club_list.setAdapter(adapter);
            pup_win_club_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Saves immediately on tap; the popup is dismissed by the request callbacks,
                    // not here.
                    SaveGender(position);
                }
            });
            return view;
        }
    }
}
