/*
 * Builds the drop-down menu shown from the class list's edit button, with entries to add members,
 * remove members, open class settings and bind children. The constructor inflates the layout,
 * sizes and styles the window, and wires each entry to start its screen with the class details
 * passed to the constructor. Screens started for a result report back to the activity given here,
 * not to this window.
 */
package cn.com.melvonex.lxx.module.address.classlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.module.address.classlist.addmembers.Class_Add_members_Activity;
import cn.com.melvonex.lxx.module.address.classlist.bindchild.BindChildrenActivity;
import cn.com.melvonex.lxx.module.address.classlist.classsetting.ClassSettingActivity;
import cn.com.melvonex.lxx.module.address.classlist.removeclassmembers.RemoveMembersActivity;

public class ClassListPopWindow extends PopupWindow {


    private Context context;
    private View conentView;

    /**
     * An Activity is required rather than a plain Context, for its window manager and for
     * startActivityForResult.
     */
    public ClassListPopWindow(final Activity context, final String classId, final String className, final String classAdvser, final String adviserId) {

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.address_classlist_main_popuwindow, null);

        context.getWindowManager().getDefaultDisplay().getHeight();
        // The window is a third of the display width plus 8dp wide; on a 1080-pixel-wide display
        // that is 360 pixels plus the pixel size of 8dp. Its height wraps the menu content.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        // 设置弹出窗体的View
        this.setContentView(conentView);
        // 设置弹出窗体的宽
        this.setWidth(w / 3 + UIUtils.dip2px(context,8));
        // 设置弹出窗体的高
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside the menu or the back key dismiss it.
        this.setOutsideTouchable(true);
        this.update();

        // A fully transparent background is set because, on older platform versions, a PopupWindow
        // with no background drawable does not dismiss on outside touches.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popuwindowShow);

        LinearLayout classlist_pop_add_frend = (LinearLayout) conentView.findViewById(R.id.classlist_pop_add_frend);
        LinearLayout classlist_pop_remove_frend = (LinearLayout) conentView.findViewById(R.id.classlist_pop_remove_frend);
        LinearLayout classlist_class_setting = (LinearLayout) conentView.findViewById(R.id.classlist_class_setting);
        LinearLayout classlist_pop_bindchild = (LinearLayout) conentView.findViewById(R.id.classlist_pop_bindchild);






        classlist_pop_add_frend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context,Class_Add_members_Activity.class);
                intent.putExtra("classId", classId);
                context.startActivity(intent);
                dismiss();
            }
        });

        // Remove needs a non-empty class id and uses request code 1; with no id the menu just
        // closes.
        classlist_pop_remove_frend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,RemoveMembersActivity.class);
                if(!TextUtils.isEmpty(classId)){
                    intent.putExtra("classId", classId);
                    context.startActivityForResult(intent, 1);
                }
                dismiss();
            }
        });

        // Settings uses request code 123 and is skipped only for a null id, so an empty id still
        // opens it.
        classlist_class_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ClassSettingActivity.class);
                if(classId != null){
                    intent.putExtra("classId",classId);
                    context.startActivityForResult(intent,123);
                }
                dismiss();
            }
        });

        classlist_pop_bindchild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BindChildrenActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("className", className);
                bundle.putString("classId", classId);
                bundle.putString("adviserName", classAdvser);
                bundle.putString("operatorId", adviserId);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });



    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Works as a toggle, so a second call while the menu is shown dismisses it. The x offset
        // is half the anchor's layout-params width; a wrap_content or match_parent width is a
        // negative constant, giving an offset of -1 or 0.
        if (!this.isShowing()) {
            showAsDropDown(parent, parent.getLayoutParams().width/2, UIUtils.dip2px(context,2.5f));
        } else {
            this.dismiss();
        }
    }
}
