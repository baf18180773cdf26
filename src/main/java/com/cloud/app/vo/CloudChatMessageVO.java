/*
 * Serializable value object for a chat message, carrying the extra state a message needs while it
 * is being sent: a temporary id held until the server assigns one, a sending flag, flags for the
 * send and loading windows, and a speech UUID for voice. Unlike ChatMessageVO it has only a
 * no-argument constructor, so callers fill it through setters. It keeps the message and file times
 * as Long values. Every field has a non-null initial value, so a fresh instance returns no nulls
 * until a setter stores one.
 */
package com.cloud.app.vo;

import java.io.Serializable;

public class CloudChatMessageVO implements Serializable 
{
	/**
	 * Fixed serialization version; changing it breaks deserialization of instances written with
	 * the previous value.
	 */
	private static final long serialVersionUID = 353866917723122766L;
	private String chatId 		= "";			//会话id
	/**
	 * Both id and tempID start at 0, so these fields alone cannot tell a real id of 0 from one
	 * that was never set.
	 */
	private Integer id 			= 0;			//消息id
	private Integer tempID 		= 0;     		//消息临时id，没发到服务端之前的id
	private String msgStr 		= "";			//消息内容
	/**
	 * These are Long wrappers, so setMsgTime(null) is accepted; a caller that later assigns
	 * getMsgTime() to a long would then get a NullPointerException on unboxing.
	 */
	private Long msgTime 		= 0l;			//消息发送时间
	private String msgPath 		= "";			//消息路径
	private Long msgFileTime	= 0l;			//消息文件创建时间
	private String msgUrl 		= "";			//消息的URL
	private int voiceLength 	= 0;			//消息语音长度
	private String name 		= "";			//发送人名字
	private String nameLevel 	= "";			//发送人身份
	private String photoPath 	= "";			//发送人头像路径
	/**
	 * Defaults to 1, the same as ChatMessageVO; the code is stored and returned unchanged.
	 */
	private int msgType 		= 1;			//消息类型
	private boolean isVoicePlay = false;		//是否播放
	private boolean isSend 		= false;		//true:发送消息，false接收消息
	private boolean isSending 	= false;		//是否正在发送中
	/**
	 * This is the only field that starts true, so a new message is in the normal send-window state
	 * until setSendWin(false) is called.
	 */
	private boolean isSendWin 	= true;			//发送消息的窗体,true 正常，false 错误的
	private boolean isLoadingWin= false;		//接收消息的窗体,true 显示，false 隐藏
	/**
	 * Starts as an empty string, not null, so callers can compare it without a null check; the
	 * class itself never reads it.
	 */
	private String speakUUID	= "";			//发言id，用来判断语音
	
	public CloudChatMessageVO() {
		super();
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getTempID() {
		return tempID;
	}

	public void setTempID(Integer tempID) {
		this.tempID = tempID;
	}

	public String getMsgStr() {
		return msgStr;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}

	public Long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(Long msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgPath() {
		return msgPath;
	}

	public void setMsgPath(String msgPath) {
		this.msgPath = msgPath;
	}

	public Long getMsgFileTime() {
		return msgFileTime;
	}

	public void setMsgFileTime(Long msgFileTime) {
		this.msgFileTime = msgFileTime;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameLevel() {
		return nameLevel;
	}

	public void setNameLevel(String nameLevel) {
		this.nameLevel = nameLevel;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public boolean isVoicePlay() {
		return isVoicePlay;
	}

	public void setVoicePlay(boolean isVoicePlay) {
		this.isVoicePlay = isVoicePlay;
	}

	public boolean isSend() {
		return isSend;
	}

	public void setSend(boolean isSend) {
		this.isSend = isSend;
	}

	/**
	 * isSend gives the direction and isSending gives whether transmission is still in progress;
	 * nothing here keeps the two consistent.
	 */
	public boolean isSending() {
		return isSending;
	}

	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}

	public boolean isSendWin() {
		return isSendWin;
	}

	public void setSendWin(boolean isSendWin) {
		this.isSendWin = isSendWin;
	}

	public boolean isLoadingWin() {
		return isLoadingWin;
	}

	public void setLoadingWin(boolean isLoadingWin) {
		this.isLoadingWin = isLoadingWin;
	}

	public String getSpeakUUID() {
		return speakUUID;
	}

	public void setSpeakUUID(String speakUUID) {
		this.speakUUID = speakUUID;
	}

	/**
	 * Renders every field, including tempID, the window flags and speakUUID, which makes it the
	 * full dump of a message's send state.
	 */
	@Override
	public String toString() {
		return "CloudChatMessageVO [chatId=" + chatId + ", id=" + id + ", tempID=" + tempID
				+ ", msgStr=" + msgStr + ", msgTime=" + msgTime + ", msgPath="
				+ msgPath + ", msgFileTime=" + msgFileTime + ", msgUrl="
				+ msgUrl + ", voiceLength=" + voiceLength + ", name=" + name
				+ ", nameLevel=" + nameLevel + ", photoPath=" + photoPath
				+ ", msgType=" + msgType + ", isVoicePlay=" + isVoicePlay
				+ ", isSend=" + isSend + ", isSending=" + isSending
				+ ", isSendWin=" + isSendWin + ", isLoadingWin=" + isLoadingWin
				+ ", speakUUID=" + speakUUID + "]";
	}

}
