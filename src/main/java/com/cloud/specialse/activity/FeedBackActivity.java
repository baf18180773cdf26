/*
 * Runs a feedback chat screen. It shows two local greetings (a bundled voice clip and a text
 * string) followed by the user's stored history, and lets the user switch between typing and
 * holding a record button, with photo and camera options in a panel. Each sendMsg overload builds
 * ChatMsg objects from getUnsentNewMsg, shows them at once and passes them through submitChatMsgs
 * to submitMsg. submitMsg uploads and stores them on a worker thread and posts the result to the
 * UI handler. A successful result lets returnMsg add an automatic reply when the stored day
 * differs from the system day.
 */
package com.cloud.specialse.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.utils.PhotoSelectedTools;
import com.cloud.app.view.RecordButton;
import com.cloud.app.vo.ChatMessageVO;
import com.cloud.specialse.adapter.FeedBackChatAdapter;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.ATYResultOrRequest;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.control.assist.TransferDescribe;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.ChatMsg;
import com.quatabex.expert.R;

import java.io.File;
import java.util.ArrayList;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

/**
 * Feedback chat screen. Text, photo and voice messages are appended to the list at once and then
 * uploaded on a worker thread; the result comes back through receptionMessage as what 1, 3 or
 * NETWORK_NULL.
 */
public class FeedBackActivity extends BaseHandlerActivity {

	/**
	 * receptionMessage handles HX_WIN by appending msg.obj as a ChatMsg; HX_ERR has no case there
	 * and falls to default.
	 */
	public static final int HX_ERR = -1417;
	public static final int HX_WIN = 1417;

	@ViewInject(id = R.id.topTitle)
	private TextView topTitle;

	@ViewInject(id = R.id.lv_answer_chat)
	private ListView lvChat;

	@ViewInject(id = R.id.iv_answer_voice, click = "click")
	private ImageView ivVoice;

	@ViewInject(id = R.id.iv_answer_extend, click = "click")
	private ImageView ivExtend;

	@ViewInject(id = R.id.et_answer)
	private EditText et;

	@ViewInject(id = R.id.btn_answer_send, click = "click")
	private Button btnSend;

	@ViewInject(id = R.id.btn_answer_voicle)
	private RecordButton btnVoice;

	@ViewInject(id = R.id.lyt_chat_extend)
	private LinearLayout lytExtend;

	@ViewInject(id = R.id.ppw_photo, click = "click")
	private Button btnPhoto;

	@ViewInject(id = R.id.ppw_camera, click = "click")
	private Button btnCamera;

	@ViewInject(id = R.id.v_home_bottmo)
	private View vBottom;

	@ViewInject(click = "click", id = R.id.topLeaf)
	private TextView topLeaf;

	@ViewInject(click = "click", id = R.id.topRight)
	private TextView topRight;

	/**
	 * History loaded from SQLite by the signed-in user's uuid in initialized, shown after the two
	 * greetings.
	 */
	ArrayList<ChatMsg> list;
	private String userPhoto = "";
	private String userName = "";
	private FeedBackChatAdapter adapter;

	ArrayList<ChatMsg> sendingMsgs = new ArrayList<ChatMsg>();
	/**
	 * When true the record button replaces the text field; the voice icon toggles it and updateLyt
	 * applies it.
	 */
	private boolean isVoice = false;
	/**
	 * Mirrors whether the send button is showing instead of the extend icon, so updateSendBtn only
	 * touches the views when the state flips.
	 */
	private boolean isSend = false;
	/**
	 * The camera writes to tempImgDir/tempImgFileName under external storage and onActivityResult
	 * reads that same file back, so the two names must stay in step.
	 */
	private String tempImgDir = "chch";// 缓存图片目录
	private String tempImgFileName = "temp";// 缓存图片文件名称

	private ArrayList<String> photoList = new ArrayList<String>();// 照片Url缓存

	/**
	 * Keeps the typed text while voice mode hides the field, and is put back when the keyboard
	 * mode returns.
	 */
	private String tempChatText = "";// 缓存聊天文字数据
	SignInPreferences userPreferencesInstance;

	/**
	 * Taken from the dialog layout's image background in initVoiceDialog; set at the same time as
	 * voiceRecordDialog.
	 */
	private AnimationDrawable anim;
	private LeafDialog voiceRecordDialog;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_feedback;
	}

	@Override
	protected void setupViews() {
		// Starts in keyboard mode with the photo panel hidden; the adapter is created last, and
		// the record callbacks only use it once a recording starts.
		isVoice = false;
		updateLyt();
		lytExtend.setVisibility(View.GONE);

		// Any text, even spaces, shows the send button; an empty field shows the extend icon
		// instead, and repeats are ignored by updateSendBtn.
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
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
		// Touching the field hides the photo panel; returning false lets the EditText still handle
		// the touch and take focus.
		et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				alterExtend(false);
				return false;
			}
		});

		btnVoice.setOnRecordListener(new RecordButton.OnRecordListener() {

			@Override
			public void onRecordStart() {
				// Stops any voice message that is playing; the dialog and its animation are built
				// on the first recording and reused.
				adapter.clearVoicePlay();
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
				// The finished recording is sent as a type 3 message with the length RecordButton
				// reports.
				sendMsg(voicePath, voiceLength);
				dismissVoiceDialog();
			}
		});

		adapter = new FeedBackChatAdapter(this, lvChat);
		lvChat.setAdapter(adapter);
	}

	/**
	 * The null check covers errors reported before any recording built the dialog; anim is
	 * non-null whenever the dialog is.
	 */
	private void dismissVoiceDialog() {
		if (voiceRecordDialog != null) {
			voiceRecordDialog.dismiss();
			anim.stop();
		}
	}

	private void initVoiceDialog() {
		// Built once; the cast requires dialog_iv_voice's background to be an AnimationDrawable.
		if (voiceRecordDialog == null) {
			// 初始化语音录制Dialog
			voiceRecordDialog = new LeafDialog(this);

			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_voice_record, null);
			// 初始化语音录制动画
			anim = (AnimationDrawable) view
					.findViewById(R.id.dialog_iv_voice)
					.getBackground();

			voiceRecordDialog.setContentView(view);
		}
	}

	@Override
	protected void initialized() {
		userPreferencesInstance = ((GrowApplication) appContext)
				.getUserPreferencesInstance();
		userPhoto = appContext.getUserPreferencesInstance().getHeadImg();
		userName = appContext.getUserPreferencesInstance().getUserName();

		topRight.setVisibility(View.GONE);
		topTitle.setText("意见反馈");

		isDefaultBindingData = false;
		PubUtils.getDataBaseHelper(FeedBackActivity.this);
		list = PubUtils.getSQLite(
				"uUUid=?",
				userPreferencesInstance.getUserUuid());

		// This greeting plays from a raw resource rather than a file path with a fixed length of
		// 19, and setSend(false) overrides getUnsentNewMsg's true, the same flag returnMsg uses
		// for its reply.
		ChatMsg voiceGreeting = getUnsentNewMsg();
		String tim = System.currentTimeMillis() + "";
		voiceGreeting.setMsgTime(StringTool.convertTime(tim));
		voiceGreeting.setRaw(R.raw.mess);
		voiceGreeting.setVoiceLength(19);
		voiceGreeting.setMsgType(3);
		voiceGreeting.setSend(false);
		voiceGreeting.setVoicePlay(true);
		adapter.addData(voiceGreeting);

		ChatMsg textGreeting = getUnsentNewMsg();
		textGreeting.setMsgTime(StringTool.convertTime(tim));
		textGreeting.setMsgStr(getResources().getString(R.string.feedBack_title));
		textGreeting.setMsgType(1);
		textGreeting.setSend(false);
		adapter.addData(textGreeting);

		// The stored history is appended after both greetings, so the greetings always come first.
		adapter.addData(list);
		lvChat.setSelection(adapter.getCount() + 1);
		adapter.notifyDataSetInvalidated();
	}

	private void updateLyt() {
		if (isVoice) {// 语音
			// Saving then clearing the text also fires the TextWatcher with length 0, which hides
			// the send button; switching back restores the text and shows it again.
			tempChatText = et.getText().toString();
			et.setText("");
			et.setVisibility(View.INVISIBLE);
			btnVoice.setVisibility(View.VISIBLE);
			ivVoice.setImageResource(R.drawable.answer_keyboard_click);
		} else {// 键盘
			et.setVisibility(View.VISIBLE);
			et.setText(tempChatText);
			btnVoice.setVisibility(View.GONE);
			ivVoice.setImageResource(R.drawable.answer_voice_click);
		}
	}

	private void updateSendBtn(boolean send) {
		// Acts only when send differs from isSend: typing "a" then "b" calls this with true twice,
		// and only the first call swaps the send button and extend icon, including their
		// focusability.
		if (send != isSend) {
			isSend = !isSend;
			if (isSend) {
				btnSend.setVisibility(View.VISIBLE);
				btnSend.setFocusable(isSend);
				ivExtend.setVisibility(View.INVISIBLE);
				ivExtend.setFocusable(false);
			} else {
				ivExtend.setVisibility(View.VISIBLE);
				ivExtend.setFocusable(true);
				btnSend.setVisibility(View.INVISIBLE);
				btnSend.setFocusable(isSend);
			}
		}
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {
		// Results come from submitMsg's worker thread: 1 once every message in the batch was
		// uploaded and stored, 3 when any step threw; strErr is inherited.
		switch (msg.what) {
		// NETWORK_NULL is set by submitMsg when no server message instance is available.
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 3:
			showShortToast(strErr);
			break;
		case 1:
			returnMsg();
			break;
		case HX_WIN:
			ChatMsg c = (ChatMsg) msg.obj;
			adapter.addData(c);
			lvChat.setSelection(adapter.getCount() - 1);
			break;
		default:
			break;
		}
	}

	/**
	 * 界面控件的点击
	 * 
	 * @param v
	 *            当前操作的控件
	 */
	public void click(View v) {
		// Receives taps from every @ViewInject field whose click attribute names this method; an
		// id with no case here does nothing.
		switch (v.getId()) {

		case R.id.topLeaf:
			defaultFinish();
			break;
		// 切换语音键盘
		case R.id.iv_answer_voice:
			// Flips the mode, hides the photo panel and closes the keyboard so neither covers the
			// record button.
			isVoice = isVoice ? false : true;
			updateLyt();
			alterExtend(false);
			ViewTool.closeSoftInput(this);
			break;

		case R.id.btn_answer_send:// 点击发送
			// The trimmed text must be 1 to 149 characters; at 150 or more a toast shows and the
			// text stays, while a sent message clears the field, which hides the send button
			// through the TextWatcher.
			String mess = et.getText().toString().trim();
			if (TextUtils.isEmpty(mess)) {
				showShortToast("内容不能为空");
			} else if (mess.length() < 150) {
				sendMsg(mess);
				et.setText("");
			} else {
				showShortToast("发送内容最长不能超过150字符");
			}
			break;

		case R.id.iv_answer_extend:
			ViewTool.closeSoftInput(this);
			alterExtend();
			break;

		// Both options close the panel first; photos come from PhotoSelectedActivity and shots
		// from the system capture intent.
		case R.id.ppw_photo:
			alterExtend();
			startPictureSwitch(true);
			break;

		case R.id.ppw_camera:
			alterExtend();
			startPictureSwitch(false);
			break;
		}
	}

	/**
	 * Toggles the panel from its current visibility.
	 */
	private void alterExtend() {
		if (lytExtend.getVisibility() == View.VISIBLE)
			alterExtend(false);
		else
			alterExtend(true);
	}

	private void alterExtend(boolean isShow) {
		if (isShow)
			lytExtend.setVisibility(View.VISIBLE);
		else
			lytExtend.setVisibility(View.GONE);
	}

	/**
	 * 拍照或选取图片后返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK is handled as a camera shot whatever the requestCode: the picture in the
		// temp file is inserted into MediaStore and its resolved path is sent as a one-item photo
		// list.
		if (resultCode == RESULT_OK) {// 拍照
			try {
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/" + tempImgDir + "/" + tempImgFileName);

				// insertImage returns the new entry's URI string; judgeUri turns it into a path,
				// an empty path sends nothing, and any exception here is only logged.
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
						getContentResolver(), f.getAbsolutePath(), null, null));
				if (uri == null) {
					return;
				}
				String path = PhotoSelectedTools.judgeUri(this, uri);
				if (!TextUtils.isEmpty(path)) {
					photoList.clear();
					photoList.add(path);
					sendMsg(photoList);
				}
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}
		}
		else if (resultCode == ATYResultOrRequest.QUESTION_PHOTO_SELECTED_ATY_RESULT_WIN) {// 图片选取
			// The picker leaves its selection in appContext under PHOTO_SELECTED_LIST; it replaces
			// photoList and every path in it is sent.
			photoList = (ArrayList<String>) appContext
					.loadTransferData(TransferDescribe.PHOTO_SELECTED_LIST);
			sendMsg(photoList);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 从相册选择图片或拍照
	 */
	private void startPictureSwitch(boolean isPhotoRequest) {
		// Both branches need mounted external storage and use request code 2449; the camera is
		// told to write to the same temp file onActivityResult reads.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (isPhotoRequest) {// 图片选取
				startActivityForResult(PhotoSelectedActivity.class, 2449);
			} else {
				// 拍照
				try {
					Intent intent = new Intent();
					File dir = new File(Environment
							.getExternalStorageDirectory() + "/" + tempImgDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File f = new File(dir, tempImgFileName);
					Uri u = Uri.fromFile(f);
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent, 2449);
				} catch (ActivityNotFoundException ex) {
					showShortToast("未检测到储存目录");
				}
			}
		} else {
			showShortToast("未检测到sd卡信息");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	private void sendMsg(String text) {
		// sendingMsgs is shared by all three sendMsg overloads and holds only the current batch.
		sendingMsgs.clear();
		ChatMsg mMsg = getUnsentNewMsg();// 启用新的存储空间
		mMsg.setMsgStr(text);
		mMsg.setMsgType(1);
		String tim = System.currentTimeMillis() + "";
		mMsg.setMsgTime(StringTool.convertTime(tim));
		adapter.addData(mMsg);
		mMsg.setPhotoPath(userPhoto);
		mMsg.setName(userName);
		sendingMsgs.add(mMsg);
		submitChatMsgs(sendingMsgs);
		lvChat.setSelection(adapter.getCount() - 1);
	}

	private void sendMsg(ArrayList<String> photoPaths) {
		// One type 2 message per path, in order, all shown before the whole list goes up as a
		// single batch; an empty list still reaches submitMsg, whose empty loop posts what 1.
		sendingMsgs.clear();
		int length = photoPaths.size();
		for (int i = 0; i < length; i++) {
			ChatMsg mMsg = getUnsentNewMsg();// 启用新的存储空间
			String tim = System.currentTimeMillis() + "";
			mMsg.setMsgTime(StringTool.convertTime(tim));
			mMsg.setMsgPath(photoPaths.get(i));
			mMsg.setPhotoPath(userPhoto);
			mMsg.setName(userName);
			mMsg.setMsgType(2);
			adapter.addData(mMsg);
			sendingMsgs.add(mMsg);
			lvChat.setSelection(adapter.getCount() - 1);
		}
		submitChatMsgs(sendingMsgs);
	}

	private void sendMsg(String voicePath, int voiceLength) {
		// Type 3 message carrying the voice file path and length from RecordButton.
		sendingMsgs.clear();
		ChatMsg mMsg = getUnsentNewMsg();
		String tim = System.currentTimeMillis() + "";
		mMsg.setMsgTime(StringTool.convertTime(tim));
		mMsg.setMsgPath(voicePath);
		mMsg.setPhotoPath(userPhoto);
		mMsg.setName(userName);
		mMsg.setVoiceLength(voiceLength);
		mMsg.setMsgType(3);
		adapter.addData(mMsg);
		sendingMsgs.add(mMsg);
		submitChatMsgs(sendingMsgs);
		lvChat.setSelection(adapter.getCount() - 1);
	}

	private ChatMsg getUnsentNewMsg() {
		// Defaults for every new message: empty name and photo, send and deleteing flags true;
		// callers override what they need.
		ChatMsg mMsg = new ChatMsg();
		mMsg.setName("");
		mMsg.setPhotoPath("");
		mMsg.setSend(true);
		mMsg.setDeleteing(true);
		return mMsg;
	}

	private void submitChatMsgs(ArrayList<ChatMsg> chatMsgs) {

		// Copies into the ChatMessageVO list type that submitMsg takes; ChatMsg must be a
		// ChatMessageVO for the add to compile.
		ArrayList<ChatMessageVO> batch = new ArrayList<ChatMessageVO>();
		for (ChatMsg c : chatMsgs) {
			batch.add(c);
		}
		submitMsg(batch);
	}

	/**
	 * Holds a copy of the latest batch; the worker thread reads batch, not this list.
	 */
	private ArrayList<ChatMessageVO> msgData = new ArrayList<ChatMessageVO>();

	public void submitMsg(ArrayList<ChatMessageVO> batch) {
		// The worker thread loops over this call's own list (batch, new for each call), so a
		// second submit before the first finishes does not touch the batch still being uploaded.
		msgData.clear();
		msgData.addAll(batch);
		lvChat.setSelection(adapter.getCount() - 1);
		// Upload and database writes run off the UI thread, and the outcome returns through
		// uIHandler.
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// A null server instance is reported as NETWORK_NULL without any upload attempt.
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {// 联网上传
						// Each message is uploaded and then saved; a throw stops the loop, so
						// earlier messages stay uploaded and saved, later ones are neither, and
						// the batch reports 3.
						for (ChatMessageVO chat : batch) {
							((ServersMessage) mMesg).submitSendMsg2(chat);
							PubUtils.setSQLite(
									chat,
									null,
									appContext.getUserPreferencesInstance()
											.getUserUuid());
							LL.i("1=1");
						}
						msg.what = 1;// 如果上传成功
					} catch (Exception e) {
						ERR.printStackTrace(e);
						msg.what = 3;
					}
				} else {
					LL.i("INRUN__NULL");
					msg.what = NETWORK_NULL;
				}
				// Without a handler the result is not delivered and nothing shows on screen.
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 反馈自动回复(一天一次)
	public void returnMsg() {

		// The reply is only added when PubUtils.systemDay() differs from getSysDay(), and it is
		// written to SQLite under the user's uuid like sent messages, so it reappears in the
		// history on the next visit.
		if (!PubUtils.systemDay().equals(userPreferencesInstance.getSysDay())) {

			ChatMsg mMsgRecive = getUnsentNewMsg();
			mMsgRecive
					.setMsgStr("我们已经收到您的建议，十分感谢您的反馈，我们将尽快处理！祝您今天心情愉快！！");
			String tim = System.currentTimeMillis() + "";
			mMsgRecive.setMsgTime(StringTool.convertTime(tim));
			mMsgRecive.setMsgType(1);
			mMsgRecive.setSend(false);
			adapter.addData(mMsgRecive);
			PubUtils.setSQLite(mMsgRecive, null,
					userPreferencesInstance.getUserUuid());

			userPreferencesInstance.saveFeedBack();
		}
	}

	@Override
	public void defaultFinish() {
		// Stops any playing voice message before the screen closes.
		if (adapter != null)
			adapter.clearVoicePlay();
		super.defaultFinish();
	}
}
