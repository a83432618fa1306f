/*
 * Shows the homework sign list handed in through the fragment arguments. Each row shows the
 * person's name, sign time, round avatar and, when present, a role label in brackets. The fragment
 * must be built with newInstance, because onCreateView reads the list back from the "data"
 * argument. A missing or empty list makes the no-data frame visible. Tapping a row compares that
 * row's user id with the logged-in user's id: a match opens the own-profile screen, any other id
 * opens the details screen for another person, and both pass the id as "toUserId".
 */
package cn.com.melvonex.lxx.module.school.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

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

public class HomeworkSignUpFragment extends BaseFragment {
    /**
     * Id of the logged-in account, read in onCreateView and read again in onActivityCreated; a row
     * whose user id equals it opens the own-profile screen.
     */
    private String currentUserId;
    private FrameLayout app_common_nodata;
    private ListView listView;
    private CommonAdapter<HomeWorkBeanItem> commonAdapter;
    private ArrayList<HomeWorkBeanItem> showDatas;

    /**
     * Puts the list into the arguments as a Serializable under the key "data", the same key
     * onCreateView reads it back from.
     */
    public static HomeworkSignUpFragment newInstance(ArrayList<HomeWorkBeanItem> showDatas) {
        HomeworkSignUpFragment homeworkSignFragment = new HomeworkSignUpFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", showDatas);
        homeworkSignFragment.setArguments(bundle);
        return homeworkSignFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View homeworkSignLayout = inflater.inflate(R.layout.school_homework_sign__list_view, container, false);
        listView = (ListView) homeworkSignLayout.findViewById(R.id.id_stickynavlayout_innerscrollview);
        app_common_nodata = (FrameLayout) homeworkSignLayout.findViewById(R.id.app_common_nodata);
        if (getArguments() != null){
            showDatas = (ArrayList<HomeWorkBeanItem>) getArguments().getSerializable("data");
        }
        // A missing argument and an empty list are treated alike: both reveal the no-data frame,
        // and the adapter below is still built over whatever showDatas holds.
        if (showDatas == null || showDatas.size() == 0){
            app_common_nodata.setVisibility(View.VISIBLE);
        }
        currentUserId = AccountUtils.getLoginAccount(getContext()).getUserId();
        //给控件赋值
        commonAdapter = new CommonAdapter<HomeWorkBeanItem>(getActivity(), showDatas, R.layout.school_notices_sign_list_parent_signitem) {
            @Override
            public void convert(ViewHolder helper, HomeWorkBeanItem item, int position) {
                // A null or empty user name becomes an empty string, so the name view shows blank
                // text.
                helper.setText(R.id.notice_sign_name, TextUtils.isEmpty(item.getUserName()) ? "" : item.getUserName());
                helper.setText(R.id.notice_sign_time, item.getSignDate());
                // With no avatar URL the head image view shows the default icon.
                if (!TextUtils.isEmpty(item.getAvatar())) {
                    GlideLoader.loadUrl(getActivity(), item.getAvatar(), (CircleImageView) helper.getView(R.id.notice_sign_head), R.mipmap.app_common_list_icon_man);
                } else {
                    ((CircleImageView) helper.getView(R.id.notice_sign_head)).setImageResource(R.mipmap.app_common_list_icon_man);
                }
                // The role name is wrapped in brackets, so a type name of "Parent" shows as
                // "(Parent)"; with no type name the view is set to GONE and takes no space in the
                // row.
                if (!TextUtils.isEmpty(item.getUserTypeName())) {
                    helper.getView(R.id.notice_sign_relationship).setVisibility(View.VISIBLE);
                    helper.setText(R.id.notice_sign_relationship, "(" + item.getUserTypeName() + ")");
                } else {
                    helper.getView(R.id.notice_sign_relationship).setVisibility(View.GONE);
                }

            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes showDatas directly, which matches the row because the adapter
                // was built over this same list.
                if (showDatas != null){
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


        return homeworkSignLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the login account again, this time through the attached activity, and overwrites
        // the id set in onCreateView.
        currentUserId = AccountUtils.getLoginAccount(getActivity()).getUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
