/*
 * Serializable record of one sports meet: its id, name, intro and two time strings, plus a list of
 * SportTeacherItemBean entries and an int emptiness flag. Every field is a plain get/set pair with
 * no checks.
 */
package cn.com.melvonex.lxx.module.school.sportsmeet.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SportTeacherBean implements Serializable {
	private ArrayList<SportTeacherItemBean> classes;
	private String sportId;
	/**
	 * Times are kept as strings exactly as set; nothing here parses or compares them.
	 */
	private String createdTime;
	private String sportName;
	private String applyTime;
	private String intro;
	/**
	 * An int field starts at 0, so an object whose flag was never set reads as empty.
	 */
	private int notEmptySport;//运动会是否为空   0:空    1:不为空

	public ArrayList<SportTeacherItemBean> getClasses() {
		return classes;
	}

	public void setClasses(ArrayList<SportTeacherItemBean> classes) {
		this.classes = classes;
	}

	public String getSportId() {
		return sportId;
	}

	public void setSportId(String sportId) {
		this.sportId = sportId;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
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

	public int getNotEmptySport() {
		return notEmptySport;
	}

	public void setNotEmptySport(int notEmptySport) {
		this.notEmptySport = notEmptySport;
	}
}
