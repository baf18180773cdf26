/*
 * Lazily created singleton that hands out fixed values: two message key strings, the action name
 * of the broadcast the Message screen receives for server data sync, a login-conflict return code
 * and two cache directory size limits in bytes. Each getter besides getInstance returns a literal,
 * and no state is kept.
 */
package com.cloud.app.control;

/**
 * 控制类
 * 
 */
public class CloudManager {
	/**
	 * 单例模式
	 * 
	 * @return
	 */
	public static CloudManager getInstance() {
		return CloudManagerInstance.mInstance;
	}

	/**
	 * Holder class: it is initialized only on the first getInstance call, and class initialization
	 * runs once, so every caller gets the same instance without locking.
	 */
	private static class CloudManagerInstance {
		public static CloudManager mInstance = new CloudManager();
	}

	private CloudManager() {

	}

	public String getMsgSystemStr() {
		return "systemMsgStr";// 常量
	}

	public String getMsgNew() {
		return "newMsgStr";// 常量
	}

	/*************************
	 * 界面涉及到的广播
	 ***********************/
	/**
	 * Message界面接收服务器数据同步广播
	 * 
	 * @return
	 */
	public String getAtyMessageBroadcastAction() {
		return "com.cloud.app.control.aty.msg.action";
	}

	/*************************
	 * 介绍与网络相关资料
	 ***********************/
	/**
	 * 登录的时候出现冲突返回码
	 * 
	 * 
	 * @return
	 */
	public int getLoginConflict() {
		return 0xe753;// 常量
	}

	/********************
	 * 返回大小维度，目前以B为单位
	 *******************/
	/**
	 * 最大缓存图片目录大小
	 * 
	 * 
	 * @return
	 */
	public long getPhotoCacheDirMaxSize() {
		// 1024 * 10L is computed as a long and gives 10240 bytes.
		return 1024 * 10L;
	}

	/**
	 * 最大缓存语音目录大小
	 * 
	 * 
	 * @return
	 */
	public long getVoiceCacheDirMaxSize() {
		return 1024 * 10L;
	}

}
