/*
 * One line of a points history: where the points came from and how many, with the count kept as a
 * string, not a number.
 */
package com.cloud.specialse.bean;

/**
 * 积分明细实体类
 */
public class PointDetailBean {
	private String action;		//积分来源
	private String point;		//积分数
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getPoint() {
		return point;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	@Override
	public String toString() {
		return "PointDetailBean [action=" + action + ", point=" + point + "]";
	}
}
