/*
 * A registration category with an id and a name, plus a flag the screen toggles.
 */
package cn.com.melvonex.lxx.module.school.sportsmeet.bean;

import java.io.Serializable;

/**
 * 报名项目. selected is kept on the device only (the chip's state).
 */
public class CategoryBean implements Serializable {
	private String categoryId;
	private String categoryName;
	/**
	 * False until setSelected is called, so nothing starts out chosen.
	 */
	private boolean selected;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
