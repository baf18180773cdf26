/*
 * Parses push JSON into chat or system message objects and stores each in an in-memory map under a
 * key built from the payload, so repeated deliveries are detected. analysisMessage dispatches on
 * msgType and returns the new key, which the caller uses to read the stored object back. An empty
 * result means ignore the message. One shared instance holds both maps, and nothing here removes
 * entries.
 */
package com.cloud.specialse.sever;

import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SystemMsgVO;

import java.util.HashMap;

import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

import org.json.JSONException;
import org.json.JSONObject;

public class HXMessagDispose {
	private HXMessagDispose() {

	}

	/**
	 * The instance is created when getInstance first loads this holder.
	 */
	private static class HXMessagInstance {
		public static HXMessagDispose hxInstance = new HXMessagDispose();
	}

	public static HXMessagDispose getInstance() {
		return HXMessagInstance.hxInstance;
	}

	/**
	 * 聊天的
	 */
	public HashMap<String, CloudChatMessageVO> chatMsgCache = new HashMap<String, CloudChatMessageVO>();

	/**
	 * 系统的
	 */
	public HashMap<String, SystemMsgVO> systemMsgCache = new HashMap<String, SystemMsgVO>();

	/**
	 * A missing or non-integer msgType throws JSONException to the caller. Unknown types return
	 * "".
	 */
	public String analysisMessage(String temp, boolean login)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(temp);
		int msgType = jsonObject.getInt("msgType");
		// 未登录时只处理系统消息
		if (msgType != 2 && !login) {
			return "";
		}
		switch (msgType) {
		case 1:
			return 1 + "," + analysisChatMessge(jsonObject.getString("data"));
			
		case 2:
			return analysisSystemMessge(jsonObject.getString("data"), msgType);
			
		case 5:
			return analysisSystemMessge(jsonObject.getString("data"), msgType);
		}
		return "";
	}

	/**
	 * Key is questionUUID and talkId joined by a comma, e.g. "q7,42". Returns "" for a repeated
	 * key or any parse failure.
	 */
	public String analysisChatMessge(String data) {

		try {
			JSONObject jsonObject = new JSONObject(data);
			String tempChatId = jsonObject.getString("questionUUID");
			LL.i("HX-->msg-->analysis-->wtID:" + tempChatId);
			CloudChatMessageVO msg = getChatMsg(jsonObject, tempChatId);
			LL.i("HX-->msg-->analysis-->msg:" + msg.toString());
			String tempKey = msg.getChatId() + "," + msg.getId();
			LL.i("HX-->msg-->analysis-->tempKey:" + tempKey);
			if (isChatCacheContain(tempKey, msg)) {
				return tempKey;
			}
		} catch (Exception e) {
			LL.i("HX-->msg-->analysis-->ERR:" + e.toString());
			ERR.printStackTrace(e);
		}
		return "";
	}

	/**
	 * True only for a new key, which then stores msg. A duplicate keeps the first object.
	 */
	private boolean isChatCacheContain(String tempKey, CloudChatMessageVO msg) {
		if (chatMsgCache.containsKey(tempKey)) {
			LL.i("HX-->msg-->analysis-->isChatContain:" + msg.getId());
			return false;
		} else {
			chatMsgCache.put(tempKey, msg);
			return true;
		}
	}

	/**
	 * talkId, numeric createTime, speakerUUID and contentType are required; speakerName and
	 * speakerPic are optional.
	 */
	private CloudChatMessageVO getChatMsg(JSONObject jsonObject, String chatId)
			throws JSONException {
		CloudChatMessageVO msg = new CloudChatMessageVO();
		msg.setChatId(chatId);
		msg.setId(jsonObject.getInt("talkId"));
		msg.setMsgTime(Long.valueOf(jsonObject.getString("createTime")));
		if(jsonObject.has("speakerName"))
		msg.setName(jsonObject.getString("speakerName"));
		msg.setSpeakUUID(jsonObject.getString("speakerUUID"));
		if(jsonObject.has("speakerPic"))
		msg.setPhotoPath(jsonObject.getString("speakerPic"));
		msg.setSend(false);
		int contentType = jsonObject.getInt("contentType");
		msg.setMsgType(contentType);
		switch (contentType) {
		case 1:
			msg.setMsgStr((jsonObject.getString("content")));
			break;
		case 2:
		case 3:
			// Voice length comes from remark, defaulting to 0; other types set no body.
			if (contentType == 3){
				if(jsonObject.has("remark"))
				msg.setVoiceLength(Integer.valueOf(jsonObject.getString("remark")));
				else
				msg.setVoiceLength(0);
			}
			msg.setMsgUrl(jsonObject.getString("content"));
			break;
		}
		return msg;
	}

	public String analysisSystemMessge(String data, int msgType) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// Question pushes key on questionUUID ("5,q7"), so repeats for one question are
			// dropped. Other system messages key on createTime ("2,123"), so two with equal
			// createTime count as one.
			if (msgType == 5) {
				String tempChatId = jsonObject.getString("questionUUID");
				String tempKey = msgType + "," + tempChatId;
				if (isSystemCacheContain(tempKey, getChatSystemMsg(jsonObject,tempChatId))) {
					return tempKey;
				}
			} else {
				String tempKey = msgType + "," + jsonObject.getString("createTime");
				if (isSystemCacheContain(tempKey, getSystemMsg(jsonObject))) {
					return tempKey;
				}
			}
		} catch (Exception e) {
			LL.i("HX-->msg-->analysis-->ERR:" + e.toString());
			ERR.printStackTrace(e);
		}
		return "";

	}

	private SystemMsgVO getChatSystemMsg(JSONObject jsonObject, String chatId)
			throws JSONException {
		SystemMsgVO msg = new SystemMsgVO();
		String tim = jsonObject.getString("createTime");
		msg.setId(tim);
		msg.setTitle("问答消息");
		msg.setChatId(chatId);
		// Keeps the whole payload so newAnswer can parse the question later.
		msg.setContent(jsonObject.toString());
		msg.setChat(true);
		JSONObject question = jsonObject.getJSONObject("question");
		msg.setAskerName(question.getString("askerName"));
		msg.setAskerTitle(question.getString("title"));
		return msg;
	}

	private SystemMsgVO getSystemMsg(JSONObject jsonObject_sys)
			throws JSONException {
		SystemMsgVO msg = new SystemMsgVO();
		msg.setTitle("系统消息");
		String tim = jsonObject_sys.getString("createTime");
		msg.setId(tim);
		msg.setTime(StringTool.convertTimeFull(tim));
		msg.setContent(jsonObject_sys.getString("text"));
		if(jsonObject_sys.has("target")){
			String target = jsonObject_sys.getString("target");
			msg.setTarget(target);
			if(target!=null)
			msg.setURL(StringTool.isURL(target));
		}
		return msg;
	}

	private boolean isSystemCacheContain(String tempKey, SystemMsgVO msg) {
		if (systemMsgCache.containsKey(tempKey)) {
			LL.i("HX-->msg-->analysis-->isSystemContain:" + msg.getId());
			return false;
		} else {
			systemMsgCache.put(tempKey, msg);
			return true;
		}
	}
}
