/*
 * Drop-down menu for a club activity's detail screen that offers edit and delete for the activity
 * held in activeDetailBean. The owner must call setActiveDetailBean before either action is
 * tapped, because both the edit intent and the delete request read that field. Edit opens
 * ActiveUpdateEditActiviey with the bean attached. Delete closes the menu and shows a bottom
 * confirm sheet that posts the activity and association ids. When the server returns 0, the sheet
 * closes and the optional finishSelfInterface is asked to finish the screen.
 */
package cn.com.melvonex.lxx.module.school.club.clubactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.active.ActiveDetailActivity;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveDetailBean;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class ActiveDetailPopWindow extends PopupWindow {

    private View conentView;
    private Context context;

    /**
     * Created on the first delete tap and reused after that; the sheet's own buttons close it
     * through this field.
     */
    private DeleteActivePupView deleteActivePupView;
    private ActiveDetailBean activeDetailBean;
    /**
     * Optional; if it is null, a successful delete only closes the sheet and the detail screen
     * stays open.
     */
    private ActiveDetailActivity.FinishSelfInterface finishSelfInterface;

    public ActiveDetailPopWindow(Activity context) {
        super();
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(
                R.layout.school_active_detail_popuwindow, null);
        context.getWindowManager().getDefaultDisplay().getHeight();
        // The display width is read once here, so the menu width stays fixed at a third of it plus
        // UIUtils.dip2px(context, 8f); on a 1080-pixel-wide display that is 360 plus that margin.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置popupwindow的View
        this.setContentView(conentView);
        // 设置popupwindow弹出窗体的宽
        this.setWidth(w / 3 + UIUtils.dip2px(context, 8f));
        // 设置popupwindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置popupwindow弹出窗体可点击
        this.setFocusable(true);
        // Together with focusable and the background set below, this lets a tap outside the menu
        // or the Back key close it.
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0000000000);
        // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        this.setBackgroundDrawable(dw);
        // 设置popupwindow弹出窗体动画效果
        this.setAnimationStyle(R.style.popuwindowShow);

        LinearLayout editLayout = (LinearLayout) conentView
                .findViewById(R.id.school_activedetail_edit);
        LinearLayout deleteLaout = (LinearLayout) conentView
                .findViewById(R.id.school_activedetail_delete);
        editLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The bean goes by serialization under the key activeDetailBean; it is whatever
                // setActiveDetailBean last stored, and the menu closes after the launch.
                Intent intent = new Intent(context, ActiveUpdateEditActiviey.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("activeDetailBean", activeDetailBean);
                intent.putExtras(bundle);
                context.startActivity(intent);
                dismiss();
            }
        });
        deleteLaout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both branches show the same sheet instance, so later delete taps reuse it; the
                // menu itself is dismissed in either case.
                if(deleteActivePupView == null){
                    deleteActivePupView = new DeleteActivePupView(context);
                    deleteActivePupView.show(context);
                }else{
                    deleteActivePupView.show(context);
                }
                ActiveDetailPopWindow.this.dismiss();
            }
        });
    }

    /**
     * 显示popupWindow
     * @param parent 弹出位置的锚点控件
     */
    public void  showPopupWindow(View parent) {

        // Calling this while the menu is showing closes it instead, so repeated anchor taps toggle
        // it. The x offset is half the anchor's layout-params width, so WRAP_CONTENT (-2) gives -1
        // and MATCH_PARENT (-1) gives 0, not half the drawn width.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, parent.getLayoutParams().width/2, UIUtils.dip2px(context,2.5f));
        } else {
            this.dismiss();
        }
    }

    public ActiveDetailBean getActiveDetailBean() {
        return activeDetailBean;
    }

    public void setActiveDetailBean(ActiveDetailBean activeDetailBean) {
        this.activeDetailBean = activeDetailBean;
    }

    /**
     * Bottom confirm sheet for deleting the activity; it is built with null data, so
     * generateCustomView receives null and ignores it.
     */
    private class DeleteActivePupView extends BottomPushPopupWindow<Void> {

        public DeleteActivePupView(Context context) {
            super(context, null);
        }

        @Override
        protected View generateCustomView(Void aVoid) {
            View view = LayoutInflater.from(context).inflate(R.layout.school_active_detail_delete_pop, null);
            final TextView deleteTV = (TextView) view.findViewById(R.id.delete_active);
            final TextView cancelTv = (TextView) view.findViewById(R.id.cancel_pop);
            deleteTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Posts the activity id and association id taken from activeDetailBean, and
                    // parses the response body as an Integer status.
                    OkHttpUtils.post(API.ASSOCIATION_ACTIVITY_DELETE)
                            .params("activityId",activeDetailBean.getActivityId())
                            .params("associationId",activeDetailBean.getAssociationId())
                            .execute(new JsonCallback<Integer>(Integer.class, context) {
                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    super.onError(call, response, e);
                                    // The base callback runs first, then a toast reports the
                                    // failure; the sheet stays open so the user can tap delete
                                    // again.
                                    Toast.makeText(context, "取消活动失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(Integer integer, Call call, Response response) {
                                    // Only a status of 0 closes the sheet and finishes the screen;
                                    // any other value leaves the sheet open and shows no message.
                                    if(integer.equals(0)){
                                        deleteActivePupView.dismiss();
                                        if(finishSelfInterface != null){
                                            finishSelfInterface.finishActiviey();
                                        }
                                    }
                                }


                            });

                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the sheet; no request is sent.
                    deleteActivePupView.dismiss();
                }
            });
            return view;
        }
    }

    public void setFinishSelfInterface(ActiveDetailActivity.FinishSelfInterface finishSelfInterface){
        this.finishSelfInterface = finishSelfInterface;
    }
}
