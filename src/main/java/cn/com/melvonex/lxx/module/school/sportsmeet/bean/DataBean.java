/*
 * One sports meet as seen for one student: its id, name, application time, introduction, whether
 * the student has applied, and two category lists.
 */
package cn.com.melvonex.lxx.module.school.sportsmeet.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 运动会详情 for one student: the categories open for registration and, once applied (hasApply 1),
 * the categories the student joined.
 */
public class DataBean implements Serializable {
	private String sportId;
	private String sportName;
	private String applyTime;
	private String intro;
	/**
	 * Read this by checking for 1; any other value counts as not applied.
	 */
	private int hasApply;//是否已报名   0:未报名    1:已报名
	/**
	 * Unlike the list fields in the recommend beans, neither list here is initialised, so either
	 * may be null and must be checked before iterating.
	 */
	private ArrayList<CategoryBean> categoryList;
	private ArrayList<CategoryBean> joinCategoryList;

	public String getSportId() {
		return sportId;
	}

	public void setSportId(String sportId) {
		this.sportId = sportId;
	}

	public String getSportName() {
		return sportName;
	}

	public void setSportName(String sportName) {
		this.sportName = sportName;
	}

	public String getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getHasApply() {
		return hasApply;
	}

	public void setHasApply(int hasApply) {
		this.hasApply = hasApply;
	}

	public ArrayList<CategoryBean> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(ArrayList<CategoryBean> categoryList) {
		this.categoryList = categoryList;
	}

	public ArrayList<CategoryBean> getJoinCategoryList() {
		return joinCategoryList;
	}

	public void setJoinCategoryList(ArrayList<CategoryBean> joinCategoryList) {
		this.joinCategoryList = joinCategoryList;
	}
}
