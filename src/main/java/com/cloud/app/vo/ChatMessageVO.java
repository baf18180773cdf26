/*
 * Serializable value object for one chat message as it is shown: conversation and message ids,
 * text, send time as a string, file path and URL, voice length, the sender's name, rank and avatar
 * path, a type code, and flags for playback and direction. Callers fill it either with the
 * thirteen-argument constructor or with setters after the no-argument constructor. toString
 * renders the fields for logging. String fields start as empty strings, so a fresh instance yields
 * "" rather than null until something else is stored.
 */
package com.cloud.app.vo;

import java.io.Serializable;

public class ChatMessageVO implements Serializable 
{
	/**
	 * Fixed serialization version: changing it makes instances serialized with the old value fail
	 * to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 6636443982318262626L;
	private String chatId = "";			//会话id
	/**
	 * This is the only field with no initializer, so it is null after the no-argument constructor,
	 * while the strings default to "".
	 */
	private Integer id;					//消息id
	private String msgStr = "";			//消息内容
	/**
	 * Time is kept as text here, not as the Long used by CloudChatMessageVO, so no parsing or
	 * conversion happens in this class.
	 */
	private String msgTime = "";	//消息发送时间
	private String msgPath = "";		//消息路径
	private String msgUrl = "";			//消息的URL
	private int voiceLength = 0;		//消息语音长度
	private String name = "";			//发送人名字
	private String nameLevel = "";	//发送人身份
	private String photoPath = "";		//发送人头像路径
	/**
	 * Defaults to 1; the class attaches no meaning to the codes and stores and returns whatever
	 * value it is given.
	 */
	private int msgType = 1;	//消息类型
	private boolean isVoicePlay = false;//是否播放
	private boolean isSend = false;		//是否为发送消息，否的话为接受消息
	/**
	 * hintType is set neither by the full constructor nor shown by toString, so it stays 0 until
	 * setHintType is called and never appears in log output.
	 */
	private int hintType = 0;			//语音提示类型
			
	public ChatMessageVO() {
		super();
	}

	/**
	 * Each argument is stored as given, so passing null replaces the empty-string default;
	 * hintType keeps its default of 0.
	 */
	public ChatMessageVO(String chatId, Integer id, String msgStr, String msgTime, String msgPath,
			String msgUrl, int voiceLength, String name, String nameLevel, String photoPath,
			int msgType, boolean isVoicePlay, boolean isSend) {
		super();
		this.chatId = chatId;
		this.id = id;
		this.msgStr = msgStr;
		this.msgTime = msgTime;
		this.msgPath = msgPath;
		this.msgUrl = msgUrl;
		this.voiceLength = voiceLength;
		this.name = name;
		this.nameLevel = nameLevel;
		this.photoPath = photoPath;
		this.msgType = msgType;
		this.isVoicePlay = isVoicePlay;
		this.isSend = isSend;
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

	public String getMsgStr() {
		return msgStr;
	}

	public void setMsgStr(String msgStr) {
		this.msgStr = msgStr;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public String getMsgPath() {
		return msgPath;
	}

	public void setMsgPath(String msgPath) {
		this.msgPath = msgPath;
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

	/**
	 * The setters drop the "is" prefix (setVoicePlay, setSend), so the JavaBeans property names
	 * are voicePlay and send, not isVoicePlay and isSend.
	 */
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
	
	public int getHintType() {
		return hintType;
	}

	public void setHintType(int hintType) {
		this.hintType = hintType;
	}

	/**
	 * Concatenates every field except hintType; a null field prints as the text null.
	 */
	@Override
	public String toString() {
		return "ChatMessageVO [chatId=" + chatId + ", id=" + id + ", msgStr="
				+ msgStr + ", msgTime=" + msgTime + ", msgPath=" + msgPath
				+ ", msgUrl=" + msgUrl + ", voiceLength=" + voiceLength
				+ ", name=" + name + ", nameLevel=" + nameLevel
				+ ", photoPath=" + photoPath + ", msgType=" + msgType
				+ ", isVoicePlay=" + isVoicePlay + ", isSend=" + isSend + "]";
	}
	
}
