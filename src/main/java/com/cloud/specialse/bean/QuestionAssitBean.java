/*
 * Serializable holder for a question id with its agree and disagree counts as Strings;
 * StartReviewBean embeds one.
 */
package com.cloud.specialse.bean;

import java.io.Serializable;

public class QuestionAssitBean implements Serializable {
	/**
	 * Fixed version id; changing it makes instances serialized earlier fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -947086028244653519L;

	private String negativeNum;

	private String affirmativeNum;

	private String questionUUID;

	public String getNegativeNum() {
		return negativeNum;
	}

	public void setNegativeNum(String negativeNum) {
		this.negativeNum = negativeNum;
	}

	public String getAffirmativeNum() {
		return affirmativeNum;
	}

	public void setAffirmativeNum(String affirmativeNum) {
		this.affirmativeNum = affirmativeNum;
	}

	public String getQuestionUUID() {
		return questionUUID;
	}

	public void setQuestionUUID(String questionUUID) {
		this.questionUUID = questionUUID;
	}

	@Override
	public String toString() {
		return "QuestionAssitBean [affirmativeNum=" + affirmativeNum + ", negativeNum=" + negativeNum
				+ ", questionUUID=" + questionUUID + "]";
	}
}
