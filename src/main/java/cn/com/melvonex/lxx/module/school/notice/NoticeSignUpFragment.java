/*
 * Shows a fixed list of users taken from the list passed to newInstance, each with name, sign
 * time, avatar and an optional user type; no network request is made. When the list is missing or
 * empty, the no-data view is shown. Tapping a row opens AddressMeDetailsActivity when the row's
 * user id equals the logged-in user's id, and AddressAddFriendsDetailsActivity otherwise. Both
 * screens receive that id as toUserId.
 */
package cn.com.melvonex.lxx.module.school.notice;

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
import cn.com.melvonex.lxx.module.school.notice.bean.NoticeDetailBeanItem;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import java.util.ArrayList;

public class NoticeSignUpFragment extends BaseFragment {


    private FrameLayout app_common_nodata;

    private ListView listView;

    private ArrayList<NoticeDetailBeanItem> showDatas;

    private String currentUserId;



    /**
     * 创建一个fragment实例
     * */
    public static NoticeSignUpFragment newInstance(ArrayList<NoticeDetailBeanItem> data){
        // Passes the list through the fragment arguments under the key "data", which onCreateView
        // reads back. The framework keeps arguments when it recreates the fragment.
        NoticeSignUpFragment noticeSignUpFragment=new NoticeSignUpFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("data",data);
        noticeSignUpFragment.setArguments(bundle);
        return noticeSignUpFragment;
    }

    private CommonAdapter<NoticeDetailBeanItem> commonAdapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // manager adds the view.
        View view=inflater.inflate(R.layout.school_notices_sign__list_view,container,false);
        listView=(ListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        app_common_nodata = (FrameLayout)view.findViewById(R.id.app_common_nodata);
        if (getArguments()!=null){
            // Unchecked cast; the elements are taken to be the NoticeDetailBeanItem list that
            // newInstance stored.
            showDatas=(ArrayList)getArguments().getSerializable("data");

        }
        if (showDatas==null||showDatas.size()==0){
            app_common_nodata.setVisibility(View.VISIBLE);
        }
        // Read here so the click handler can tell the user's own row from other rows;
        // onActivityCreated reads it again.
        currentUserId = AccountUtils.getLoginAccount(getContext()).getUserId();
        commonAdapter = new CommonAdapter<NoticeDetailBeanItem>(getActivity(), showDatas, R.layout.school_notices_sign_list_parent_signitem) {
            @Override
            public void convert(ViewHolder helper, NoticeDetailBeanItem item, int position) {
                // An empty name shows as blank text. Without an avatar URL the default icon is set
                // directly; with one, the same icon is also passed to GlideLoader.loadUrl.
                helper.setText(R.id.notice_sign_name, TextUtils.isEmpty(item.getUserName()) ? "" : item.getUserName());
                helper.setText(R.id.notice_sign_time, item.getSignDate());
                if (!TextUtils.isEmpty(item.getAvatar())) {
                    GlideLoader.loadUrl(getActivity(), item.getAvatar(), (CircleImageView) helper.getView(R.id.notice_sign_head), R.mipmap.app_common_list_icon_man);
                } else {
                    ((CircleImageView) helper.getView(R.id.notice_sign_head)).setImageResource(R.mipmap.app_common_list_icon_man);
                }
                // A non-empty user type is shown in parentheses, so a value X appears as "(X)";
                // otherwise the label is hidden.
                if (!TextUtils.isEmpty(item.getUserTypeName())) {
                    helper.getView(R.id.notice_sign_relationship).setVisibility(View.VISIBLE);
                    helper.setText(R.id.notice_sign_relationship, "(" + item.getUserTypeName() + ")");
                }else {
                    helper.getView(R.id.notice_sign_relationship).setVisibility(View.GONE);
                }


            }
        };
        listView.setAdapter(commonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (showDatas != null) {
                    // Comparing this id with currentUserId decides which details screen opens; it
                    // is started from the fragment's context.
                    String userId = showDatas.get(i).getUserId();

                    if (!userId.equals(currentUserId)) {
                        Intent intent = new Intent(getContext(), AddressAddFriendsDetailsActivity.class);
                        intent.putExtra("toUserId", showDatas.get(i).getUserId());
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), AddressMeDetailsActivity.class);
                        intent.putExtra("toUserId", showDatas.get(i).getUserId());
                        getContext().startActivity(intent);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Overwrites the value read in onCreateView with the account that is logged in when the
        // activity is created.
        currentUserId = AccountUtils.getLoginAccount(getActivity()).getUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
