/*
 * On each broadcast, fetches the chat message whose id is in the "msgid" extra from EMChatManager
 * and logs its text when it is a text message; image, voice and other types are ignored.
 */
package com.cloud.specialse.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import leaf.mo.utils.LL;

/**
 * 自定义环信消息广播
 */
public class HXMessageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String msgId = intent.getStringExtra("msgid");
		EMMessage message = EMChatManager.getInstance().getMessage(msgId);
		switch (message.getType()) {
		case TXT:
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			String text = txtBody.getMessage();
			LL.i("HX----->msg:" + text);
			break;
		case IMAGE:
			break;
		case VOICE:
			break;
		default:
			break;
		}
	}
}
