/*
 * Receives the grid's add-cell taps and the members chosen for deletion.
 */
package cn.com.melvonex.lxx.module.im.adapter;

import cn.com.melvonex.lxx.module.im.bean.GroupMemberItem;

public interface OnMemberOperationListener {
	void clickAddMember();
	void deleteMember(GroupMemberItem username);
}
