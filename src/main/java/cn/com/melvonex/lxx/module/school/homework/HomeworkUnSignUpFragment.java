/*
 * Shows the homework list handed in through the fragment arguments for people who have not signed.
 * Each row shows the name, round avatar, an optional role label in brackets and a phone icon, and
 * has no sign-time view. newInstance packs the list under "data" and onCreateView unpacks it; a
 * null or empty list reveals the no-data frame. When a row has a mobile number, its phone icon
 * starts a direct call to that number, and a failed start is reported with a short toast. Tapping
 * the row itself opens the own-profile screen when its user id equals the logged-in id, and
 * otherwise the details screen for another person, passing "toUserId".
 */
package cn.com.melvonex.lxx.module.school.homework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseFragment;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.school.homework.bean.HomeWorkBeanItem;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import java.util.ArrayList;

public class HomeworkUnSignUpFragment extends BaseFragment {
    private String currentUserId;
    private FrameLayout app_common_nodata;
    private ListView listView;
    private CommonAdapter<HomeWorkBeanItem> commonAdapter;
    private ArrayList<HomeWorkBeanItem> showDatas;
    /**
     * Activity captured in onCreateView; the phone click handler uses it both to start the call
     * and to show the failure toast.
     */
    private Activity mActivity;

    public static HomeworkUnSignUpFragment newInstance(ArrayList<HomeWorkBeanItem> showDatas) {
        HomeworkUnSignUpFragment homeworkUnSignFragment = new HomeworkUnSignUpFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", showDatas);
        homeworkUnSignFragment.setArguments(bundle);
        return homeworkUnSignFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View homeworkUnSignLayout = inflater.inflate(R.layout.school_homework_sign__list_view, container, false);
        listView = (ListView) homeworkUnSignLayout.findViewById(R.id.id_stickynavlayout_innerscrollview);
        app_common_nodata = (FrameLayout) homeworkUnSignLayout.findViewById(R.id.app_common_nodata);
        mActivity = getActivity();
        if (getArguments() != null) {
            showDatas = (ArrayList<HomeWorkBeanItem>) getArguments().getSerializable("data");
        }
        // A missing argument and an empty list both reveal the no-data frame; the adapter is built
        // over showDatas either way.
        if (showDatas == null || showDatas.size() == 0) {
            app_common_nodata.setVisibility(View.VISIBLE);
        }
        currentUserId = AccountUtils.getLoginAccount(getContext()).getUserId();
        //给控件赋值
        commonAdapter = new CommonAdapter<HomeWorkBeanItem>(getActivity(), showDatas, R.layout.school_notices_sign_list_signitem) {
            @Override
            public void convert(ViewHolder helper, final HomeWorkBeanItem item, int position) {
                helper.setText(R.id.notice_sign_name, TextUtils.isEmpty(item.getUserName()) ? "" : item.getUserName());
                if (!TextUtils.isEmpty(item.getAvatar())) {
                    GlideLoader.loadUrl(getActivity(), item.getAvatar(), (CircleImageView) helper.getView(R.id.notice_sign_head), R.mipmap.app_common_list_icon_man);
                } else {
                    ((CircleImageView) helper.getView(R.id.notice_sign_head)).setImageResource(R.mipmap.app_common_list_icon_man);
                }
                if (!TextUtils.isEmpty(item.getUserTypeName())) {
                    helper.getView(R.id.notice_sign_relationship).setVisibility(View.VISIBLE);
                    helper.setText(R.id.notice_sign_relationship, "(" + item.getUserTypeName() + ")");
                } else {
                    helper.getView(R.id.notice_sign_relationship).setVisibility(View.GONE);
                }
                // The icon and the listener are set in both branches, so a reused row never keeps
                // the previous item's number: a row without a mobile gets the no-phone icon and a
                // null listener.
                if (!TextUtils.isEmpty(item.getMobile())) {
                    helper.getImageView(R.id.notice_unsign_phone).setBackgroundResource(R.mipmap.school_notice_sign_list_phone);
                    helper.setOnClickListener(R.id.notice_unsign_phone, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //@permissions android.permission.CALL_PHONE
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.getMobile()));
                            // Any exception from startActivity, such as a SecurityException when
                            // the call permission is not granted, is caught and turned into a
                            // short toast asking the user to check that permission.
                            try {
                                mActivity.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(mActivity, "请检查您是否允许青鹿校园可以有拨打电话权限", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else {
                    helper.getImageView(R.id.notice_unsign_phone).setBackgroundResource(R.mipmap.school_notice_sign_list_nophone);
                    helper.getImageView(R.id.notice_unsign_phone).setOnClickListener(null);
                }
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes showDatas directly, which matches the row because the adapter
                // was built over this same list.
                if (showDatas != null) {
                    String userId = showDatas.get(position).getUserId();
                    // If currentUserId is null this test never matches, and the row opens the
                    // screen for another person.
                    if (!userId.equals(currentUserId)) {
                        Intent intent = new Intent(getContext(), AddressAddFriendsDetailsActivity.class);
                        intent.putExtra("toUserId", showDatas.get(position).getUserId());
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), AddressMeDetailsActivity.class);
                        intent.putExtra("toUserId", showDatas.get(position).getUserId());
                        getContext().startActivity(intent);
                    }
                }
            }
        });
        return homeworkUnSignLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the login account again through the attached activity and overwrites the id set in
        // onCreateView.
        currentUserId = AccountUtils.getLoginAccount(getActivity()).getUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
