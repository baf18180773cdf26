package com.cloud.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cloud.app.control.CloudApplication;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import leaf.mo.utils.LL;

/**
 * 环信: 用于接收订阅的消息，并将文本消息交给应用的新消息服务处理
 * 
 */
public class HXNewMessageBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives a null id. The lookup failure then lands in the catch below.
		String msgId = intent.getStringExtra("msgid");

		try {
			// 从SDK中根据id获取新消息
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// Only text messages are passed on. Every other message type is dropped without a log
			// entry.
			switch (message.getType()) {
			case TXT:
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				String msg = txtBody.getMessage();
				LL.i("HX----->msg:"+msg);
				//穿透也应该将消息传递出去给ui层
				((CloudApplication) context.getApplicationContext()).startNewMessageService(msg);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LL.e("HXNewMessageBroadcastReceiver===>"+e.toString());
		}
	}

}
