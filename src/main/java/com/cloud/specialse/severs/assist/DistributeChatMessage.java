/*
 * Holds one process-wide chat-message counter and converts ChatMsg objects to and from bytes.
 */
package com.cloud.specialse.severs.assist;

import com.alibaba.fastjson.JSON;
import com.cloud.specialse.vo.ChatMsg;

import java.util.HashMap;

import leaf.mo.utils.LL;

public class DistributeChatMessage {

	private DistributeChatMessage() {
	}

	private int msgSize = 0;
	public HashMap<String, ChatMsg> msgMap = new HashMap<String, ChatMsg>();
	/**
	 * Lock object that guards every read and write of msgSize.
	 */
	private Object key = new Object();

	public static final DistributeChatMessage getInstance() {
		return DistributeChatMessageInstance.chatMsg;
	}

	/**
	 * Lazy holder: the singleton is created when getInstance first loads this class.
	 */
	private static class DistributeChatMessageInstance {
		public static DistributeChatMessage chatMsg = new DistributeChatMessage();
	}

	public int getMsgSize() {
		synchronized (key) {
			return msgSize;
		}
	}

	public void alterMsgSize(final boolean isAdd) {
		synchronized (key) {
			if (isAdd)
				msgSize++;
			else {
				if (msgSize == 0) {
					LL.i("ERR----->msgSize");
				}
				// The counter is decremented even when it is already 0, after the log line.
				msgSize--;
			}
		}
	}

	public byte[] vo2Byte(ChatMsg msg) {
		// Uses ChatMsg.toString and the platform default charset.
		return msg.toString().getBytes();
	}
	
	public ChatMsg byte2Vo(byte[] msg) {
		// Null input is parsed as the JSON text null instead of throwing here; fastjson then maps
		// the text onto ChatMsg.
		String j  = msg == null ? "null" : new String(msg);
		return JSON.parseObject(j, ChatMsg.class);
	}

}
