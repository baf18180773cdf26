/*
 * Runs the chat screen for one question, keyed by the "id" extra held in questionUUID. bindingData
 * loads the locally stored messages and may replace them with the server's first messages. Text,
 * photo and voice messages are first shown and stored locally, then submitted on a worker thread.
 * Worker threads report back by posting codes to uIHandler, and receptionMessage updates the
 * adapter and the local store for each code. The QuestionUIChatMessage receiver takes incoming
 * messages from the HXMessagDispose cache: it shows them if they belong to this question and
 * records a system message otherwise. updateAtyLyt calls adapter.setCancelOn, so the adapter built
 * in setupViews must exist before initialized runs.
 */
package com.cloud.specialse.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.assist.ChatPhiz;
import com.cloud.app.db.ChatMessageHelper;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.utils.PhotoSelectedTools;
import com.cloud.app.view.RecordButton;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SystemMsgVO;
import com.cloud.specialse.adapter.AnswerChatAdapter;
import com.cloud.specialse.adapter.ChatPhizAdapter;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.ATYResultOrRequest;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.control.assist.TransferDescribe;
import com.cloud.specialse.control.deploy.ChatAtyInState;
import com.cloud.specialse.sever.HXMessagDispose;
import com.cloud.specialse.sever.ServersMessage;
import com.quatabex.expert.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

/**
 *	<p>wtID对应于ＭＹquestion页面对应的问题ID，用于访问问题列表中的具体问题和详情<p>
 */
public class AnswerChatActivity extends BaseHandlerActivity {
	/**
	 * Created lazily by initVoiceDialog on the first recording, so it is null until then;
	 * dismissVoiceDialog checks for that.
	 */
	private LeafDialog voiceRecordDialog;
	private String userName = "", userPhoto = ""; // 用户昵称  聊天头像
	@ViewInject(id = R.id.lv_answer_chat)
	private ListView lvChat;
	@ViewInject(id = R.id.lv_answer_chat_unsent)
	private ListView lvChatUnsent;
	@ViewInject(id = R.id.iv_answer_extend, click = "click")
	private ImageView ivExtend;
	@ViewInject(id = R.id.iv_answer_phiz, click = "click")
	private ImageView ivPhiz;
	@ViewInject(id = R.id.iv_answer_voice, click = "click")
	private ImageView ivVoice;
	@ViewInject(id = R.id.et_answer)
	private EditText et;
	@ViewInject(id = R.id.btn_answer_voicle)
	private RecordButton btnVoice;
	@ViewInject(id = R.id.btn_answer_send, click = "click")
	private Button btnSend;
	@ViewInject(id = R.id.lyt_chat_extend)
	private LinearLayout lytExtend;
	@ViewInject(id = R.id.ppw_photo, click = "click")
	private Button btnPhoto;
	@ViewInject(id = R.id.ppw_camera, click = "click")
	private Button btnCamera;
	@ViewInject(id = R.id.lyt_chat_phiz)
	private LinearLayout lytPhiz;
	@ViewInject(id = R.id.gv_chat_phiz, itemClick = "itemClick")
	private GridView gvPhiz;
	@ViewInject(id = R.id.ryt_answer_consult)
	private RelativeLayout rytConsult;
	@ViewInject(id = R.id.topLeaf, click = "click")
	private TextView topLeaf;
	@ViewInject(id = R.id.topRight, click = "click")
	private TextView topRight;
	@ViewInject(id = R.id.v_home_bottmo)
	private View vBottom;
	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;

	private AnswerChatAdapter adapter;
	private ChatMessageHelper chatMsgInstance;
	/**
	 * Read from the "inFlag" extra. It selects the branch in updateAtyLyt and decides whether a
	 * successful load calls updateQuestionStep.
	 */
	private int inAtyType = -1; // 默认值为-1
	/**
	 * Holds either the launching intent's extras or, after a restore, the saved instance bundle
	 * set in onCreate.
	 */
	private Bundle extras; // 传递过来的数据包
	/**
	 * Used to query the local store and the server, to match incoming broadcasts, and it is
	 * published as appContext.nowQuestionUUID.
	 */
	private String questionUUID; // 与SYSID.wtID的关联ID
	/**
	 * True only when the activity is rebuilt from a bundle written by onSaveInstanceState.
	 */
	private boolean isSAVE = false; // 是否保存状态
	/**
	 * 0-等待3-挂起-3指派4转专业5完成 -3取消
	 */
	private int state = -1;
	/**
	 * Codes posted to uIHandler by the worker threads. The negated forms of CANCEL_CHAT_WIN and
	 * SEND_CHAT_WIN mark failure of the same operation.
	 */
	private static final int CANCEL_CHAT_WIN = 2178; // 撤回消息
	private static final int SEND_CHAT_WIN = 2177; // 发送消息
	private static final int ME_NETWORK_NULL = 38470;

	public static final int HX_WIN = 1417;

	/**
	 * Replaced on every registerChatUI call; the previous receiver is unregistered first.
	 */
	private QuestionUIChatMessage msgBR; // 广播

	/**
	 * Cleared after the first onResume or on restore. On later resumes, onResume adds messages
	 * that arrived while the screen was away, because the first load is left to bindingData.
	 */
	private boolean isFirstInAty = true;
	private AnimationDrawable anim;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_answer;
	}

	@Override
	protected void setupViews() {
		topTitle.setText("问题详情");
		rytConsult.setVisibility(View.GONE);
		lytExtend.setVisibility(View.GONE);
		lytPhiz.setVisibility(View.GONE);
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// An empty field shows the extension icon; any content shows the send button.
				// Repeated calls with the same state do nothing inside updateSendBtn.
				if (s.length() == 0) {
					updateSendBtn(false);
				} else {
					updateSendBtn(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the input closes both bottom panels. Returning false lets the EditText
				// still handle the touch itself, so focus and the keyboard work as usual.
				alterExtend(false);
				alterPhiz(false);
				return false;
			}
		});
		btnVoice.setOnRecordListener(new RecordButton.OnRecordListener() {

			@Override
			public void onRecordStart() {
				adapter.clearVoicePlay(); // 开始录音前先停止所有的语音播放
				// Builds the dialog and its animation on the first recording only; later
				// recordings reuse them.
				initVoiceDialog();
				voiceRecordDialog.show();
				anim.start();
			}

			@Override
			public void onRecordLengthErr(boolean isMax) {
				showShortToast(isMax ? "语音文件过大" : "语音文件过小");
				dismissVoiceDialog();
			}

			@Override
			public void onRecordErr() {
				dismissVoiceDialog();
			}

			@Override
			public void onRecordEnd(String voicePath, int voiceLength) {
				// The voice message is queued before the dialog closes, so the new row is added
				// while the dialog is still on screen.
				sendMsg(voicePath, voiceLength);
				dismissVoiceDialog();
			}
		});
		adapter = new AnswerChatAdapter(this, lvChat);
		lvChat.setAdapter(adapter);
		topRight.setVisibility(View.GONE);
		lvChatUnsent.setVisibility(View.GONE);

		gvPhiz.setAdapter(new ChatPhizAdapter(appContext, ChatPhiz
				.getInstance().getDrawablesId())); // 给表情界面
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gvPhiz
				.getLayoutParams();

		Drawable tmpDrawable = getResources().getDrawable(R.drawable.chat_phiz1);
		// The emoji grid height is fixed in pixels. The column count is the screen width divided
		// by twice the icon's minimum width, using integer division: a 1080 px screen with 60 px
		// icons gives 1080 / 120 = 9 columns.
		layoutParams.height=350;
		gvPhiz.setNumColumns(appContext.screenWidth
				/ (tmpDrawable.getMinimumWidth() * 2));
		gvPhiz.setLayoutParams(layoutParams);
	}

	/**
	 * 关闭语音录制dialog
	 */
	private void dismissVoiceDialog() {
		if (voiceRecordDialog != null) {
			voiceRecordDialog.dismiss();
			// anim is assigned in the same block that creates the dialog, so it is set whenever
			// the dialog is.
			anim.stop();
		}
	}

	/**
	 * 初始化语音录制dialog
	 */
	private void initVoiceDialog() {
		if (voiceRecordDialog == null) {
			voiceRecordDialog = new LeafDialog(this);
			View v = LayoutInflater.from(this).inflate(R.layout.dialog_voice_record, null);
			// The animation is the background of the dialog's icon view; onRecordStart starts it
			// and dismissVoiceDialog stops it.
			anim = (AnimationDrawable) v.findViewById(R.id.dialog_iv_voice).getBackground();
			voiceRecordDialog.setContentView(v);
		}
	}

	@Override
	protected void initialized() {
		userName = appContext.getUserPreferencesInstance().getUserName();
		userPhoto = appContext.getUserPreferencesInstance().getHeadImg();
		chatMsgInstance = appContext.getChatMsgInstance();
		// After a restore, extras already holds the saved bundle, so the intent is not read again.
		if (!isSAVE) {
			extras = getIntent().getExtras();
		}
		isDefaultBindingData = true;
		updateAtyLyt();
		isVoice = false;
		// With isVoice false this shows the text field with an empty draft and hides the record
		// button.
		updateLyt();
		photoDir = appContext.cFilePath.basePath + "/photo";
		File dir = new File(photoDir);
		// The photo and voice folders under basePath are created if they do not exist yet.
		if (!dir.exists()) {
			dir.mkdir();
		}
		voiceDir = appContext.cFilePath.basePath + "/voice";
		File file = new File(voiceDir);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * 更新Activity界面
	 */
	private void updateAtyLyt() {
		// Missing keys give "" and -1. An inAtyType of -1 matches no case below, so no receiver is
		// registered.
		questionUUID = extras.getString("id", "");
		inAtyType = extras.getInt("inFlag", -1);
		LL.d("updateAtyLyt_CHAT-->in-->wtID:" + questionUUID);
		LL.d("updateAtyLyt_CHAT-->in-->inAtyType:" + inAtyType);
		switch (inAtyType) {
		case ChatAtyInState.MYQUESTION_IN:
			// Status 3 hides the consult bar. Any other status shows it, enables cancelling in the
			// adapter and registers the receiver; the unconditional call that follows then
			// replaces that receiver with a new one.
			state = extras.getInt("status", -1);
			if (state == 3) // 挂起
				rytConsult.setVisibility(View.GONE);
			else {
				rytConsult.setVisibility(View.VISIBLE);
				adapter.setCancelOn(true);
				registerChatUI(); // 注册广播
			}
			registerChatUI(); // 注册广播
			break;
		case ChatAtyInState.HOME_PUSH_IN:
			rytConsult.setVisibility(View.VISIBLE);
			adapter.setCancelOn(true);
			isDefaultBindingData = true;
			// Entries from a push or a notification also mark the matching system message as read.
			checkMessage();
			registerChatUI(); // 注册广播
			break;
		case ChatAtyInState.MESSAGECENTER_IN:
			registerChatUI(); // 注册广播
			break;
		case ChatAtyInState.NOTIFICATION_IN:
			checkMessage();
			registerChatUI(); // 注册广播
			break;
		}
	}

	/**
	 * Marks as read only the first system message whose chatId equals questionUUID, then lets
	 * hasNew clear the global new-message flag if nothing unread remains.
	 */
	private void checkMessage() {
		messageArrayList = appContext.getSystemMsgInstance().getList();
		SystemMsgVO v;
		for (int i = 0; i < messageArrayList.size(); i++) {
			v = messageArrayList.get(i);
			if (questionUUID.equals(v.getChatId())) {
				v.setRead(true);
				appContext.getSystemMsgInstance().updateMsg(v);
				break;
			}
		}
		hasNew();
	}

	/**
	 * Stops at the first unread system message. It can clear the new-message preference but never
	 * sets it; an empty list counts as nothing new.
	 */
	private boolean hasNew() {
		SignInPreferences sp = new SignInPreferences(appContext);
		boolean isNew = false;
		messageArrayList = appContext.getSystemMsgInstance().getList();
		for (int i = 0; i < messageArrayList.size(); i++) {
			SystemMsgVO vo = messageArrayList.get(i);
			if (!vo.isRead()) {
				isNew = true;
				break;
			}
		}
		if (!isNew) {
			sp.setNewMessage(false);
		}
		return isNew;
	}

	private void rollListChatBottom() {
		// Posting runs the step on the UI thread after pending layout work. It waits one second
		// and then moves the selection toward the end of the list.
		lvChat.post(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					ERR.printStackTrace(e);
				}
				lvChat.setSelection(lvChat.getBottom());
			}
		});
	}

	/**
	 * When true, the record button replaces the text field.
	 */
	private boolean isVoice = false;
	/**
	 * Keeps the typed draft while in voice mode so that switching back restores it.
	 */
	private String tempChatText = "";

	private void updateLyt() {
		// 语音状态下隐藏输入框并显示语音录制按钮
		if (isVoice) {
			// The draft is saved before the field is cleared. Clearing fires the text watcher,
			// which hides the send button.
			tempChatText = et.getText().toString();
			et.setText("");
			et.setVisibility(View.INVISIBLE);
			btnVoice.setVisibility(View.VISIBLE);
			ivVoice.setImageResource(R.drawable.answer_keyboard_click);
			if (lytPhiz.getVisibility() == View.VISIBLE) {
				alterPhiz(false);
			}
		} else {
			// 其他情况返回文本编辑状态
			et.setVisibility(View.VISIBLE);
			et.setText(tempChatText);
			btnVoice.setVisibility(View.GONE);
			ivVoice.setImageResource(R.drawable.answer_voice_click);
		}
	}

	private boolean isSend = false;

	/**
	 * 设置btnSend的显示状态
	 * 
	 * @param bl
	 *            true-在输入框有内容时；false-输入框无内容时
	 */
	private void updateSendBtn(boolean bl) {
		// isSend mirrors which button is visible. Typing "ab" flips it on the first character, and
		// the second character is a no-op.
		if (bl != isSend) {
			isSend = !isSend;
			if (isSend) {
				btnSend.setVisibility(View.VISIBLE);
				btnSend.setFocusable(isSend);
				ivExtend.setVisibility(View.INVISIBLE);
				ivExtend.setFocusable(!isSend);
			} else {
				ivExtend.setVisibility(View.VISIBLE);
				ivExtend.setFocusable(!isSend);
				btnSend.setVisibility(View.INVISIBLE);
				btnSend.setFocusable(isSend);
			}
		}
	}

	@Override
	protected void bindingData() {

		// The local list is read on the calling thread. Only the server work runs on the worker
		// thread, and its result reaches receptionMessage.
		showLoadingProgress("加载聊天记录中...");
		// 该函数不适合做界面更新处理，最好将界面更新交给onMessage标识处理
		final ArrayList<CloudChatMessageVO> tempList = chatMsgInstance
				.getList(questionUUID);

		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = null;
				mMesg = appContext.getServersMsgInstance();
				msg.obj = tempList;
				int length = 0;
				if (mMesg != null) {
					try {
						String mess = ((ServersMessage) mMesg)
								.getQuestionStep(questionUUID);
						// The server answers "step,count". For example, "3,5" gives step 3 and
						// length 5. An answer without a comma throws and ends as code 3 with the
						// generic error text.
						step = Integer.valueOf(mess.split(",")[0]);
						length = Integer.valueOf(mess.split(",")[1]);

						if (tempList == null || tempList.size() == 0) {
							msg.obj = ((ServersMessage) mMesg)
									.getFirstChatMessge(questionUUID);
						} else {
							// Uses the server copy when fewer than length + 1 local messages are
							// marked sent. For example, 4 sent messages with length 5 means 4 < 6,
							// so the server copy replaces the list.
							if (filterValidMsgData(tempList) < (length + 1)) { // 对刚开始状态升级
								// 尝试进行一次刷新
								msg.obj = ((ServersMessage) mMesg)
										.getFirstChatMessge(questionUUID);
							}
						}
						msg.what = 1;
					} catch (NetCodeCloudException ce) {
						strErr = ce.strErr;
						msg.what = 3;
					} catch (Exception e) {
						strErr = "获取聊天信息失败!";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					// With no server instance the stored list is still posted, so case NETWORK_NULL shows
					// it along with the no-network toast.
					msg.what = NETWORK_NULL;
				}
				// The result is posted only while the handler exists.
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * 统计有效的消息
	 * 
	 * @param data
	 * @return
	 */
	private int filterValidMsgData(ArrayList<CloudChatMessageVO> data) {
		// Counts only messages confirmed as sent; an empty list gives 0.
		int result = 0;
		for (CloudChatMessageVO item : data) {
			if (item.isSendWin()) {
				result++;
			}
		}
		return result;
	}

	@Override
	protected void receptionMessage(Message msg) {
		// The loading indicator from bindingData is dismissed for every code, including those that
		// bindingData did not post.
		dismissLoadingProgress();
		switch (msg.what) {
		case 1:
			ArrayList<CloudChatMessageVO> list = (ArrayList<CloudChatMessageVO>) msg.obj;
			for (CloudChatMessageVO ms : list) {
				adapter.addData(ms);
				// Marking a message as loaded and persisting it keeps getNoLoadingList in onResume
				// from adding it a second time.
				if (!ms.isLoadingWin()) {
					ms.setLoadingWin(true);
					chatMsgInstance.updateMsg(ms);
				}

				if (!ms.isSendWin()) {
					// Unconfirmed messages get their tempID set equal to their id.
					ms.setTempID(ms.getId());
				}
			}
			rollListChatBottom();
			// Only message-center and notification entries take the consult-bar state from the
			// server step; the other entry types set it in updateAtyLyt.
			if (inAtyType == ChatAtyInState.MESSAGECENTER_IN || inAtyType == ChatAtyInState.NOTIFICATION_IN) {
				updateQuestionStep();
			}
			break;
		case HX_WIN:
			CloudChatMessageVO chatMsg_s = (CloudChatMessageVO) msg.obj;
			// Messages already marked as loaded, for example by onResume, are skipped so no
			// duplicate row appears.
			if (!chatMsg_s.isLoadingWin()) {
				adapter.addData(chatMsg_s);
				chatMsg_s.setLoadingWin(true);
				chatMsgInstance.updateMsg(chatMsg_s);
				rollListChatBottom();
			}
			break;
		case 3:
			showShortToast(strErr);
			break;
		case CANCEL_CHAT_WIN:
			// arg1 carries the id given to sendCancelChat. A value of 0 is ignored; otherwise the
			// row is shown as withdrawn and the local record is deleted.
			Integer tempId = msg.arg1;
			if (null != tempId && tempId != 0) {
				adapter.updateItemDataCancle(tempId);
				// 可以不用管服务器，因为正常消息与取消消息必然对应后面会讲##其实可能因为网络性能有可能回执先于消息回执
				chatMsgInstance.deleteMsg4ID(tempId);
			}
			break;
		case SEND_CHAT_WIN:
			CloudChatMessageVO chatMessage = (CloudChatMessageVO) msg.obj;
			if (null != chatMessage) {
				// msg.obj is the message returned by submitSendMsg. The row is updated with the
				// failure flag false, then marked sent and saved through updateSendMsg.
				adapter.updateItemData(chatMessage, false);
				chatMessage.setSendWin(true);
				chatMsgInstance.updateSendMsg(chatMessage);
			}
			break;
		case -SEND_CHAT_WIN:
			// 发送失败
			CloudChatMessageVO failedMsg = (CloudChatMessageVO) msg.obj;
			if (failedMsg != null) {
				// On a failed send only the row is flagged; nothing is written to the local store.
				adapter.updateItemData(failedMsg, true);
			}
			break;
		case ME_NETWORK_NULL:
			// sendCancelChat also posts this code with a null obj, and in that case only the toast
			// appears.
			CloudChatMessageVO chatMsg = (CloudChatMessageVO) msg.obj;
			if (chatMsg != null) {
				adapter.updateItemData(chatMsg, true);
			}
			showShortToast("网络没有连接,请连接后重试");
			break;

		case NETWORK_NULL:
			// 网络没有连接时
			showShortToast("网络没有连接,请连接后重试");
			// 刷新列表
			if (msg.obj != null) {
				// Same handling as a successful load, posted when no server instance exists, but
				// without updateQuestionStep.
				list = (ArrayList<CloudChatMessageVO>) msg.obj;
				if (list != null && list.size() > 0) {
					for (CloudChatMessageVO ms : list) {
						adapter.addData(ms);
						if (!ms.isLoadingWin()) {
							ms.setLoadingWin(true);
							chatMsgInstance.updateMsg(ms);
						}

						if (!ms.isSendWin()) {
							ms.setTempID(ms.getId());
						}
					}
					rollListChatBottom();
				}
			}
			break;
		}
	}

	private String photoDir, voiceDir;
	int step = -1;

	private void updateQuestionStep() {
		// Uses the absolute value, so a step of -3 is handled like 3 and shows the bar. Values
		// such as 0, 1 or the default -1 leave the bar unchanged.
		switch (Math.abs(step)) {
		case 2: // 待满意度
		case 3:
			rytConsult.setVisibility(View.VISIBLE);
			adapter.setCancelOn(true);
			break;
		case 4: // 转专业
		case 5: // 完成
			rytConsult.setVisibility(View.GONE);
			break;
		}
	}

	// 点击
	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	public void click(View v) {
		// Receives the clicks wired through ViewInject click = "click".
		switch (v.getId()) {
		case R.id.topLeaf:
			defaultFinish();
			break;
		case R.id.iv_answer_voice: // 切换语音按钮
			ViewTool.closeSoftInput(this);
			isVoice = !isVoice;
			updateLyt();
			alterExtend(false);
			break;
		case R.id.btn_answer_send: // 发送文本消息
			String mess = et.getText().toString().trim();
			if (TextUtils.isEmpty(mess)) {
				showShortToast("内容不能为空");
			} else {
				// The text is trimmed before checking, and its length must be below 150, so
				// exactly 150 characters is rejected.
				if (mess.length() < 150) {
					sendMsg(mess);
					// Clearing the field makes the text watcher switch back to the extension icon.
					et.setText("");
				} else {
					showShortToast("发送内容最长不能超过150字符");
				}
			}
			break;
		case R.id.iv_answer_extend: // 扩展按钮
			ViewTool.closeSoftInput(this);
			alterExtend();
			alterPhiz(false);
			break;
		case R.id.iv_answer_phiz: // 切换表情按钮
			alterExtend(false);
			alterPhiz();
			break;
		case R.id.ppw_photo: // 从相册选取按钮
			// alterExtend() toggles the extension panel before the picker or the camera starts.
			alterExtend();
			startPictureSwitch(true);
			break;
		case R.id.ppw_camera: // 拍照按钮
			alterExtend();
			startPictureSwitch(false);
			break;
		default:
			break;
		}
	}

	// 表情点击事件
	// //////////////////////////////////////////////////////////
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Appends the emoji token for the tapped position as text. The text watcher then counts it
		// as content and shows the send button.
		et.append(ChatPhiz.getInstance().getStr4id(position));
	}

	// //////////////////////////////////////////////////////////

	/**
	 * 切换表情lyt
	 */
	private void alterPhiz() {
		// 如果正在显示语音录制按钮则切回输入框并显示表情
		if (isVoice) {
			// Repeats the text-mode branch of updateLyt and then opens the emoji panel; the
			// keyboard is not closed in this path.
			isVoice = !isVoice;
			et.setVisibility(View.VISIBLE);
			et.setText(tempChatText);
			btnVoice.setVisibility(View.GONE);
			ivVoice.setImageResource(R.drawable.answer_voice_click);
			alterPhiz(true);
		} else {
			// 其他情况切换表情选择状态
			if (lytPhiz.getVisibility() == View.VISIBLE) {
				alterPhiz(false);
			} else {
				ViewTool.closeSoftInput(this);
				alterPhiz(true);
			}
		}
	}

	/**
	 * 切换表情lyt
	 * 
	 * @param isShow
	 *            true-切换到表情选择界面;false-表情选择界面下切换到输入文字显示界面
	 */
	private void alterPhiz(boolean isShow) {
		if (isShow) {
			ivPhiz.setImageResource(R.drawable.answer_keyboard_click);
			lytPhiz.setVisibility(View.VISIBLE);
		} else {
			ivPhiz.setImageResource(R.drawable.answer_phiz_click);
			lytPhiz.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换Extend
	 */
	private void alterExtend() {
		if (lytExtend.getVisibility() == View.VISIBLE) {
			alterExtend(false);
		} else {
			alterExtend(true);
		}
	}

	/**
	 * 切换Extend
	 * 
	 * @param isShow
	 *            true-显示extend;false-隐藏extend
	 */
	private void alterExtend(boolean isShow) {
		if (isShow) {
			lytExtend.setVisibility(View.VISIBLE);
		} else {
			lytExtend.setVisibility(View.GONE);
		}
	}

	/**
	 * 接收拍照之后的数据
	 */
	private ArrayList<String> photoList = new ArrayList<String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both pickers use CHAT_PHOTO_REQUEST, so the result code is what tells them apart.
		// RESULT_OK means the camera wrote _temp.jpg. That file is inserted into MediaStore and
		// resolved to a path, and the compressed, rotated copy is written to that path before
		// being sent.
		if (resultCode == RESULT_OK) {
			// 拍照录像返回
			try {
				File dir = new File(appContext.cFilePath.basePath + "/photo");
				if (!dir.exists()) {
					dir.mkdirs(); // 若路径为空,则创建目录路径
				}
				File temp = new File(dir, "_temp.jpg");
				String path = MediaStore.Images.Media.insertImage(
						getContentResolver(), temp.getAbsolutePath(), null,
						null);
				Uri uri = Uri.parse(path);
				if (uri == null) {
					return;
				}
				path = PhotoSelectedTools.judgeUri(this, uri);
				if (!TextUtils.isEmpty(path)) {
					compressPhotoTo(temp, path);
					// The field is reused, so it is cleared to make sure only this photo is sent.
					photoList.clear();
					photoList.add(path);
					sendMsg(photoList);
				}
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}
		} else if (resultCode == ATYResultOrRequest.QUESTION_PHOTO_SELECTED_ATY_RESULT_WIN) {
			// A custom result code means the in-app picker left its chosen paths as transfer data.
			photoList = (ArrayList<String>) appContext
					.loadTransferData(TransferDescribe.PHOTO_SELECTED_LIST);
			sendMsg(photoList);
		}
		// The receiver is registered again after returning from the picker or the camera.
		registerChatUI();
	}

	/**
	 * 压缩图片并且进行旋转操作
	 * 
	 * @param file
	 * @param toFile
	 * @throws IOException
	 */
	private void compressPhotoTo(File file, String toFile) throws IOException {
		// Decodes the image scaled with the bounds 640 and 940, rotates it by the degree read from
		// the file, and copies the encoded bytes 1 KB at a time into toFile, replacing its
		// contents.
		Bitmap photoBitmap = ImageTool.suitBitmap(file.getAbsolutePath(),
				640, 940);
		int degree = ImageTool.readPictureDegree(file.getAbsolutePath());
		photoBitmap = ImageTool.rotaingImageView(degree, photoBitmap);
		InputStream in = new ByteArrayInputStream(
				ImageTool.Bitmap2Bytes(photoBitmap));
		OutputStream ou = new FileOutputStream(toFile);

		byte[] buff = new byte[1024];
		int len;
		while ((len = in.read(buff)) > 0) {
			ou.write(buff, 0, len);
		}
		in.close();
		ou.close();
	}

	/**
	 * @param toSystem
	 *            true-从相册选取;false-启动系统拍照
	 */
	private void startPictureSwitch(boolean toSystem) {
		// Both the picker and the camera require mounted external storage.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (toSystem) {
				startActivityForResult(PhotoSelectedActivity.class,
						ATYResultOrRequest.CHAT_PHOTO_REQUEST);
			} else {
				try {
					Intent intent = new Intent();
					String path = appContext.cFilePath.basePath + "/photo";
					File dir = new File(path);
					if (!dir.exists()) {
						dir.mkdirs(); // 若路径为空,则创建目录路径
					}
					File temp = new File(dir, "_temp.jpg");
					Uri uri = Uri.fromFile(temp);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("orientation", 0);
					// EXTRA_OUTPUT makes the camera write to _temp.jpg, which onActivityResult
					// reads back.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent,
							ATYResultOrRequest.CHAT_PHOTO_REQUEST);
				} catch (ActivityNotFoundException ex) {
					showShortToast("未检测到储存目录");
				}
			}
		} else {
			showShortToast("未检测到sd卡信息");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 发送文本消息
	 * 
	 * @param str
	 */
	private void sendMsg(String str) {
		// Steps in order: build the message, show it, store it locally, submit it in the
		// background, scroll. The message types are 1 for text, 2 for photo and 3 for voice.
		CloudChatMessageVO mMsg = getUnsentNewMsg(); // 获取回执ID
		mMsg.setMsgStr(str);
		mMsg.setMsgType(1);
		adapter.addData(mMsg);
		chatMsgInstance.addMsg(mMsg);
		submitMsg(mMsg);
		rollListChatBottom();
	}

	/**
	 * 发送图片消息
	 * 
	 * @param photoPaths
	 *            图片路径本地序列
	 */
	private void sendMsg(ArrayList<String> photoPaths) {
		CloudChatMessageVO mMsg;
		ArrayList<CloudChatMessageVO> data = new ArrayList<CloudChatMessageVO>();
		for (int i = 0, length = photoPaths.size(); i < length; i++) {
			mMsg = getUnsentNewMsg();
			// Calls in the same millisecond return the same base id, so adding i keeps the ids
			// distinct: a base h gives h, h+1 and h+2 for three photos.
			int tempID = mMsg.getId() + i;
			mMsg.setId(tempID);
			mMsg.setTempID(tempID);
			mMsg.setMsgPath(photoPaths.get(i));
			mMsg.setMsgType(2);
			data.add(mMsg);
			chatMsgInstance.addMsg(mMsg);
		}
		// All rows are added in one adapter call before any submission starts.
		adapter.addData(data);
		for (CloudChatMessageVO m : data) {
			submitMsg(m);
		}
		rollListChatBottom();
	}

	/**
	 * 发送语音消息
	 * 
	 * @param voicePath
	 *            语音文件本地
	 * @param voiceLength
	 *            语音时长
	 */
	private void sendMsg(String voicePath, int voiceLength) {
		CloudChatMessageVO mMsg = getUnsentNewMsg();
		mMsg.setMsgPath(voicePath);
		mMsg.setVoiceLength(voiceLength);
		mMsg.setMsgType(3);
		adapter.addData(mMsg);
		chatMsgInstance.addMsg(mMsg);
		submitMsg(mMsg);
		rollListChatBottom();
	}

	/**
	 * 初始化一条未发送成功的消息实体对象
	 * 
	 * @return
	 */
	private CloudChatMessageVO getUnsentNewMsg() {
		// 临时ID取当前时间字符串的hashCode
		int tempID = (System.currentTimeMillis() + "").hashCode();
		// Calls within the same millisecond produce the same tempID. It serves as both id and
		// tempID until the server's reply replaces the message.
		CloudChatMessageVO mMsg = new CloudChatMessageVO();
		mMsg.setChatId(questionUUID);
		mMsg.setId(tempID);
		mMsg.setTempID(tempID);
		mMsg.setMsgTime(System.currentTimeMillis());
		mMsg.setName(userName);
		mMsg.setPhotoPath(userPhoto);
		// Marked as outgoing, not yet confirmed and in progress until SEND_CHAT_WIN or a failure
		// code arrives.
		mMsg.setSend(true);
		mMsg.setSendWin(false);
		mMsg.setSending(true);
		return mMsg;
	}

	public void submitMsg(final CloudChatMessageVO mMsg) {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// msg.obj starts as the local message, so the failure and no-server paths carry it
				// back for the row to be flagged. On success, the server's returned message is
				// posted instead.
				msg.obj = mMsg;
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						// 系统后台
						msg.obj = ((ServersMessage) mMesg)
								.submitSendMsg(mMsg); // 耗时长
						msg.what = SEND_CHAT_WIN;
					} catch (Exception e) {
						ERR.printStackTrace(e);
						msg.what = -SEND_CHAT_WIN;
					}
				} else { // 无网络
					msg.what = ME_NETWORK_NULL; // 标识无网络
				}
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	private void UpdateChatUI(final CloudChatMessageVO chatMsg,
			final String keyID) {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// Removes the cached entry on the worker thread and then posts the message as
					// HX_WIN; any failure is posted as -HX_WIN.
					HXMessagDispose.getInstance().chatMsgCache.remove(keyID);
					// 经HOLD过的信息清除完毕
					msg.obj = chatMsg;
					msg.what = HX_WIN;
				} catch (Exception e) {
					msg.what = -HX_WIN;
					ERR.printStackTrace(e);
				}
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	private ArrayList<SystemMsgVO> messageArrayList;

	private void registerChatUI() {
		// 注册
		try {
			// On the first call msgBR is null or not registered, and the resulting exception is
			// only logged.
			unregisterReceiver(msgBR);
		} catch (Exception e) {
			LL.e("registerChatUI:" + e.toString());
		}
		msgBR = new QuestionUIChatMessage();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selrabex.question.chat.new");
		registerReceiver(msgBR, filter);
		((GrowApplication) appContext).setChatBroadcast(true);
		// Marks chat broadcasts as active and publishes which question is open; onPause clears the
		// flag and onDestroy clears the id.
		appContext.nowQuestionUUID = questionUUID;
	}

	@Override
	protected void onPause() {
		((GrowApplication) appContext).setChatBroadcast(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		appContext.nowQuestionUUID = ""; 
		try {
			unregisterReceiver(msgBR);
		} catch (Exception e) {
			LL.i("onDestroy-->ERR:" + e.toString());
		}
		super.onDestroy();
	}

	@Override
	public void defaultFinish() {
		if (adapter != null) {
			// Stops any voice playback before the screen closes.
			adapter.clearVoicePlay();
		}
		super.defaultFinish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isSAVE and extras are set before super.onCreate runs, and initialized then reads the
		// saved bundle instead of the intent.
		if (savedInstanceState != null) {
			isSAVE = savedInstanceState.getBoolean("isSAVE", false);
		}
		if (isSAVE) {
			isFirstInAty = false;
			extras = savedInstanceState;
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keys here match the ones read in updateAtyLyt ("id", "inFlag", "status"), so a restored
		// instance rebuilds the same screen.
		outState.putBoolean("isSAVE", true);
		outState.putString("id", questionUUID);
		// TODO 消息方面需要注意，不然切换横竖屏总会重新加载信息

		outState.putInt("inFlag", inAtyType);
		// state is set only on the my-question entry, so other entries save -1.
		outState.putInt("status", state);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		((GrowApplication) appContext).setChatBroadcast(true);
		if (!isFirstInAty) {
			// Adds messages that were stored but not shown while the screen was away, and marks
			// them loaded so HX_WIN and later resumes skip them.
			ArrayList<CloudChatMessageVO> noLoadingList = chatMsgInstance
					.getNoLoadingList(questionUUID);
			for (CloudChatMessageVO msg : noLoadingList) {
				adapter.addData(msg);
				msg.setLoadingWin(true);
				chatMsgInstance.updateMsg(msg);
			}
		}
		isFirstInAty = false;
		super.onResume();
		// The app-wide isChatBottom flag triggers one scroll and is then reset. The unread count
		// and notifications for this question are cleared on every resume.
		if (appContext.isChatBottom) {
			rollListChatBottom();
		}
		appContext.isChatBottom = false;
		appContext.clearNewMessageNumber(1,
				questionUUID);
		appContext.clearNotificationChat(questionUUID, false);
	}

	/**
	 * 撤回消息
	 * 
	 * @param id
	 *            消息ID
	 */
	public void sendCancelChat(final Integer id) {
		// A null or 0 id is ignored. arg1 is set only when a server instance exists; otherwise
		// ME_NETWORK_NULL is posted with no message.
		if (id != null && id != 0) {
			startThread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					mMesg = appContext.getServersMsgInstance();
					if (mMesg != null) {
						try {
							msg.what = ((ServersMessage) mMesg)
									.submitCancelChat(id, questionUUID) ? CANCEL_CHAT_WIN
									: -CANCEL_CHAT_WIN;
						} catch (Exception e) {
							msg.what = -CANCEL_CHAT_WIN;
							ERR.printStackTrace(e);
						}
						msg.arg1 = id;
					} else { // 无网络
						msg.obj = null;
						msg.what = ME_NETWORK_NULL;
					}
					if (uIHandler != null)
						uIHandler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * 广播消息监控
	 * 
	 */
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	private class QuestionUIChatMessage extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LL.i("question_IN-->QuestionUIChatMessage");
			Bundle bundle = intent
					.getExtras();
			String chatId = bundle.getString("id"); // 这个ID是问题ID
			LL.i("question_IN-->QuestionUI--->id:" + chatId);
			final String keyID = bundle.getString("keyID");
			final CloudChatMessageVO data; // 缓存中的新消息
			// The cached message is fetched before the id comparison. A matching question goes to
			// UpdateChatUI, which removes the cache entry. Any other question becomes a
			// system-message entry whose id is the message time, and the new-message preference is
			// set.
			data = HXMessagDispose.getInstance().chatMsgCache.get(keyID);
			if (questionUUID.equals(chatId)) {
				UpdateChatUI(data, keyID);
			} else {
				// 新消息
				SystemMsgVO newSystem = new SystemMsgVO();
				newSystem.setId("" + data.getMsgTime()); // 这个ID是系统消息表的主键ID
				newSystem.setTitle("聊天消息");
				newSystem.setContent(data.getName() + "向您发起一条新的消息");
				newSystem.setTime(StringTool.convertTimeFull("" + data.getMsgTime()));
				newSystem.setChat(true);
				newSystem.setChatId(data.getChatId());
				appContext.getSystemMsgInstance().addMsg(newSystem);
				((GrowApplication) appContext).getUserPreferencesInstance()
						.setNewMessage(true);
			}
		}
	}

}
