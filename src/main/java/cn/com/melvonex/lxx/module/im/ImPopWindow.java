/*
 * A dropdown menu with two entries, one opening NewChatRoomActivity and one opening
 * AddressAddFriendsActivity, and each closes the popup after starting its activity. The
 * constructor inflates the layout, sizes and styles the window, and wires both click handlers.
 * showPopupWindow is the entry point for callers: it opens the menu below an anchor view, or
 * closes it if it is already open.
 */
package cn.com.melvonex.lxx.module.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.utils.UIUtils;
import cn.com.melvonex.lxx.module.address.AddressAddFriendsActivity;
import cn.com.melvonex.lxx.module.address.chatroom.NewChatRoomActivity;

public class ImPopWindow extends PopupWindow {

    private Context context;
    private View conentView;

    public ImPopWindow(final Activity context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.im_main_popuwindow, null);
        context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // Width is one third of the screen width plus the UIUtils.dip2px value for 8. For example,
        // a 1080-pixel-wide display gives 360 plus that converted margin.
        this.setWidth(w / 3 + UIUtils.dip2px(context, 8));
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        this.setContentView(conentView);
        this.setFocusable(true);
        // Together with the background drawable set below, this lets a touch outside the popup
        // dismiss it.
        this.setOutsideTouchable(true);
        this.update();
        // A fully transparent background. PopupWindow needs some background before outside touches
        // can dismiss it, and a transparent one keeps the layout's own look.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.popuwindowShow);

        LinearLayout talkLayout = (LinearLayout) conentView.findViewById(R.id.im_pop_talk_more);
        LinearLayout addLayout = (LinearLayout) conentView.findViewById(R.id.im_pop_add_frends);

        talkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, NewChatRoomActivity.class));
                dismiss();
            }
        });
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, AddressAddFriendsActivity.class));
                dismiss();
            }
        });

    }

    public void showPopupWindow(View parent) {

        // Calling this repeatedly toggles the menu, so one anchor button can both open and close
        // it.
        if (!this.isShowing()) {
            // The x offset is half the width declared in the anchor's layout params, not its
            // measured width. A declared width of 48 shifts the menu 24 pixels right.
            this.showAsDropDown(parent, parent.getLayoutParams().width / 2, UIUtils.dip2px(context, 2.5f));
        } else {
            this.dismiss();
        }
    }

}
