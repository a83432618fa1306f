/*
 * Drop-down menu offering edit and delete actions for one activity, built on PopupWindow. The
 * caller supplies the activity through setActiveDetailBean and, optionally, a finish callback
 * through setFinishSelfInterface, then toggles the menu with showPopupWindow. Edit hands the
 * stored bean to the update screen. Delete opens a reusable bottom confirmation sheet. Its confirm
 * button posts the activity id to the delete endpoint, and on a zero result it closes the sheet
 * and invokes the finish callback. The menu dismisses itself after either choice.
 */
package cn.com.melvonex.lxx.module.school.active;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.config.API;
import cn.com.melvonex.lxx.config.callback.JsonCallback;
import cn.com.melvonex.lxx.module.school.active.bean.ActiveDetailBean;
import cn.com.melvonex.lxx.ui.buttompopuwindow.BottomPushPopupWindow;

import com.lzy.okhttputils.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 活动详情界面弹出的编辑pop
 */

public class ActiveDetailPopWindow extends PopupWindow {
    private Context context;
    private View conentView;
    private DeleteActivePupView deleteActivePupView;
    /**
     * Set by the caller before the menu is used. The edit intent and the delete request both read
     * it at click time, so a later set takes effect on the next click.
     */
    private ActiveDetailBean activeDetailBean;
    /**
     * Optional. Only the successful delete path calls it, and a null value just skips that step.
     */
    private ActiveDetailActivity.FinishSelfInterface finishSelfInterface;

    public ActiveDetailPopWindow(final Activity context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the PopupWindow itself hosts the view.
        conentView = inflater.inflate(R.layout.school_active_detail_popuwindow, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        // The width set below is a third of the display width plus an 8 dp offset. On a
        // 1080-pixel-wide display the third alone is 360 pixels; the height h is read but not used
        // for sizing.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w / 3 + UIUtils.dip2px(context, 8));
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置点击外部可关闭弹出窗体
        this.setOutsideTouchable(true);
        this.update();
        // A fully transparent ARGB colour, so the menu's own layout is its only visible surface.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popuwindowShow);
        LinearLayout editLayout = (LinearLayout) conentView
                .findViewById(R.id.school_activedetail_edit);
        LinearLayout deleteLaout = (LinearLayout) conentView
                .findViewById(R.id.school_activedetail_delete);

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes the current bean as a Serializable extra under the key activeDetailBean.
                // The menu is then dismissed so it does not stay over the new screen.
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
                // The confirmation sheet is created on first use and kept, so later delete taps
                // reuse the same instance. Both branches then show it, and this menu closes.
                if (deleteActivePupView == null) {
                    deleteActivePupView = new DeleteActivePupView(context);
                    deleteActivePupView.show(context);
                } else {
                    deleteActivePupView.show(context);
                }
                dismiss();
            }
        });

    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Acts as a toggle: a second call while the menu is visible hides it. The x offset is half
        // the anchor's layout-params width, so an explicit 200-pixel width shifts it 100 pixels,
        // while MATCH_PARENT (-1) gives 0 and WRAP_CONTENT (-2) gives -1.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2,
                    UIUtils.dip2px(context, 2.5f));
        } else {
            this.dismiss();
        }
    }

    /**
     * Bottom confirmation sheet for deleting the activity. It carries no data, so its type
     * argument is Void and the constructor passes null.
     */
    private class DeleteActivePupView extends BottomPushPopupWindow<Void> {
        public DeleteActivePupView(Context context) {
            super(context, null);
        }

        @Override
        protected View generateCustomView(Void aVoid) {
            // Builds the sheet content. It uses the outer menu's context, bean and callback, and
            // it refers to itself through the outer deleteActivePupView field.
            View view = LayoutInflater.from(context).inflate(R.layout.school_active_detail_delete_pop, null);
            TextView deleteTV = (TextView) view.findViewById(R.id.delete_active);
            TextView cancelTv = (TextView) view.findViewById(R.id.cancel_pop);
            deleteTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts the activity id, and the server answers with an integer where 0 means
                    // success. On success the sheet closes and the finish callback runs. Any other
                    // value, or a request error, shows the same failure toast and leaves the sheet
                    // open.
                    OkHttpUtils.post(API.SCHOOL_ACTIVE_DELETE)
                            .tag(this)
                            .params("activityId", activeDetailBean.getActivityId())
                            .execute(new JsonCallback<Integer>(Integer.class, context) {
                                @Override
                                public void onError(Call call, Response response, Exception e) {
                                    Toast.makeText(context, "取消活动失败", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(Integer integer, Call call, Response response) {
                                    if (integer.equals(0)) {
                                        deleteActivePupView.dismiss();
                                        if (finishSelfInterface != null) {
                                            finishSelfInterface.finishActiviey();
                                        }
                                    } else {
                                        Toast.makeText(context, "取消活动失败", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteActivePupView.dismiss();
                }
            });
            return view;
        }
    }


    public ActiveDetailBean getActiveDetailBean() {
        return activeDetailBean;
    }

    public void setActiveDetailBean(ActiveDetailBean activeDetailBean) {
        this.activeDetailBean = activeDetailBean;
    }

    public void setFinishSelfInterface(ActiveDetailActivity.FinishSelfInterface finishSelfInterface) {
        this.finishSelfInterface = finishSelfInterface;
    }
}
