package cn.com.melvonex.lxx.module.school.sportsmeet.bean;

import java.io.Serializable;

/**
 * One child of a parent with the child's sports meet. selected is kept on the device only (the
 * child picked in the popup).
 */
public class ChildListItemBean implements Serializable {
	private String userId;
	private String userName;
	private SportMapBean sportMap;
	private boolean selected;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public SportMapBean getSportMap() {
		return sportMap;
	}

	public void setSportMap(SportMapBean sportMap) {
		this.sportMap = sportMap;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
