/*
 * Lists the people passed in as NoticeDetailBeanItem rows, each with a name, an avatar, an
 * optional type label in parentheses and a phone button that places a call. The list arrives
 * through newInstance's arguments and is read back in onCreateView. An absent or empty list only
 * reveals the no-data placeholder. Tapping a row opens one of two detail screens, chosen by
 * whether the row's user id matches the logged-in account's id, which is read in onCreateView and
 * again in onActivityCreated.
 */
package cn.com.melvonex.lxx.module.school.notice;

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
import cn.com.melvonex.lxx.module.school.notice.bean.NoticeDetailBeanItem;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import java.util.ArrayList;

public class NoticeUnSignUpFragment extends BaseFragment {

    private CommonAdapter<NoticeDetailBeanItem> commonAdapter;
    /**
     * Rows to display; the adapter and the row-click handler both read this same list, so a click
     * position indexes it directly.
     */
    private ArrayList<NoticeDetailBeanItem> showDatas;
    private ListView listView;
    private FrameLayout app_common_nodata;
    /**
     * Logged-in account's user id, compared with each tapped row's id to choose which detail
     * screen opens.
     */
    private String currentUserId;
    /**
     * Activity captured in onCreateView, used by the phone button both to start the call and to
     * show the failure toast.
     */
    private Activity mActivity;

    /**
     * Puts the list in the arguments bundle under "data", where onCreateView reads it back;
     * arguments stay with the fragment when the system re-creates it, unlike constructor
     * parameters.
     */
    public static NoticeUnSignUpFragment newInstance(ArrayList<NoticeDetailBeanItem> showData) {
        NoticeUnSignUpFragment fragment = new NoticeUnSignUpFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", showData);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.school_notices_sign__list_view, container, false);
        listView = (ListView) inflate.findViewById(R.id.id_stickynavlayout_innerscrollview);
        app_common_nodata = (FrameLayout) inflate.findViewById(R.id.app_common_nodata);
        mActivity = getActivity();
        // No arguments leaves showDatas null, which the next check treats the same as an empty
        // list.
        if (getArguments() != null)
            showDatas = (ArrayList<NoticeDetailBeanItem>) getArguments().getSerializable("data");
        // With nothing to show, only the placeholder is made visible; no adapter or click listener
        // is installed.
        if (showDatas == null || showDatas.size() == 0) {
            app_common_nodata.setVisibility(View.VISIBLE);
        } else {
            currentUserId = AccountUtils.getLoginAccount(getContext()).getUserId();
            commonAdapter = new CommonAdapter<NoticeDetailBeanItem>(getActivity(), showDatas, R.layout.school_notices_sign_list_signitem) {
                @Override
                public void convert(ViewHolder helper, final NoticeDetailBeanItem item, int position) {
                    // A null or empty name is written as an empty string, so the name text is set
                    // on every bind.
                    helper.setText(R.id.notice_sign_name, TextUtils.isEmpty(item.getUserName()) ? "" : item.getUserName());
                    // Rows without an avatar URL get the default icon directly; with a URL, the
                    // same icon is passed to the loader as its fallback.
                    if (!TextUtils.isEmpty(item.getAvatar())) {
                        GlideLoader.loadUrl(getActivity(), item.getAvatar(), (CircleImageView) helper.getView(R.id.notice_sign_head), R.mipmap.app_common_list_icon_man);
                    } else {
                        ((CircleImageView) helper.getView(R.id.notice_sign_head)).setImageResource(R.mipmap.app_common_list_icon_man);
                    }
                    // A type label, if present, is wrapped in parentheses, so X shows as (X);
                    // otherwise the view is set GONE and takes no space.
                    if (!TextUtils.isEmpty(item.getUserTypeName())) {
                        helper.getView(R.id.notice_sign_relationship).setVisibility(View.VISIBLE);
                        helper.setText(R.id.notice_sign_relationship, "(" + item.getUserTypeName() + ")");
                    } else {
                        helper.getView(R.id.notice_sign_relationship).setVisibility(View.GONE);
                    }
                    // With a number, the button shows the phone icon and dials that number on tap.
                    if (!TextUtils.isEmpty(item.getMobile())) {
                        helper.getImageView(R.id.notice_unsign_phone).setBackgroundResource(R.mipmap.school_notice_sign_list_phone);
                        helper.setOnClickListener(R.id.notice_unsign_phone, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_CALL places the call without a dialer confirmation and
                                // needs the call-phone permission; if starting it throws, for
                                // example because that permission is missing, the catch shows a
                                // short toast asking the user to check it instead of crashing.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + item.getMobile()));
                                try {
                                    mActivity.startActivity(intent);
                                } catch (Exception e) {
                                    Toast.makeText(mActivity, "请检查您是否允许青鹿校园可以有拨打电话权限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        // Without a number, the icon switches and the listener is cleared, so a
                        // row view reused from a row that had a number does not keep dialing that
                        // old number.
                        helper.getImageView(R.id.notice_unsign_phone).setBackgroundResource(R.mipmap.school_notice_sign_list_nophone);
                        helper.getImageView(R.id.notice_unsign_phone).setOnClickListener(null);
                    }
                }
            };

            listView.setAdapter(commonAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row's user id picks the screen: another user's id opens the
                    // friend details activity, the logged-in user's own id opens the personal
                    // details activity; both receive the id as "toUserId".
                    if (showDatas != null) {
                        String userId = showDatas.get(position).getUserId();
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
        }
        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the logged-in user id again once the activity exists; this runs after
        // onCreateView, so it also covers the empty-list case where onCreateView skipped the read.
        currentUserId = AccountUtils.getLoginAccount(getActivity()).getUserId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
