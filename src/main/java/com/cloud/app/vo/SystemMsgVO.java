/*
 * Serializable value object for one system notification: title, jump target, content, time string,
 * flags for read, link and chat, a conversation id, the name, uid and title of the person making a
 * request, and a type code. The nine-argument constructor sets the core notification fields. The
 * requester fields and msgType can only be set through setters and otherwise stay "" and 0.
 * toString renders every field for logging.
 */
package com.cloud.app.vo;

import java.io.Serializable;

public class SystemMsgVO implements Serializable {
	
	/**
	 * Fixed serialization version; changing it breaks reading instances serialized under the old
	 * value.
	 */
	private static final long serialVersionUID = -4453428201149305225L;
	
	/**
	 * id has no initializer, so it is null after the no-argument constructor, while the other
	 * strings start as "".
	 */
	private String id;
	private String title = "";	//标题
	private String target = "";	//目标（跳转目标）
	private String content = "";//内容
	private String time = "";	//时间
	private boolean isRead = false;	//是否已读
	private boolean isURL = false;	//是否是链接
	private boolean isChat = false; //是否是聊天
	private String chatId = ""; //会话id
	private String askerName = "";  //请求人名字
	private String askerUid  = "";  //请求人uuid
	private String askerTitle = ""; //请求人头衔
	private int msgType = 0;//消息类型
	
	
	public SystemMsgVO() {
		super();
	}
	/**
	 * Stores each argument as given, nulls included; askerName, askerUid, askerTitle and msgType
	 * keep their defaults.
	 */
	public SystemMsgVO(String id, String title,String target, String content,
			String time, boolean isRead, boolean isURL,boolean isChat,String chatId) {
		super();
		this.id = id;
		this.title = title;
		this.target = target;
		this.content = content;
		this.time = time;
		this.isRead = isRead;
		this.isURL = isURL;
		this.isChat = isChat;
		this.chatId = chatId;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public String getAskerName() {
		return askerName;
	}
	public void setAskerName(String askerName) {
		this.askerName = askerName;
	}
	public String getAskerTitle() {
		return askerTitle;
	}
	public void setAskerTitle(String askerTitle) {
		this.askerTitle = askerTitle;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
	/**
	 * The setters drop the "is" prefix, so the JavaBeans property names are URL, read and chat.
	 */
	public boolean isURL() {
		return isURL;
	}
	public void setURL(boolean isURL) {
		this.isURL = isURL;
	}

	public boolean isChat() {
		return isChat;
	}
	public void setChat(boolean isChat) {
		this.isChat = isChat;
	}

	public String getChatId() {
		return chatId;
	}
	public void setChatId(String chatId) {
		this.chatId = chatId;
	}
	public String getAskerUid() {
		return askerUid;
	}
	public void setAskerUid(String askerUid) {
		this.askerUid = askerUid;
	}
	
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	/**
	 * Unlike ChatMessageVO, this includes every field, among them the requester details and
	 * msgType.
	 */
	@Override
	public String toString() {
		return "SystemMsgVO [id=" + id + ", title=" + title + ", target="+target
				+ ", content=" + content + ", time=" + time + ", isRead="
				+ isRead + ", isURL=" + isURL + ", isChat=" + isChat
				+ ", chatId="+chatId+", askerName="+askerName + ", askerUid="+askerUid + ", askerTitle=" + askerTitle+", msgType=" + msgType +"]";
	}
	
}
