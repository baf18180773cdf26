/*
 * Holds the text of one objection and its time; the time is kept as a string exactly as it was
 * received.
 */
package com.cloud.specialse.bean;

/**
 * 质疑内容实体类
 */
public class NegativeBean {
	private String negContent;	//质疑内容
	private String time;		//质疑时间
	public String getNegContent() {
		return negContent;
	}
	public void setNegContent(String negContent) {
		this.negContent = negContent;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	@Override
	public String toString() {
		return "NegativeBean [negContent=" + negContent + ", time=" + time
				+ "]";
	}
}
