/*
 * Turns incoming push intents into stored messages, in-app broadcasts and status-bar
 * notifications. msgDispose passes the intent's JSON text to the shared HXMessagDispose, which
 * parses it, de-duplicates it into its caches and returns a key prefixed with the message type.
 * That key fetches the cached object, which is then routed by type. Unread counters and the
 * new-message preference on the application object are updated along the way.
 */
package com.cloud.specialse.sever;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cloud.app.servers.CloudDistributeMessageService;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SystemMsgVO;
import com.cloud.specialse.R;
import com.cloud.specialse.activity.AnswerChatActivity;
import com.cloud.specialse.activity.MessageCenterActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.deploy.ChatAtyInState;

import java.util.ArrayList;

import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistributeChatMessageService extends CloudDistributeMessageService {

    /**
     * Shared singleton, so its de-duplication caches cover every message this service handles.
     */
    protected HXMessagDispose mMsgHelp = HXMessagDispose.getInstance();

	@Override
	protected void msgDispose(Intent intent) {
		if (intent == null) {
		} else {
			// Any failure, such as malformed JSON or a non-numeric type prefix, is caught and
			// logged, and that message is dropped.
			try {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String temp = bundle.getString("TEXT", "");
					if (!TextUtils.isEmpty(temp)) {
						// For chat the result is "1," plus the cache key, or just "1," when that
						// key was empty. For types 2 and 5 it is the cache key itself, already
						// starting with "2," or "5,", or "" when dropped.
						String tempChatId = mMsgHelp.analysisMessage(temp, appContext.isLogin());
						if(!"".equals(tempChatId)) {
							// Any other prefix matches no case and does nothing.
							switch (Integer.valueOf(tempChatId.split(",")[0])) {
							case 1: {
								// Strips the leading "1," to leave the chat cache key: "1,q7,42"
								// becomes "q7,42".
								int commaIndex = tempChatId.indexOf(",");
								tempChatId = tempChatId.substring(commaIndex + 1, tempChatId.length());
								CloudChatMessageVO chatTempData = mMsgHelp.chatMsgCache.get(tempChatId);

								if (((GrowApplication) appContext).isChatBroadcast()
										&& !"".equals(tempChatId) && chatTempData != null) {
									Intent broadcastIntent = new Intent();
									Bundle extras = new Bundle();
									// "id" gets only the question UUID part ("q7" from "q7,42"),
									// while "keyID" gets the full cache key.
									extras.putString("id", tempChatId.split(",")[0]);
									extras.putString("keyID", tempChatId);
									broadcastIntent.putExtras(extras);
									broadcastIntent.setAction("com.selrabex.question.chat.new");
									sendBroadcast(broadcastIntent);
								} else {
									// Without a listening chat screen, the reply becomes a
									// chat-flagged system entry timed from the message, its chat's
									// unread count rises and a notification is posted.
									SystemMsgVO newSystem = new SystemMsgVO();
									newSystem.setId(""+chatTempData.getMsgTime());
									newSystem.setTitle("聊天消息");
									newSystem.setContent(chatTempData.getName() + "向您发起一条新的消息");
									newSystem.setTime(StringTool.convertTimeFull(""+ chatTempData.getMsgTime()));
									newSystem.setChat(true);
									newSystem.setChatId(chatTempData.getChatId());
									appContext.getSystemMsgInstance().addMsg(newSystem);
									((GrowApplication) appContext).getUserPreferencesInstance().setNewMessage(true);
									appContext.addNewMessageNumber(1,chatTempData.getChatId());
									sendNotification(1, newSystem);
								}
								// Runs after either branch, so the reply always reaches the chat
								// store.
								appContext.getChatMsgInstance().addMsg(chatTempData);

							}
								break;
							case 2: {
								// The whole returned string, e.g. "2,123", is the key
								// analysisSystemMessge stored under.
								SystemMsgVO systemData = mMsgHelp.systemMsgCache.get(tempChatId);
								appContext.getSystemMsgInstance().addMsg(systemData);
								appContext.addNewMessageNumber(2, null);
								sendNotification(2, null);
								((GrowApplication) appContext).getUserPreferencesInstance().setNewMessage(true);
							}
								break;
							case 5: {
								// newAnswer returns null when not logged in or on a parse error,
								// and then nothing is recorded or shown.
								SystemMsgVO newQuestionData = newAnswer(mMsgHelp.systemMsgCache.get(tempChatId));
								if(newQuestionData != null){
									appContext.getSystemMsgInstance().addMsg(newQuestionData);
									((GrowApplication) appContext).getUserPreferencesInstance().setNewMessage(true);
									appContext.addNewMessageNumber(5,newQuestionData.getChatId());
									sendNotification(5, newQuestionData);
								}

							}
							}
						}
					}
				}
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}

		}

	}

	/**
	 * Fills a legacy Notification with icon, time, sound and ticker, then copies it into a
	 * Notification.Builder for title, text and click intent. Each type uses one fixed notification
	 * id, so a newer one replaces the last and its text shows the running unread count.
	 */
	private void sendNotification(int type, SystemMsgVO systemMsg) {
		Notification notification = new Notification();
		NotificationManager manager = (NotificationManager) appContext
				.getSystemService(Service.NOTIFICATION_SERVICE);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		notification.icon = android.R.drawable.stat_notify_chat;
		notification.when = System.currentTimeMillis();
		// The custom sound plays only when the expert-response preference is on.
		boolean isexpertsound = ((GrowApplication)appContext).getUserPreferencesInstance().getExpertsRespond();
		((GrowApplication)appContext).getUserPreferencesInstance().getSystemRespond();
		if(isexpertsound){
			notification.sound= Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.qustn);
		}else{
			notification.sound = null;
		}
		// 系统消息不带消息对象
		String uuid = systemMsg != null ? systemMsg.getChatId() : null;
		String nowUUID = appContext.nowQuestionUUID;
		LL.d("--------------------------------------:nowUUID" + nowUUID);
		LL.d("--------------------------------------:uuid" + uuid);
		switch (type) {
		case 1:
			notification.tickerText = "您有未读的回复";
			// A reply to the question already open leads to the message center flagged IS_NOWUUID.
			// Any other reply opens the chat screen with question id, asker and NOTIFICATION_IN.
			if (!"".equals(nowUUID) && uuid.equals(nowUUID)) {
				intent.setClass(appContext, MessageCenterActivity.class);
				bundle.putString("id",uuid);
				bundle.putBoolean("IS_NOWUUID", true);
			} else {
				intent.setClass(appContext, AnswerChatActivity.class);
				bundle.putString("id", uuid);
				bundle.putString("askerUid", systemMsg.getAskerUid());
				bundle.putInt("inFlag", ChatAtyInState.NOTIFICATION_IN);
			}
			LL.d("--------------------------------------:" + bundle.toString());
			intent.putExtras(bundle);
			appContext.nowNotificationUUID = uuid;
			// The request code is the UUID hash, so each question keeps its own pending intent,
			// and FLAG_UPDATE_CURRENT refreshes its extras.
			PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
					uuid.hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification = Notification.Builder.recoverBuilder(appContext, notification).setContentTitle("新的消息")
					.setContentText("您有" + appContext.getNewMessageChatNumber() + "条新的回复").setContentIntent(pendingIntent).build();
			manager.notify(GrowApplication.NOTIFICATION_CHAT, notification);
			break;
		case 2:
			notification.tickerText = "您有一条新的系统消息";
			pendingIntent = PendingIntent.getActivity(appContext, 112,
					appContext.setHXNotificationClickIntent(),
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification = Notification.Builder.recoverBuilder(appContext, notification).setContentTitle("新的消息")
					.setContentText("您有" + appContext.getNewMessageSystemNumber() + "条未读的系统消息").setContentIntent(pendingIntent).build();
			manager.notify(GrowApplication.NOTIFICATION_SYSTEM, notification);
			break;
		case 5:
			notification.tickerText = "您有新的问答推送";
			// The bundle stays empty, so the tap opens the main screen with no extras.
			intent.setClass(appContext, MainActivity.class);
			LL.d("--------------------------------------:" + bundle.toString());
			intent.putExtras(bundle);
			((GrowApplication)appContext).isNewAnswerMsg=true;
			pendingIntent = PendingIntent.getActivity(appContext,
					uuid.hashCode(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// 通知主题
			notification = Notification.Builder.recoverBuilder(appContext, notification).setContentTitle("新的消息")
					.setContentText("您有" + appContext.getNewMessageQuestionNumber() + "条新的问答推送").setContentIntent(pendingIntent).build();
			manager.notify(GrowApplication.NOTIFICATION_NEW, notification);
			break;
		
		
		}
	}

	/**
	 * Expects the content of a type-5 entry, which holds the raw push JSON. It builds one chat
	 * message for the question title, with the UUID hash as id, then one per question.askAnswers
	 * entry, stores them all and registers the list with addNewAnswer. The content is then
	 * replaced by readable text, so the object cannot be parsed twice. The cache holds this same
	 * object, so the cached entry changes too.
	 */
	public SystemMsgVO newAnswer(SystemMsgVO newQuestionData) {
		if(appContext.getUserPreferencesInstance().getLoginState()){
			String data = newQuestionData.getContent();
			try {
				JSONObject json = new JSONObject(data);
				String questionUUID = json.getString("questionUUID");
				int expired = json.getInt("expired");
				json = json.getJSONObject("question");
				ArrayList<CloudChatMessageVO> list = new ArrayList<CloudChatMessageVO>();
				CloudChatMessageVO chatMesg = new CloudChatMessageVO();
				chatMesg.setMsgType(1);
				chatMesg.setChatId(questionUUID);
				chatMesg.setId(questionUUID.hashCode());
				chatMesg.setMsgType(1);
				// Receive time; it leads the addNewAnswer key "time,questionUUID,expired".
				long time = System.currentTimeMillis();
				chatMesg.setMsgTime(Long.valueOf(json.getString("createTime")));	
				String photoPath = "";
				// The asker image is reused as the photo of every message in the list.
				if(json.has("askerHeadImg")){
					photoPath = json.getString("askerHeadImg");
				}
				chatMesg.setPhotoPath(photoPath);
				if(json.has("speaker"))
				chatMesg.setName(json.getString("speaker"));
				chatMesg.setMsgStr(json.getString("title"));
				chatMesg.setSend(false);
				list.add(chatMesg);
				JSONArray jsonArray = json.getJSONArray("askAnswers");			
				int length = jsonArray.length();
				if(length >0 )
				for(int i = 0 ; i< length ; i++){
					 JSONObject tempjson = jsonArray.getJSONObject(i); 
					 chatMesg = new CloudChatMessageVO();
					 chatMesg.setChatId(questionUUID);
					 chatMesg.setId(tempjson.getInt("id"));
					 int msgType = tempjson.getInt("contentType");
					 chatMesg.setMsgType(msgType);		
					 chatMesg.setMsgTime(Long.valueOf(tempjson.getString("createTime")));
					 chatMesg.setPhotoPath(photoPath);
					 chatMesg.setName(tempjson.getString("speakerName"));
					 chatMesg.setSend(false);
					 // contentType 1 is text; any other value is stored as a URL.
					 if(msgType == 1)
						 chatMesg.setMsgStr(tempjson.getString("content"));
					 else
						 chatMesg.setMsgUrl(tempjson.getString("content"));
					 list.add(chatMesg);
				}
				for(CloudChatMessageVO chat : list){
					appContext.getChatMsgInstance().addMsg(chat);
				}
				((GrowApplication) appContext).addNewAnswer(time+","+questionUUID+","+expired, list);
				newQuestionData.setContent(newQuestionData.getAskerName() + "向您提问:"+newQuestionData.getAskerTitle());
				newQuestionData.setMsgType(5);
				return newQuestionData;
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}
		}
	// Reached when logged out or after any exception.
	return null;	
	}

}
