/*
 * Feedback chat message that adds to ChatMessageVO the id of a bundled raw sound, where 0 means
 * none, and a deletable flag. toString appends the parent's own text.
 */
package com.cloud.specialse.vo;

import com.cloud.app.vo.ChatMessageVO;

/**
 * 反馈聊天消息，在ChatMessageVO基础上增加本地音频资源与删除标记
 */
public class ChatMsg extends ChatMessageVO {

	private static final long serialVersionUID = 1L;
	/**
	 * Raw resource id of a bundled sound; 0 means none.
	 */
	private int raw = 0;				//本地音频资源
	private boolean isDeleteing = false;//是否可删除

	public ChatMsg() {
		super();
	}

	public int getRaw() {
		return raw;
	}

	public void setRaw(int raw) {
		this.raw = raw;
	}

	public boolean isDeleteing() {
		return isDeleteing;
	}

	public void setDeleteing(boolean isDeleteing) {
		this.isDeleteing = isDeleteing;
	}

	@Override
	public String toString() {
		return "ChatMsg [raw=" + raw + ", isDeleteing=" + isDeleteing + ", "
				+ super.toString() + "]";
	}
}
