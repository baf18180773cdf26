/*
 * Holds the title of one help entry, with a toString for logging.
 */
package com.cloud.specialse.bean;

/**
 * 帮助实体类
 */
public class HelpBean {
	private String title;		//帮助标题
	public HelpBean() {
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public String toString() {
		return "HelpBean [title=" + title + "]";
	}
}
