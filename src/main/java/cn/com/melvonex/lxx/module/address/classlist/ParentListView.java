/*
 * Shows the parent page of a class member list: each row has an avatar, a name and a parent type,
 * with overlays for no data and no network. ClassListActivity fills it after each load by calling
 * clearShowDatas and then setShowDatas, and switches the no-network overlay with showNoNet. A tap
 * on that overlay asks the activity to reload through the refresh listener. A tap on a member
 * opens the logged-in user's own details screen or another user's details screen.
 */
package cn.com.melvonex.lxx.module.address.classlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.base.BaseView;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.common.multibaseadapter.CommonAdapter;
import cn.com.melvonex.lxx.common.multibaseadapter.ViewHolder;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsDetailsActivity;
import cn.com.melvonex.lxx.module.address.AddressMeDetailsActivity;
import cn.com.melvonex.lxx.module.address.classlist.bean.ClassListItemBean;

import java.util.ArrayList;

public class ParentListView extends BaseView {

    private ListView content_view;
    private FrameLayout app_common_nodata;
    private FrameLayout app_common_net;
    private CommonAdapter<ClassListItemBean> commonAdapter;
    /**
     * Set by ClassListActivity; while it is null, taps on the no-network overlay do nothing.
     */
    private ClassListActivity.refreshDataListener refreshDataListener;

    public ParentListView(Context mContext, Activity mActivity, int id) {
        super(mContext, mActivity, id);

    }

    @Override
    protected void initView() {
        view = View.inflate(mContext, R.layout.address_class_list_view, null);
        app_common_nodata = (FrameLayout) view.findViewById(R.id.app_common_nodata);
        app_common_net = (FrameLayout) view.findViewById(R.id.app_common_net);
        content_view = (ListView)view.findViewById(R.id.content_view);
    }

    @Override
    protected void setListener() {
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(refreshDataListener != null){
                    refreshDataListener.refreshList();
                }
            }
        });
        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the current data size are ignored.
                int size = commonAdapter.getData().size();
                if(size > 0 && size > position){
                    String userId = commonAdapter.getData().get(position).getUserId();
                    // String.valueOf turns a null userId into the text "null", so the comparison
                    // cannot throw on it. A null or empty id then opens no screen in either
                    // branch.
                    if (!AccountUtils.getLoginAccount(mContext).getUserId().equals(String.valueOf(userId))) {
                        Intent intent = new Intent(mContext, AddressAddFriendsDetailsActivity.class);
                        if (!TextUtils.isEmpty(userId)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("toUserId", userId);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    } else {
                        // Tapping one's own entry opens the self-details screen instead of the
                        // add-friend details, with the same toUserId extra.
                        Intent intent = new Intent(mContext, AddressMeDetailsActivity.class);
                        if (!TextUtils.isEmpty(userId)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("toUserId", userId);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initDate() {
        // The adapter is created here, so setShowDatas and item clicks depend on initDate having
        // run first.
        commonAdapter = new CommonAdapter<ClassListItemBean>(mActivity, R.layout.address_class_list_item) {
            @Override
            public void convert(ViewHolder holder, ClassListItemBean classListItemBean, int position) {
                // An empty avatar URL shows the default icon directly; otherwise the URL is loaded
                // through GlideLoader, which is also given the default icon.
                if (!TextUtils.isEmpty(classListItemBean.getAvatar())) {
                    GlideLoader.loadUrl(mActivity, classListItemBean.getAvatar(), holder.getCircleImageView(R.id.address_classlist_head), R.mipmap.app_common_list_icon_man);
                } else {
                    holder.getCircleImageView(R.id.address_classlist_head).setImageResource(R.mipmap.app_common_list_icon_man);
                }
                holder.setText(R.id.address_classlist_name, classListItemBean.getUserName() == null ? "" : classListItemBean.getUserName());
                // A parent type of X is shown as (X); a null name or a null type shows an empty
                // string.
                holder.setText(R.id.address_class_parent_name, classListItemBean.getParentType() == null ? "" : "(" + classListItemBean.getParentType() + ")");
            }
        };
        content_view.setAdapter(commonAdapter);
    }


    /**
     * Appends rather than replaces, so callers clear first. Null or empty input shows the no-data
     * overlay and leaves the adapter unchanged.
     */
    public void setShowDatas(ArrayList<ClassListItemBean> datas){
        if(datas != null && datas.size() > 0){
            app_common_nodata.setVisibility(View.GONE);
            commonAdapter.addAll(datas);
        }else{
            app_common_nodata.setVisibility(View.VISIBLE);
        }
    }
    public void clearShowDatas(){
        if(commonAdapter != null)commonAdapter.clear();
    }

    /**
     * The page-change calls from ClassListActivity do nothing for this page.
     */
    @Override
    public void onResume() {}

    @Override
    public void onPause() {}


    /**
     * The null check allows calls made before the layout is inflated.
     */
    public void showNoNet(boolean isShow){
        if(app_common_net != null){
            if(isShow){
                app_common_net.setVisibility(View.VISIBLE);
            }else {
                app_common_net.setVisibility(View.GONE);
            }
        }

    }

    public void setRefreshDataListener(ClassListActivity.refreshDataListener refreshDataListener) {
        this.refreshDataListener = refreshDataListener;
    }
}
