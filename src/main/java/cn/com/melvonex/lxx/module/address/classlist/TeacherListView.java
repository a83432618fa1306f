/*
 * Shows a class's teacher roster in the shared class-list layout. Each row has an avatar, a name,
 * the lesson name in brackets, and a badge that appears only for an adviser. initView finds the
 * list and its no-data and no-network overlays, and initDate attaches the adapter that fills each
 * row. setListener makes the network overlay trigger a refresh callback and makes each row open a
 * profile screen. Callers reload rows with clearShowDatas followed by setShowDatas, and toggle the
 * network overlay with showNoNet.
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

/**
 * 老師列表頁面
 */

public class TeacherListView extends BaseView {

    private ListView content_view;
    private CommonAdapter<ClassListItemBean> commonAdapter;
    private FrameLayout app_common_nodata;
    private FrameLayout app_common_net;
    /**
     * Callback supplied by setRefreshDataListener. While it is null, taps on the network overlay
     * are ignored.
     */
    private ClassListActivity.refreshDataListener refreshDataListener;

    public TeacherListView(Context mContext, Activity mActivity, int viewId) {
        super(mContext, mActivity, viewId);
    }

    @Override
    protected void initView() {
        view = View.inflate(mContext, R.layout.address_class_list_view, null);
        app_common_nodata = (FrameLayout) view.findViewById(R.id.app_common_nodata);
        app_common_net = (FrameLayout) view.findViewById(R.id.app_common_net);
        content_view = (ListView) view.findViewById(R.id.content_view);
    }

    @Override
    public void onResume() {

    }

    @Override
    protected void setListener() {
        // app_common_net is used directly here, so initView must have run before setListener.
        app_common_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (refreshDataListener != null) {
                    refreshDataListener.refreshList();
                }
            }
        });

        content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row list is read at tap time, so initDate must have run by then. With 5
                // teachers, positions 0 to 4 are read; any position at or past the size, and any
                // tap on an empty adapter, is dropped.
                int s = commonAdapter.getData().size();
                if (s > 0) {
                    if (s > position) {
                        String userId = commonAdapter.getData().get(position).getUserId();
                        // A null id becomes the text "null" through String.valueOf, so the equals
                        // call does not throw. The logged-in user's own row goes to the
                        // own-profile screen, and every other row goes to the add-friend details
                        // screen.
                        if (!AccountUtils.getLoginAccount(mContext).getUserId().equals(String.valueOf(userId))) {
                            Intent intent = new Intent(mContext,
                                    AddressAddFriendsDetailsActivity.class);
                            // A null or empty id leaves the built intent unstarted, so nothing
                            // opens.
                            if (!TextUtils.isEmpty(userId)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("toUserId", userId);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(mContext,
                                    AddressMeDetailsActivity.class);
                            if (!TextUtils.isEmpty(userId)) {
                                Bundle bundle = new Bundle();
                                bundle.putString("toUserId", userId);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initDate() {
        commonAdapter = new CommonAdapter<ClassListItemBean>(mActivity, R.layout.address_class_list_item) {
            @Override
            public void convert(ViewHolder holder, final ClassListItemBean classListItemBean, int position) {
                // A null or empty avatar URL sets the default icon directly without calling the
                // loader. A real URL is loaded with that same icon passed along.
                if (!TextUtils.isEmpty(classListItemBean.getAvatar())) {
                    GlideLoader.loadUrl(mActivity, classListItemBean.getAvatar(), holder.getCircleImageView(R.id.address_classlist_head), R.mipmap.app_common_list_icon_man);
                } else {
                    holder.getCircleImageView(R.id.address_classlist_head).setImageResource(R.mipmap.app_common_list_icon_man);
                }
                holder.setText(R.id.address_classlist_name, classListItemBean.getUserName() == null ? "" : classListItemBean.getUserName());
                // A lesson name such as "Math" shows as "(Math)". A null or empty lesson name
                // shows nothing, so no empty brackets appear.
                holder.setText(R.id.address_class_parent_name, TextUtils.isEmpty(classListItemBean.getLessonName()) ? "" : "(" + classListItemBean.getLessonName() + ")");
                // Only an adviser value of 1 shows the badge; 0 and any other value, such as 2 or
                // -1, hide it. Every branch sets the visibility explicitly, so each bind decides
                // the badge afresh.
                if (classListItemBean.getAdviser() == 0) {
                    holder.getView(R.id.address_class_adviser).setVisibility(View.GONE);
                } else if (classListItemBean.getAdviser() == 1) {
                    holder.getView(R.id.address_class_adviser).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.address_class_adviser).setVisibility(View.GONE);
                }
            }
        };
        content_view.setAdapter(commonAdapter);
    }


    @Override
    public void onPause() {

    }


    /**
     * Non-empty input hides the no-data overlay and appends the rows without clearing existing
     * ones, so refills call clearShowDatas first. Null or empty input only shows the overlay. The
     * adapter is used unguarded here, which requires initDate to have run.
     */
    public void setShowDatas(ArrayList<ClassListItemBean> showBean) {
        if (showBean != null && showBean.size() > 0) {
            app_common_nodata.setVisibility(View.GONE);
            commonAdapter.addAll(showBean);
        } else {
            app_common_nodata.setVisibility(View.VISIBLE);
        }
    }

    public void clearShowDatas() {
        // The null check makes this a no-op if initDate has not yet created the adapter.
        if (null != commonAdapter) {
            commonAdapter.clear();
        }
    }

    public void showNoNet(boolean isShow) {
        // Guarded so it can be called before initView without throwing.
        if (app_common_net != null) {
            if (isShow) {
                app_common_net.setVisibility(View.VISIBLE);
            } else {
                app_common_net.setVisibility(View.GONE);
            }
        }
    }

    public void setRefreshDataListener(ClassListActivity.refreshDataListener refreshDataListener) {
        this.refreshDataListener = refreshDataListener;
    }
}
