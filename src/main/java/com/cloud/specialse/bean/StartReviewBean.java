/*
 * Pairs a vote-count bean with a list of chat messages; both public fields start non-null.
 */
package com.cloud.specialse.bean;

import com.cloud.app.vo.ChatMessageVO;

import java.util.ArrayList;

public class StartReviewBean {
	public QuestionAssitBean		questionAssitBean = new QuestionAssitBean();
	public ArrayList<ChatMessageVO> listArrayChat = new ArrayList<ChatMessageVO>();
}
