/*
 * Name and avatar of one registered student; Serializable, so lists of them can be put into a
 * Bundle or an Intent.
 */
package cn.com.melvonex.lxx.module.school.sportsmeet.bean;

import java.io.Serializable;

/**
 * One student registered for a sports item.
 */
public class SportTeacherMember implements Serializable {
	private String userName;
	private String avatar;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
