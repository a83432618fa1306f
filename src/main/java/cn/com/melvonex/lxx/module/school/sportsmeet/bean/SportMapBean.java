/*
 * Serializable holder pairing a DataBean payload with an int flag that says whether the sports
 * meet has content.
 */
package cn.com.melvonex.lxx.module.school.sportsmeet.bean;

import java.io.Serializable;

public class SportMapBean implements Serializable {
	private DataBean data;
	/**
	 * An unset int reads 0, which counts as empty.
	 */
	private int notEmptySport;//运动会是否为空   0:空    1:不为空

	public DataBean getData() {
		return data;
	}

	public void setData(DataBean data) {
		this.data = data;
	}

	public int getNotEmptySport() {
		return notEmptySport;
	}

	public void setNotEmptySport(int notEmptySport) {
		this.notEmptySport = notEmptySport;
	}
}
