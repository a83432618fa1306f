/*
 * Popup menu shown as a dropdown below an anchor view, with two entries that report taps to
 * optional add-member and remove-member callbacks. It is focusable and touchable outside, and its
 * transparent background lets outside taps close it. Calling showPopupWindow while it is open
 * closes it instead.
 */
package cn.com.melvonex.lxx.module.school.club.member;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.utils.UIUtils;

public class ClubMemberManagePopWindow extends PopupWindow {
	private Context context;
	private View conentView;

	public ClubMemberManagePopWindow(final Activity context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the layout's own root layout params are not applied.
		conentView = inflater.inflate(R.layout.club_member_manage_view_layout, null);
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// Width is a third of the display width plus 8dp in pixels. A 1080-pixel-wide display
		// gives 360 plus that pixel amount.
		this.setWidth(w/3 + UIUtils.dip2px(context,8));
		// 设置弹出窗体的高
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();

		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popuwindowShow);

		// talkLayout fires the add callback and addLayout fires the remove callback, matching the
		// comments below.
		LinearLayout talkLayout = (LinearLayout) conentView.findViewById(R.id.im_pop_talk_more);
		LinearLayout addLayout = (LinearLayout) conentView.findViewById(R.id.im_pop_add_frends);
		//添加成员
		talkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unlike the remove entry, this one leaves the popup open after the callback.
				if(addMembersListener!=null)
					addMembersListener.onAddMembersListener();
			}
		});
		//移除成员
		addLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(removeMembersListener!=null)
					removeMembersListener.onRemoveMembersListener();
				// Dismisses even when no remove listener is set.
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
		// The x offset is half of the anchor's layout-params width. A WRAP_CONTENT width (-2)
		// gives -1, and MATCH_PARENT (-1) gives 0 under integer division.
		if (!this.isShowing()) {
			// 以下拉方式显示popupwindow
			this.showAsDropDown(parent, parent.getLayoutParams().width / 2, UIUtils.dip2px(context,2.5f));
		} else {
			this.dismiss();
		}
	}

	public interface RemoveMembersListener{
		void onRemoveMembersListener();
	}
	public interface AddMembersListener{
		void onAddMembersListener();
	}
	/**
	 * Both listeners stay null until set, and the click handlers check for null, so each callback
	 * is optional.
	 */
	private AddMembersListener addMembersListener;
	private RemoveMembersListener removeMembersListener;


	public void setRemoveMembersListener(RemoveMembersListener removeMembersListener) {
		this.removeMembersListener = removeMembersListener;
	}

	public void setAddMembersListener(AddMembersListener addMembersListener) {
		this.addMembersListener = addMembersListener;
	}
}
