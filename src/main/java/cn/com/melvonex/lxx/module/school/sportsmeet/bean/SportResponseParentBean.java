/*
 * Serializable wrapper around a list of ChildListItemBean entries; the getter returns the stored
 * list itself, which is null until set.
 */
package cn.com.melvonex.lxx.module.school.sportsmeet.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SportResponseParentBean implements Serializable {
	private ArrayList<ChildListItemBean> childrenList;

	public ArrayList<ChildListItemBean> getChildrenList() {
		return childrenList;
	}

	public void setChildrenList(ArrayList<ChildListItemBean> childrenList) {
		this.childrenList = childrenList;
	}
}
