/*
 * Shows a grid of group members and can add an "add" cell and a "delete" cell after them. The
 * constructor picks one of three layouts once, based on whether the logged-in user owns the group
 * and whether invites are allowed. getCount and getView both use showType and isDeleteMode.
 * Tapping the delete cell sets isDeleteMode and calls notifyDataSetChanged, which rebuilds every
 * cell and its click listener for the new mode. Taps on member cells go to AvatarClickedCallback;
 * taps on the add cell and confirmed deletions go to OnMemberOperationListener.
 */
package cn.com.melvonex.lxx.module.im.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvonex.lxx.R;
import cn.com.melvonex.lxx.common.glideimageloader.GlideLoader;
import cn.com.melvonex.lxx.module.account.AccountUtils;
import cn.com.melvonex.lxx.module.im.bean.GroupMemberItem;
import cn.com.melvonex.lxx.ui.imageview.CircleImageView;

import java.util.ArrayList;

public class GroupMemberAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<GroupMemberItem> members = new ArrayList<>();
	/**
	 * Public flag that the delete cell sets to true. While it is true, the add and delete cells
	 * are hidden and every member except the owner shows a delete badge.
	 */
	public boolean isDeleteMode = false;
	private OnMemberOperationListener mListener;
	private String ownerId;
	private boolean isAllowInvites;
	private String currentUserId;
	/**
	 * Holds the shrink animator started by the most recent deletion tap.
	 */
	private ObjectAnimator mAnimatorMember;
	private int showType = -1; // 显示类型 0为群主显示添加和删除按钮  1为群组开启邀请显示添加按钮  2为未开启邀请只显示群成员
	private AvatarClickedCallback avatarClickedCallback;

	public GroupMemberAdapter(Context mContext, String ownerId, ArrayList<GroupMemberItem> members,
							  boolean isAllowInvites, OnMemberOperationListener memberOperListener) {
		this.mContext = mContext;
		this.ownerId = ownerId;
		this.isAllowInvites = isAllowInvites;
		this.mLayoutInflater = LayoutInflater.from(mContext);
		this.members  =members;
		this.mListener = memberOperListener;
		// ownerId must not be null, since equals is called on it. Example: with owner "u1",
		// logging in as "u1" gives 0; logging in as "u2" gives 1 if invites are allowed and 2 if
		// not.
		if (ownerId.equals(AccountUtils.getLoginAccount(mContext).getUserId())) {
			showType = 0;
		} else if (isAllowInvites&&!ownerId.equals(AccountUtils.getLoginAccount(mContext).getUserId())) {
			showType = 1;
		} else if (!isAllowInvites&&!ownerId.equals(AccountUtils.getLoginAccount(mContext).getUserId())) {
			showType = 2;
		}
		currentUserId = AccountUtils.getLoginAccount(mContext).getUserId();
	}

	@Override
	public int getCount() {
		// Member cells come first, then the extra cells. With 5 members, type 0 gives 7 cells (add
		// at 5, delete at 6), type 1 gives 6 cells (add at 5) and type 2 gives 5. A null or empty
		// list gives 0, so neither the add cell nor the delete cell appears.
		return members!=null && members.size() > 0 ?
				showType == 0 ? members.size()+2 : showType ==1? members.size()+1: members.size() :0;
	}

	@Override
	public GroupMemberItem getItem(int position) {
		// Positions past the end of the member list are the add and delete cells, and they map to
		// null.
		return position < members.size() ? members.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a fresh cell and ignores convertView. The visibility and listener
		// set below therefore always start from the layout's defaults.
		ViewHolder viewHolder = new ViewHolder();
		final View view = mLayoutInflater.inflate(R.layout.im_chat_room_gridview_item, null);
		viewHolder.iv_avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
		viewHolder.badge_delete = (ImageView) view.findViewById(R.id.badge_delete);
		viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		if(showType == 0) {
			//单独处理“+”和“-”按钮
			if (position == getCount() - 1) {// 删除群成员按钮
				viewHolder.iv_avatar.setImageResource(R.drawable.groupchat_delete_selector);
				viewHolder.tv_name.setText("");
				if (!isDeleteMode) {
					view.setVisibility(View.VISIBLE);
				} else {
					// In delete mode the extra cells are removed from the layout, so only members
					// remain visible.
					view.setVisibility(View.GONE);
					viewHolder.badge_delete.setVisibility(View.GONE);
				}
			} else if (position == getCount() - 2) {// 添加群成员按钮
				viewHolder.iv_avatar.setImageResource(R.drawable.groupchat_add_selector);
				viewHolder.tv_name.setText("");
				if (!isDeleteMode) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
					viewHolder.badge_delete.setVisibility(View.GONE);
				}

			} else {
				GroupMemberItem users = getItem(position);
				GlideLoader.loadUrl(mContext, users.getAvatar(), viewHolder.iv_avatar,R.mipmap.app_common_list_icon_man);
				viewHolder.tv_name.setText(users.getUserName());
				if (isDeleteMode) {
					if (ownerId.equals(users.getUserId())) {
						//如果是群主，始终不显示删除标识
						viewHolder.badge_delete.setVisibility(View.GONE);
					} else {
						viewHolder.badge_delete.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.badge_delete.setVisibility(View.GONE);
				}
			}
		}else if (showType == 1){
			if (position == getCount() - 1) {// 添加群成员按钮
				viewHolder.iv_avatar.setImageResource(R.drawable.groupchat_add_selector);
				viewHolder.tv_name.setText("");
				if (!isDeleteMode) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
					viewHolder.badge_delete.setVisibility(View.GONE);
				}

			} else {
				GroupMemberItem users = getItem(position);
				GlideLoader.loadUrl(mContext, users.getAvatar(), viewHolder.iv_avatar,R.mipmap.app_common_list_icon_man);
				viewHolder.tv_name.setText(users.getUserName());
				if (isDeleteMode) {
					if (ownerId.equals(users.getUserId())) {
						//如果是群主，始终不显示删除标识
						viewHolder.badge_delete.setVisibility(View.GONE);
					} else {
						viewHolder.badge_delete.setVisibility(View.VISIBLE);
					}
				} else {
					viewHolder.badge_delete.setVisibility(View.GONE);
				}
			}
		}else if(showType == 2){
			GroupMemberItem users = getItem(position);
			GlideLoader.loadUrl(mContext, users.getAvatar(), viewHolder.iv_avatar,R.mipmap.app_common_list_icon_man);
			viewHolder.tv_name.setText(users.getUserName());
			if (isDeleteMode) {
				if (ownerId.equals(users.getUserId())) {
					//如果是群主，始终不显示删除标识
					viewHolder.badge_delete.setVisibility(View.GONE);
				} else {
					viewHolder.badge_delete.setVisibility(View.VISIBLE);
				}
			} else {
				viewHolder.badge_delete.setVisibility(View.GONE);
			}
		}
		// A new listener is built on each getView call and captures the current position and mode.
		// A mode change therefore takes effect only after notifyDataSetChanged redraws the grid.
		if (showType == 0) {
			view.setOnClickListener(createClickListener(view, position));
		}else if (showType == 1){
			view.setOnClickListener(createClickListener2(view, position));
		}else if(showType == 2){
			// In type 2 every cell is a member, so position indexes members directly. Tapping your
			// own avatar calls onAvatarMeClicked; tapping anyone else calls onAvatarClicked.
			// avatarClickedCallback must be set before such a tap, because it is called without a
			// null check.
			if (!members.get(position).getUserId().equals(currentUserId)){
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						avatarClickedCallback.onAvatarClicked(members.get(position).getUserId());
					}
				});
			}else if (members.get(position).getUserId().equals(currentUserId)){
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						avatarClickedCallback.onAvatarMeClicked(members.get(position).getUserId());
					}
				});
			}
		}
		return view;
	}
	/**
	 * Chooses one listener per cell for the owner layout. Outside delete mode, the last cell
	 * enters delete mode, the second-last cell asks the listener to add members, and member cells
	 * report avatar taps. In delete mode every cell gets the shrink-then-delete listener.
	 */
	private OnClickListener createClickListener(final View target, final int position) {
		if (position == getCount() - 1 && !isDeleteMode) {
			return new OnClickListener() {
				public void onClick(View v) {
					isDeleteMode = true;
					notifyDataSetChanged();
				}
			};
		} else if (position == getCount() - 2 && !isDeleteMode) {
			return new OnClickListener() {
				public void onClick(View v) {
					isDeleteMode = false;
					notifyDataSetChanged();
					if (mListener != null)
						mListener.clickAddMember();
				}
			};
		} else if (!isDeleteMode && !members.get(position).getUserId().equals(currentUserId)) {
			return new OnClickListener() {
				public void onClick(View v) {
					isDeleteMode = false;
					notifyDataSetChanged();
					avatarClickedCallback.onAvatarClicked(members.get(position).getUserId());
				}
			};
		} else if (!isDeleteMode && members.get(position).getUserId().equals(currentUserId)) {
			return new OnClickListener() {
				public void onClick(View v) {
					isDeleteMode = false;
					notifyDataSetChanged();
					avatarClickedCallback.onAvatarMeClicked(members.get(position).getUserId());
				}
			};
		} else {
			return new OnClickListener() {
				public void onClick(View v) {
					if (isDeleteMode) {
						if (mListener != null) {
							// Shrinks the tapped cell from full size to 10% over 200 ms. Only when
							// the animation ends is deleteMember called with the item at this
							// position, after which the scale is set back to 1. If mListener is
							// null, neither the animation nor the deletion happens.
							final PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.1f);
							final PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.1f);

							mAnimatorMember = ObjectAnimator.ofPropertyValuesHolder(target, pvhX, pvhY).setDuration(200);

							mAnimatorMember.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);
									mListener.deleteMember(getItem(position));
									target.setScaleX(1);
									target.setScaleY(1);
								}
							});
							mAnimatorMember.start();

						}
					}
				}
			};
		}
	}
	/**
	 * Chooses the listener for the invite layout: the last cell asks the listener to add members,
	 * and member cells report avatar taps. In delete mode no branch matches, so null is returned
	 * and the cell gets no click action.
	 */
	private OnClickListener createClickListener2(final View target, final int position) {
		if (position == getCount() - 1 && !isDeleteMode) {
			return new OnClickListener() {
				public void onClick(View v) {
					isDeleteMode = false;
					notifyDataSetChanged();
					if (mListener != null)
						mListener.clickAddMember();
				}
			};
		} else if (!isDeleteMode && !members.get(position).getUserId().equals(currentUserId)) {
			return new OnClickListener() {
				public void onClick(View v) {
					isDeleteMode = false;
					notifyDataSetChanged();
					avatarClickedCallback.onAvatarClicked(members.get(position).getUserId());
				}
			};
		} else if (!isDeleteMode && members.get(position).getUserId().equals(currentUserId)) {
			return new OnClickListener() {
				public void onClick(View v) {
					isDeleteMode = false;
					notifyDataSetChanged();
					avatarClickedCallback.onAvatarMeClicked(members.get(position).getUserId());
				}
			};
		}
		return null;
	}
	/**
	 * onAvatarMeClicked is used when the tapped member's id equals the logged-in user's id;
	 * onAvatarClicked is used for everyone else.
	 */
	public interface AvatarClickedCallback{
		void onAvatarClicked(String userId);
		void onAvatarMeClicked(String userId);
	}
	public AvatarClickedCallback getAvatarClickedCallback() {
		return avatarClickedCallback;
	}
	public void setAvatarClickedCallback(AvatarClickedCallback avatarClickedCallback) {
		this.avatarClickedCallback = avatarClickedCallback;
	}
	/**
	 * Holds the three views found in one inflated cell and is used only within a single getView
	 * call.
	 */
	private static class ViewHolder {
		private CircleImageView iv_avatar;
		private TextView tv_name;
		private ImageView badge_delete;
	}
}
