/*
 * Data holder for one question in a list of the user's questions, carrying the asker's id, name
 * and avatar plus title, location, answer count, creation time and a dispatch type. All nine
 * fields are Strings that start empty, with a getter and setter each.
 */
package com.cloud.specialse.bean;

public class MyQuestionBean {
	/**
	 * Empty-string defaults mean getters return "" rather than null on a bean never filled in,
	 * unless a setter was given null.
	 */
	private String questionUUID = "";
	private String farmerUUID = "";
	private String farmerName = "";
	private String farmerHeadImg = "";
	private String title = "";
	private String location = "";
	/**
	 * The answer count is text, so the caller must parse it before any numeric use.
	 */
	private String answerNum = "";
	private String createTime = "";
	private String dispatch_type = "";
	public String getQuestionUUID() {
		return questionUUID;
	}
	public void setQuestionUUID(String questionUUID) {
		this.questionUUID = questionUUID;
	}
	public String getFarmerUUID() {
		return farmerUUID;
	}
	public void setFarmerUUID(String farmerUUID) {
		this.farmerUUID = farmerUUID;
	}
	public String getFarmerName() {
		return farmerName;
	}
	public void setFarmerName(String farmerName) {
		this.farmerName = farmerName;
	}
	public String getFarmerHeadImg() {
		return farmerHeadImg;
	}
	public void setFarmerHeadImg(String farmerHeadImg) {
		this.farmerHeadImg = farmerHeadImg;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getAnswerNum() {
		return answerNum;
	}
	public void setAnswerNum(String answerNum) {
		this.answerNum = answerNum;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	/**
	 * Lists all nine fields including dispatch_type, whose accessors sit below.
	 */
	@Override
	public String toString() {
		return "MyQuestionBean [questionUUID=" + questionUUID + ", farmerUUID="
				+ farmerUUID + ", farmerName=" + farmerName + ", farmerHeadImg="
				+ farmerHeadImg + ", title=" + title + ", location=" + location
				+ ", answerNum=" + answerNum + ", createTime=" + createTime
				+ ", dispatch_type=" + dispatch_type + "]";
	}
	public String getDispatch_type() {
		return dispatch_type;
	}
	public void setDispatch_type(String dispatch_type) {
		this.dispatch_type = dispatch_type;
	}
	
	
}
