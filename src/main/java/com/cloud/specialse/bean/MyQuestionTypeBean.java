/*
 * Pairs the display name of a question type with its id, both plain strings set one at a time and
 * printed together by toString.
 */
package com.cloud.specialse.bean;

/**
 * 问题类型实体类
 */
public class MyQuestionTypeBean {
	private String questionName;	//类型名称
	private String questionID;		//类型ID
	public String getQuestionName() {
		return questionName;
	}
	public void setQuestionName(String questionName) {
		this.questionName = questionName;
	}
	public String getQuestionID() {
		return questionID;
	}
	public void setQuestionID(String questionID) {
		this.questionID = questionID;
	}
	@Override
	public String toString() {
		return "MyQuestionTypeBean [questionName=" + questionName
				+ ", questionID=" + questionID + "]";
	}
}
