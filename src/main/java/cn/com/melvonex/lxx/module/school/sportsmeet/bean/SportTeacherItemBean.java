package cn.com.melvonex.lxx.module.school.sportsmeet.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One class of the teacher's sports meet overview with its items. classSelected is kept on the
 * device only (the class picked in the popup).
 */
public class SportTeacherItemBean implements Serializable {
	private String className;
	private ArrayList<SportTeacherItemDetail> sportItems;
	private boolean classSelected;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public ArrayList<SportTeacherItemDetail> getSportItems() {
		return sportItems;
	}

	public void setSportItems(ArrayList<SportTeacherItemDetail> sportItems) {
		this.sportItems = sportItems;
	}

	public boolean isClassSelected() {
		return classSelected;
	}

	public void setClassSelected(boolean classSelected) {
		this.classSelected = classSelected;
	}
}
