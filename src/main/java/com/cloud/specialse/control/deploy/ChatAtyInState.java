package com.cloud.specialse.control.deploy;

/**
 * 用于定义从通知栏推送的消息进入 聊天的是从哪个地方进入
 * 
 *
 */
public class ChatAtyInState {

	/**
	 * 我的答案
	 */
	public static final int MYQUESTION_IN = 80;
	
	/**
	 * 首页的推送
	 */
	public static final int HOME_PUSH_IN = 81;
	
	/**
	 * 消息中心的推送
	 */
	public static final int MESSAGECENTER_IN = 82;
	
	/**
	 * 通知栏的推送
	 */
	public static final int NOTIFICATION_IN = 83;

}
