/*
 * Mutable data holder for a question the user took part in: its title and time, the expert's
 * answer and second opinion, the agree and disagree counts, and whether the user has voted. Every
 * value is a String reached through a plain getter and setter pair, and toString prints all nine
 * fields for logging.
 */
package com.cloud.specialse.bean;

/**
 * 参与问题实体类
 */
public class AgreeOrQueryQuestionBean {

	private String questionUUID;		//问题ID
	private String frameTitle;			//问题标题
	private String createTime;			//问题时间
	private String expertUuid;			//专家ID
	private String expertContent;       //专家内容
	private String secondOpinion;		//专家二次开始
	/**
	 * Counts are kept as text, so any arithmetic needs parsing by the caller, which throws on null
	 * or non-numeric values.
	 */
	private String affirmativeNum;		//问题赞同数
	private String negativeNum;         //问题否定数
	/**
	 * Starts at "0" so a fresh bean reads as not yet voted; the other fields stay null until set.
	 */
	private String sugesst ="0";		//是否参与投票  0:未参与， 1：已参与
	public String getQuestionUUID() {
		return questionUUID;
	}
	public void setQuestionUUID(String questionUUID) {
		this.questionUUID = questionUUID;
	}
	public String getFrameTitle() {
		return frameTitle;
	}
	public void setFrameTitle(String frameTitle) {
		this.frameTitle = frameTitle;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getExpertUuid() {
		return expertUuid;
	}
	public void setExpertUuid(String expertUuid) {
		this.expertUuid = expertUuid;
	}
	public String getExpertContent() {
		return expertContent;
	}
	public void setExpertContent(String expertContent) {
		this.expertContent = expertContent;
	}
	public String getSecondOpinion() {
		return secondOpinion;
	}
	public void setSecondOpinion(String secondOpinion) {
		this.secondOpinion = secondOpinion;
	}
	public String getAffirmativeNum() {
		return affirmativeNum;
	}
	public void setAffirmativeNum(String affirmativeNum) {
		this.affirmativeNum = affirmativeNum;
	}
	public String getNegativeNum() {
		return negativeNum;
	}
	public void setNegativeNum(String negativeNum) {
		this.negativeNum = negativeNum;
	}
	public String getSugesst() {
		return sugesst;
	}
	public void setSugesst(String sugesst) {
		this.sugesst = sugesst;
	}
	@Override
	public String toString() {
		return "AgreeOrQueryQuestionBean [questionUUID=" + questionUUID
				+ ", frameTitle=" + frameTitle + ", createTime=" + createTime
				+ ", expertUuid=" + expertUuid + ", expertContent="
				+ expertContent + ", secondOpinion=" + secondOpinion
				+ ", affirmativeNum=" + affirmativeNum + ", negativeNum="
				+ negativeNum + ", sugesst=" + sugesst + "]";
	}
	
	
}
