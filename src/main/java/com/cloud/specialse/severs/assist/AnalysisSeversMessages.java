/*
 * Parses the server's JSON replies for the expert client and turns them into step codes, chat
 * message lists, paged list beans and stored preferences. Every public method first passes the raw
 * reply through the inherited initJsonState and then works only on the string it returns. Several
 * methods also write to state held by the GrowApplication: sign-in and answer-timer values go into
 * SignInPreferences, chat messages go into the chat message store, and review lists are handed
 * over as transfer data. The constructor prepares the photo and voice folders that
 * reviewListMessage later downloads media into.
 */
package com.cloud.specialse.severs.assist;

import com.cloud.app.assist.CloudAnalysisSeversMessages;
import com.cloud.app.assist.CloudFIleGetNET;
import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.ChatMessageVO;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.bean.AgreeOrQueryQuestionBean;
import com.cloud.specialse.bean.CommonListBean;
import com.cloud.specialse.bean.MyQuestionBean;
import com.cloud.specialse.bean.QuestionAssitBean;
import com.cloud.specialse.bean.StartReviewBean;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.control.assist.TransferDescribe;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.ChatMsg;
import com.cloud.specialse.vo.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分析服务器所下发的所有数据，同时根据网络交互协议和服务器进行指令交互
 *
 */
public class AnalysisSeversMessages extends CloudAnalysisSeversMessages {

	/**
	 * Application context that supplies the preferences, the chat message store and the
	 * transfer-data slot that the parsers write into.
	 */
	protected GrowApplication appContext;
	/**
	 * Folder for downloaded review images, built as basePath + "/photo".
	 */
	private String photoDir;
	/**
	 * Folder for downloaded review voice clips, built as basePath + "/voice".
	 */
	private String voiceDir;

	public AnalysisSeversMessages(GrowApplication context) {
		super(context);
		this.appContext = context;
		photoDir = context.cFilePath.basePath + "/photo";
		// File.mkdir creates only the last path level, so these folders appear only when basePath
		// already exists; the result of mkdir is not checked.
		File f = new File(photoDir);
		if (!f.exists()) {
			f.mkdir();
		}
		voiceDir = context.cFilePath.basePath + "/voice";
		f = new File(voiceDir);
		if (!f.exists()) {
			f.mkdir();
		}
	}

	/**
	 * 获得提问状态
	 * 
	 * @param json
	 *            服务器返回的数据
	 * @throws NetCodeCloudException
	 * @throws JSONException
	 * @throws IOException
	 */
	public String getQuestionStep(String json) throws JSONException,
			NetCodeCloudException, IOException {
		// The reply must hold isComment, isFavorite, step and answerCount; a missing key makes the
		// JSONObject getters throw.
		String data = initJsonState(json);
		JSONObject jsSuggest = new JSONObject(data);
		boolean isFlag = jsSuggest.getBoolean("isComment");
		boolean isFavourite = jsSuggest.getBoolean("isFavorite");
		// step 表示状态位
		// isFavourite 满意度
		// isFlag 是否是二次点评的状态
		int iStep = jsSuggest.getInt("step");
		int ianswerCount = jsSuggest.getInt("answerCount");
		// Default code for step 0 and for any step value not listed below, e.g. step 7 with 2
		// answers gives "-10,2".
		String sendStepQeustion = "-10," + ianswerCount;
		// The result is "<code>,<answerCount>". The magnitude of the code comes from step plus
		// isComment, and the sign comes from isFavorite. For example, step 2, isFavorite true,
		// isComment false and answerCount 4 give "2,4".
		switch (iStep) {
		case 3:
			// Step 3 maps to 4 or 5, or to -4 or -5 when the answer is not favoured; isComment
			// picks the higher magnitude.
			if (isFavourite) {
				if (isFlag)
					sendStepQeustion = "5," + ianswerCount;
				else
					sendStepQeustion = "4," + ianswerCount;
			} else {
				if (isFlag)
					sendStepQeustion = "-5," + ianswerCount;
				else
					sendStepQeustion = "-4," + ianswerCount;
			}
			break;
		case 2:
			// Step 2 maps to ±2, or to ±3 when isComment is set.
			if (isFavourite) {
				if (isFlag)
					sendStepQeustion = "3," + ianswerCount;// 点评称赞
				else
					sendStepQeustion = "2," + ianswerCount;// 称赞
			} else {
				if (isFlag)
					sendStepQeustion = "-3," + ianswerCount;// 点评不满意
				else
					sendStepQeustion = "-2," + ianswerCount;// 不满意
			}
			break;
		case 1:
			// Step 1 ignores isComment and gives only 1 or -1.
			sendStepQeustion = isFavourite ? ("1," + ianswerCount)
					: ("-1," + ianswerCount);
			break;
		case 0:
			// Same as the default; listed only so that step 0 is explicit.
			sendStepQeustion = "-10," + ianswerCount;
			break;
		}
		return sendStepQeustion;
	}

	/**
	 * 第一次和服务器进行聊天的记录
	 * 
	 * @throws NetCodeCloudException
	 * @throws IOException
	 */
	public ArrayList<CloudChatMessageVO> firstChatMessage(String json)
			throws NetCodeCloudException, JSONException, IOException {
		// Builds the full conversation: the question itself comes first, then each entry of
		// askAnswers in server order.
		String data = initJsonState(json);
		JSONObject jobject = new JSONObject(data);
		JSONArray jsonArray = jobject.getJSONArray("askAnswers");
		String questionUUID = jobject.getString("questionUUID");
		ArrayList<CloudChatMessageVO> listMsg = new ArrayList<CloudChatMessageVO>();
		// 第一条聊天信息 应该是提问者的
		CloudChatMessageVO vo = new CloudChatMessageVO();
		vo.setChatId(questionUUID);
		// The question has no numeric id in the reply, so the hash of its UUID is used; two
		// different UUIDs can in principle share a hash.
		vo.setId(questionUUID.hashCode());
		vo.setMsgType(1);
		vo.setSend(false);
		// createTime arrives as a string of epoch digits; a non-numeric value throws
		// NumberFormatException.
		vo.setMsgTime(Long.valueOf(jobject.getString("createTime")));
		if (jobject.has("askerHeadImg"))
			vo.setPhotoPath(jobject.getString("askerHeadImg"));
		vo.setMsgStr(jobject.getString("title"));
		vo.setSpeakUUID(jobject.getString("askerUUID"));
		if (jobject.has("askerName"))
			vo.setName(jobject.getString("askerName"));
		listMsg.add(vo);

		int length = jsonArray.length();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				jobject = jsonArray.getJSONObject(i);
				vo = new CloudChatMessageVO();
				vo.setChatId(questionUUID);
				vo.setId(jobject.getInt("id"));
				int msgType = jobject.getInt("contentType");
				vo.setMsgType(msgType);
				vo.setMsgTime(Long.valueOf(jobject.getString("createTime")));
				// speakerType "2" marks a message as sent from this side; any other value is
				// treated as received.
				vo.setSend(("2".equals(jobject.getString("speakerType"))));
				if (jobject.has("speakerPic"))
					vo.setPhotoPath(jobject.getString("speakerPic"));
				if (jobject.has("speakerName"))
					vo.setName(jobject.getString("speakerName"));
				vo.setSpeakUUID(jobject.getString("speakerUUID"));
				switch (msgType) {
				case 1:// 文本
					vo.setMsgStr(jobject.getString("content"));
					break;
				// Voice has no break and falls through into the image case, so it also gets
				// content as both URL and path; remark holds the clip length, which defaults to 0
				// when absent.
				case 3:// 语音，地址与图片一样处理
					if (jobject.has("remark")){
						// remark is parsed with Integer.valueOf, so a non-numeric remark throws
						// NumberFormatException.
						vo.setVoiceLength(Integer.valueOf(jobject.getString("remark")));
					}else{
						vo.setVoiceLength(0);
					}
					vo.setVoicePlay(true);
				case 2:// 图片
					vo.setMsgUrl(jobject.getString("content"));
					vo.setMsgPath(jobject.getString("content"));
					break;
				default:
					break;
				}
				listMsg.add(vo);
			}
		}
		// Messages are added to the shared chat store only after the whole array has parsed, so an
		// exception part-way through stores none of them.
		for (CloudChatMessageVO chatVO : listMsg) {
			appContext.getChatMsgInstance().addMsg(chatVO);
		}
		return listMsg;
	}

	@Override
	public void signIn(String json) throws JSONException {
		// The base class handles its part of the sign-in reply first; the extra fields below are
		// then read from the same "data" object.
		super.signIn(json);
		JSONObject data = new JSONObject(json).getJSONObject("data");
		SignInPreferences preferences = appContext
				.getUserPreferencesInstance();
		// 空闲时长，秒转毫秒
		preferences.setAnswerTime(data.getInt("expertIdle") * 1000);
		// 用户身份信息
		if (data.has("userInfo")) {
			JSONObject object = data.getJSONObject("userInfo");
			UserInfo info = new UserInfo();
			info.setProfessional(object.getString("professional"));
			info.setSpeciesList(object.getString("speciesList"));
			info.setCompany(object.getString("company"));
			info.setDepartment(object.getString("department"));
			info.setDepartmentTel(object.getString("departmentTel"));
			info.setDetailInfo(object.getString("detailInfo"));
			info.setAchievements(object.getString("achievements"));
			info.setQuestionTypes(object.getString("questionTypes"));
			preferences.saveInfo(info);

			if (object.has("lastAnswerTime")) {
				String lastAnswerTime = object.getString("lastAnswerTime");
				// The server may send the literal text "null" or an empty string; both leave the
				// stored start time unchanged instead of failing in Long.valueOf.
				if (!"null".equals(lastAnswerTime)
						&& !"".equals(lastAnswerTime)) {
					preferences.setStartAnswerTime(Long
							.valueOf(lastAnswerTime));
				}
			}
			if (object.has("isReceiveMission")) {
				// Only the value 1 means the expert is currently receiving tasks; any other
				// integer stores false.
				preferences.setStartAnswer((object
						.getInt("isReceiveMission") == 1));
			}
		}

	}

	/**
	 * 下达指令，表示可以开始接单，开始计时。
	 * 
	 * @param json
	 * @throws NetCodeCloudException
	 * @throws IOException
	 * @throws JSONException
	 */
	public void submitAnswerState(String json, boolean isAnswer)
			throws NetCodeCloudException, JSONException, IOException {
		// The reply is parsed even when isAnswer is false, so a malformed reply still throws in
		// that case.
		String data = initJsonState(json);
		JSONObject jab = new JSONObject(data);
		if (isAnswer) {
			SignInPreferences preferences = appContext
					.getUserPreferencesInstance();
			// The timer start is taken from the local clock at the moment the reply is handled,
			// not from the server.
			long time = System.currentTimeMillis();
			preferences.setStartAnswerTime(time);
			// expire is in seconds, for example 600 becomes 600000 ms.
			preferences.setAnswerTime(jab.getInt("expire") * 1000); // 秒转毫秒
			preferences.setStartAnswer(true);
		}
	}

	/**
	 * 获取正在审核的数据（包括聊天细节数据），图片和语音从服务器下载到本地。
	 * 
	 * @param json
	 */
	public boolean reviewListMessage(String json)
			throws NetCodeCloudException, JSONException, IOException {
		String data = initJsonState(json);
		// The data is a JSON array with one entry per question under review; each entry becomes a
		// StartReviewBean holding the vote counts and the chat list.
		JSONArray arrayAskAnswers = new JSONArray(data);
		int lengthsize = arrayAskAnswers.length();

		ArrayList<StartReviewBean> arraystartReview = new ArrayList<StartReviewBean>();
		if (lengthsize > 0) {

			for (int j = 0; j < lengthsize; j++) {
				StartReviewBean startReviewBean = new StartReviewBean();
				QuestionAssitBean questionAssitBean = new QuestionAssitBean();
				JSONObject jabStartReview = arrayAskAnswers.getJSONObject(j);
				// 赞成,反对数
				if (jabStartReview.has("negativeNum"))
					questionAssitBean.setNegativeNum(jabStartReview
							.getString("negativeNum"));
				if (jabStartReview.has("affirmativeNum"))
					questionAssitBean.setAffirmativeNum(jabStartReview
							.getString("affirmativeNum"));
				if (jabStartReview.has("questionUUID"))
					questionAssitBean.setQuestionUUID(jabStartReview
							.getString("questionUUID"));

				JSONArray jsonArray = jabStartReview.getJSONArray("askAnswers");
				int length = jsonArray.length();
				// questionUUID is read unconditionally here, even though the optional read above
				// guards it with has, so an entry without it throws.
				String questionUUID = jabStartReview.getString("questionUUID");
				ArrayList<ChatMessageVO> listMsg = new ArrayList<ChatMessageVO>();
				// contentType 1文字 2图片 3语音
				// 第一条聊天信息 应该是提问者的
				ChatMessageVO vo = new ChatMessageVO();
				vo.setChatId(questionUUID);
				// Unlike firstChatMessage, the question message here takes the entry's own numeric
				// id.
				vo.setId(jabStartReview.getInt("id"));
				vo.setMsgType(1);
				vo.setSend(false);
				vo.setMsgTime(jabStartReview.getString("createTime"));
				if (jabStartReview.has("askerHeadImg"))
					vo.setPhotoPath(jabStartReview.getString("askerHeadImg"));
				vo.setMsgStr(jabStartReview.getString("title"));
				listMsg.add(vo);
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						JSONObject jobject = jsonArray.getJSONObject(i);
						// ChatMsg objects go into a list of ChatMessageVO, so ChatMsg must be a
						// subtype of ChatMessageVO.
						ChatMsg chatVO = new ChatMsg();
						chatVO.setChatId(questionUUID);
						chatVO.setId(jobject.getInt("id"));
						int msgType = jobject.getInt("contentType");
						chatVO.setMsgType(msgType);
						chatVO.setMsgTime(jobject.getString("createTime"));
						chatVO.setSend(("2".equals(jobject
								.getString("speakerType"))));
						chatVO.setName(jobject.getString("speaker"));
						switch (msgType) {
						case 1:// 文本
							chatVO.setMsgStr(jobject.getString("content"));
							break;
						case 2:// 图片
							LL.i("------:" + jobject.getString("content"));
							// The image is downloaded synchronously into photoDir, and the
							// returned local path is stored; this runs on the caller's thread for
							// every image.
							chatVO.setMsgPath(CloudFIleGetNET.getFile2NET(
									jobject.getString("content"), photoDir,
									true));
							break;
						case 3:// 语音
							LL.i("------:" + jobject.getString("content"));
							// The voice clip is downloaded into voiceDir, with false as the third
							// argument where images pass true.
							chatVO.setMsgPath(CloudFIleGetNET.getFile2NET(
									jobject.getString("content"), voiceDir,
									false));
							if(jobject.has("remark")){
								chatVO.setVoiceLength(Integer.valueOf(jobject.getString("remark")));
							}else{
								chatVO.setVoiceLength(0);
							}
							

							break;
						default:
							break;
						}
						listMsg.add(chatVO);
					}
				}
				startReviewBean.questionAssitBean = questionAssitBean;
				startReviewBean.listArrayChat = listMsg;
				arraystartReview.add(startReviewBean);
			}
			// The list is passed on through the application under START_REVIEW_LIST rather than
			// returned; the true result only means that it was stored.
			appContext
					.savaTransferData(TransferDescribe.START_REVIEW_LIST, arraystartReview);
			return true;
		}

		// An empty array stores nothing and returns false.
		return false;
	}

	/**
	 * 赞成反对 返回信息
	 * 
	 * @throws NetCodeCloudException
	 * @throws IOException
	 * @throws JSONException
	 */
	public String AffirmativeNegative(String json)
			throws NetCodeCloudException, JSONException, IOException {
		// The server's "msg" text is returned unchanged for display.
		String data = initJsonState(json);
		JSONObject submitNegativeJab = new JSONObject(data);
		String msg = submitNegativeJab.getString("msg");
		return msg;
	}

	/**
	 * 用服务器返回的信息更新已发送的消息
	 * 
	 * @throws IOException
	 * @throws JSONException
	 */
	public CloudChatMessageVO submitSendMsg(String json,
			CloudChatMessageVO msg) throws NetCodeCloudException,
			LoginTimeOutException, JSONException, IOException {
		String data = initJsonState(json);
		JSONObject reply = new JSONObject(data);
		// Only the first element of the "success" array is used; an empty array throws
		// JSONException.
		JSONObject jsonObject = reply.getJSONArray("success")
				.getJSONObject(0);
		// The caller's message object is updated in place and the same instance is returned, so
		// its id and time now match the server's record.
		msg.setId(jsonObject.getInt("id"));
		msg.setSpeakUUID(jsonObject.getString("speakerUUID"));
		msg.setMsgTime(Long.parseLong(jsonObject.getString("createTime")));
		int contenttype = jsonObject.getInt("contentType");
		// For non-text content, the server returns the uploaded file location in content, and it
		// is kept as the message URL.
		if (contenttype != 1) {
			msg.setMsgUrl(jsonObject.getString("content"));
		}
		return msg;
	}

	/**
	 * 抢单
	 * 
	 * @throws IOException
	 * @throws JSONException
	 */
	public boolean submitGrab(String json) throws NetCodeCloudException,
			LoginTimeOutException, JSONException, IOException {
		// Returns true whenever initJsonState returns; the method never returns false.
		initJsonState(json);
		return true;
	}

	/**
	 * 取消提问以及解答提问
	 * 
	 * @param json
	 * @throws IOException
	 * @throws JSONException
	 */
	public boolean submitCancelChat(String json)
			throws NetCodeCloudException, LoginTimeOutException, JSONException,
			IOException {
		// Same pattern as submitGrab: true once initJsonState returns.
		initJsonState(json);
		return true;
	}

	/**
	 * 发送验证码
	 * 
	 * @param json
	 */
	public boolean submitSendCode(String json) throws NetCodeCloudException,
			JSONException, IOException {
		// Same pattern as submitGrab: true once initJsonState returns.
		initJsonState(json);
		return true;
	}

	/**
	 * 发送心跳，返回服务器的 msg 字段
	 * 
	 * @param json
	 * @throws NetCodeCloudException
	 * @throws IOException
	 * @throws JSONException
	 */
	public String submitSendHead(String json) throws NetCodeCloudException,
			JSONException, IOException {
		// The heartbeat reply's "msg" field is returned as is.
		String data = initJsonState(json);
		JSONObject reply = new JSONObject(data);
		String msg = reply.getString("msg");
		return msg;
	}

	/**
	 * 我的提问列表的分页数据，没有数据时返回 null
	 * 
	 * @param json
	 */
	public CommonListBean submitMyQuestion(String json)
			throws NetCodeCloudException, JSONException, IOException {
		String data = initJsonState(json);
		CommonListBean all = new CommonListBean();
		JSONObject jsonpageData = new JSONObject(data);
		// The page metadata is filled in before the emptiness check, but it is discarded because
		// null is returned for an empty page.
		all.setPageIndex(jsonpageData.getInt("pageIndex"));
		all.setTotalPageSize(jsonpageData.getInt("totalPages"));
		all.setHasNextPage(jsonpageData.getBoolean("isHaveNextPage"));
		// pageDatas is read as a string and parsed again below, so it is compared with the exact
		// text "[]" first.
		String pageDatas = jsonpageData.getString("pageDatas");
		if ("[]".equals(pageDatas)) {
			all = null;
		} else {
			if ("[]".equals(pageDatas)) {
				all = null;
			} else {
				ArrayList<Object> arrayList = new ArrayList<Object>();
				JSONArray jarray = new JSONArray(pageDatas);
				if (jarray == null || jarray.length() < 1) {
					all = null;
				} else {
					for (int i = 0; i < jarray.length(); i++) {
						MyQuestionBean myquestionbean = new MyQuestionBean();
						JSONObject jab = jarray.getJSONObject(i);
						// farmer is likewise read as a string and parsed again as its own object;
						// each of its fields is optional.
						if (jab.has("farmer")) {
							// 提问人
							JSONObject jabfarmer = new JSONObject(jab
									.getString("farmer"));
							if (jabfarmer.has("id"))
								myquestionbean.setFarmerUUID(jabfarmer
										.getString("id"));
							if (jabfarmer.has("name"))
								myquestionbean.setFarmerName(jabfarmer
										.getString("name"));
							if (jabfarmer.has("headImg"))
								myquestionbean.setFarmerHeadImg(jabfarmer
										.getString("headImg"));
						}
						// 标题
						if (jab.has("title"))
							myquestionbean
									.setTitle(jab.getString("title"));
						// 地点
						if (jab.has("location"))
							myquestionbean.setLocation(jab
									.getString("location"));
						// 回答数
						if (jab.has("answerNum"))
							myquestionbean.setAnswerNum(jab
									.getString("answerNum"));
						// 提问时间
						if (jab.has("createTime"))
							myquestionbean.setCreateTime(jab
									.getString("createTime"));
						// 匹配类型
						if (jab.has("dispatchType"))
							myquestionbean.setDispatch_type(jab
									.getString("dispatchType"));
						if (jab.has("questionUUID"))
							myquestionbean.setQuestionUUID(jab
									.getString("questionUUID"));
						arrayList.add(myquestionbean);
					}
					// The list holds MyQuestionBean objects in server order, typed as Object to
					// fit the shared CommonListBean.
					all.setArrayList(arrayList);
				}
			}
		}
		return all;
	}

	/**
	 * 获取个人统计信息并保存
	 * 
	 * @param json
	 */
	public boolean submitGetPerson(String json)
			throws NetCodeCloudException, JSONException, IOException {
		String data = initJsonState(json);
		JSONObject jsons = new JSONObject(data);
		SignInPreferences preferences = appContext
				.getUserPreferencesInstance();
		// Only counts that are present and pass PubUtils.isNotEmptyString are written; the others
		// are not touched here.
		if (jsons.has("answerNum")
				&& PubUtils.isNotEmptyString(jsons.getString("answerNum")))
			preferences.setResloveNum(jsons.getString("answerNum"));
		if (jsons.has("fansNum")
				&& PubUtils.isNotEmptyString(jsons.getString("fansNum")))
			preferences.setFansNum(jsons.getString("fansNum"));
		if (jsons.has("earnPoint")
				&& PubUtils.isNotEmptyString(jsons.getString("earnPoint")))
			preferences.setEarnPoint(jsons.getString("earnPoint"));
		// Always true once parsing completes.
		return true;
	}

	/**
	 * 已经解决，等待解决
	 * 
	 * @param suggest
	 * @throws NetCodeCloudException
	 * @throws IOException
	 * @throws JSONException
	 */
	public CommonListBean submitAgreeOrQuery(String json, String suggest)
			throws NetCodeCloudException, JSONException, IOException {
		// json is the server reply; suggest is a type tag copied onto each bean unchanged.
		String data = initJsonState(json);
		// Paging works as in submitMyQuestion: null is returned when pageDatas is "[]" or parses
		// to an empty array.
		CommonListBean all = new CommonListBean();
		JSONObject jsonpageData = new JSONObject(data);
		all.setPageIndex(jsonpageData.getInt("pageIndex"));
		all.setTotalPageSize(jsonpageData.getInt("totalPages"));
		all.setHasNextPage(jsonpageData.getBoolean("isHaveNextPage"));
		String pageDatas = jsonpageData.getString("pageDatas");
		if ("[]".equals(pageDatas)) {
			all = null;
		} else {
			if ("[]".equals(pageDatas)) {
				all = null;
			} else {
				ArrayList<Object> arrayList = new ArrayList<Object>();
				JSONArray jarray = new JSONArray(pageDatas);
				if (jarray == null || jarray.length() < 1) {
					all = null;
				} else {
					for (int i = 0; i < jarray.length(); i++) {
						AgreeOrQueryQuestionBean agreeOrQueryQuestionBean = new AgreeOrQueryQuestionBean();
						JSONObject jab = jarray.getJSONObject(i);
						// 提问类型
						agreeOrQueryQuestionBean.setSugesst(suggest);
						// 提问的uuid
						if (jab.has("questionUUID"))
							agreeOrQueryQuestionBean.setQuestionUUID(jab
									.getString("questionUUID"));
						// 提问标题
						if (jab.has("title"))
							agreeOrQueryQuestionBean.setFrameTitle(jab
									.getString("title"));
						// 创建时间
						if (jab.has("createTime"))
							agreeOrQueryQuestionBean
									.setCreateTime(StringTool
											.convertTime(jab
													.getString("createTime")));
						// 反对
						if (jab.has("negativeNum"))
							agreeOrQueryQuestionBean.setNegativeNum(jab
									.getString("negativeNum"));
						// 赞成
						if (jab.has("affirmativeNum"))
							agreeOrQueryQuestionBean.setAffirmativeNum(jab
									.getString("affirmativeNum"));
						// 取第一位点评专家的信息
						if (jab.has("commentExpertList")) {
							// commentExpertList is parsed from its string form; only the first
							// expert's UUID and content are kept.
							JSONArray arrayAskAnswers = new JSONArray(jab
									.getString("commentExpertList"));
							int length = arrayAskAnswers.length();
							if (length > 0) {
								JSONObject jabone = arrayAskAnswers
										.getJSONObject(0);
								// Uuid
								if (jabone.has("answerUuid"))
									agreeOrQueryQuestionBean
											.setExpertUuid(jabone
													.getString("answerUuid"));
								// 内容
								if (jabone.has("content"))
									agreeOrQueryQuestionBean
											.setExpertContent(jabone
													.getString("content"));
							}
						}
						arrayList.add(agreeOrQueryQuestionBean);
					}
					all.setArrayList(arrayList);
				}
			}
		}
		return all;

	}

	/**
	 * 解决方案页点评网络交互
	 * 
	 * @param json
	 * @throws NetCodeCloudException
	 * @throws IOException
	 * @throws JSONException
	 */
	public CommonListBean submitReview(String json)
			throws NetCodeCloudException, JSONException, IOException {
		// Parses the same page shape as submitAgreeOrQuery, but without a suggest tag and with a
		// count of commenting experts added.
		String data = initJsonState(json);
		CommonListBean all = new CommonListBean();
		JSONObject jsonpageData = new JSONObject(data);
		all.setPageIndex(jsonpageData.getInt("pageIndex"));
		all.setTotalPageSize(jsonpageData.getInt("totalPages"));
		all.setHasNextPage(jsonpageData.getBoolean("isHaveNextPage"));
		String pageDatas = jsonpageData.getString("pageDatas");
		if ("[]".equals(pageDatas)) {
			all = null;
		} else {
			if ("[]".equals(pageDatas)) {
				all = null;
			} else {
				ArrayList<Object> arrayList = new ArrayList<Object>();
				JSONArray jarray = new JSONArray(pageDatas);
				if (jarray == null || jarray.length() < 1) {
					all = null;
				} else {
					for (int i = 0; i < jarray.length(); i++) {
						AgreeOrQueryQuestionBean agreeOrQueryQuestionBean = new AgreeOrQueryQuestionBean();
						JSONObject jab = jarray.getJSONObject(i);
						// 提问的uuid
						if (jab.has("questionUUID"))
							agreeOrQueryQuestionBean.setQuestionUUID(jab
									.getString("questionUUID"));
						// 提问标题
						if (jab.has("title"))
							agreeOrQueryQuestionBean.setFrameTitle(jab
									.getString("title"));
						// 反对
						if (jab.has("negativeNum"))
							agreeOrQueryQuestionBean.setNegativeNum(jab
									.getString("negativeNum"));
						// 赞成
						if (jab.has("affirmativeNum"))
							agreeOrQueryQuestionBean.setAffirmativeNum(jab
									.getString("affirmativeNum"));
						// 创建时间
						if (jab.has("createTime"))
							agreeOrQueryQuestionBean
									.setCreateTime(StringTool
											.convertTime(jab
													.getString("createTime")));
						// 取第一位点评专家的信息
						if (jab.has("commentExpertList")) {
							JSONArray arrayAskAnswers = new JSONArray(jab
									.getString("commentExpertList"));
							int length = arrayAskAnswers.length();
							if (length > 0) {
								// secondOpinion stores how many experts commented as text, e.g.
								// three entries give "3", while details are taken from the first
								// entry only.
								agreeOrQueryQuestionBean
										.setSecondOpinion(String
												.valueOf(length));
								JSONObject jabone = arrayAskAnswers
										.getJSONObject(0);
								// Uuid
								if (jabone.has("answerUuid"))
									agreeOrQueryQuestionBean
											.setExpertUuid(jabone
													.getString("answerUuid"));
								// 内容
								if (jabone.has("content"))
									agreeOrQueryQuestionBean
											.setExpertContent(jabone
													.getString("content"));
							}
						}
						arrayList.add(agreeOrQueryQuestionBean);
					}
					all.setArrayList(arrayList);
				}
			}
		}
		return all;
	}

	/**
	 * 找回密码，只检查返回的状态
	 * 
	 * @throws IOException
	 * @throws NetCodeCloudException
	 * @throws JSONException
	 */
	public boolean submitFindPwd(String json) throws NetCodeCloudException,
			JSONException, IOException {
		// Only the status check in initJsonState matters; true once it returns.
		initJsonState(json);
		return true;
	}
}
