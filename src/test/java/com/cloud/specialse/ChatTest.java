/*
 * Drives the expert's question list and the AnswerChatActivity chat against the local Backend,
 * with a fresh expert logged in before each test. held creates farmer questions and grabs them for
 * this expert. openChat opens a chat and waits until the expected number of rows has loaded.
 * deliverPushes runs the chat message service for the pushes the app has started, as the system
 * would. Assertions read screen state through views, adapters and the local message store, and
 * read server state through Backend.messages and Backend.file.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cloud.app.view.TouchImageView;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.app.vo.SystemMsgVO;
import com.cloud.specialse.activity.AnswerChatActivity;
import com.cloud.specialse.activity.PhotoSelectedActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.adapter.AnswerChatAdapter;
import com.cloud.specialse.sever.DistributeChatMessageService;
import com.quatabex.expert.R;

import backend.Backend;
import backend.Backend.Talk;
import leaf.mo.extend.view.ListView.ExtendListView;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

/** Issue 7: my questions, and answering a farmer in the chat. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTestBase {
	/**
	 * The account is created and logged in before every test, because the base class resets the
	 * backend each time.
	 */
	private static final String PHONE = "13900000007", PW = "abc12345";
	/**
	 * Tests compare these bytes, byte for byte, with the files the app downloads or uploads.
	 */
	private static final byte[] VOICE = "stand-in aac clip".getBytes();

	@Before
	public void expertLogsIn() {
		// JUnit runs this after the base class's startBackend, so the expert exists in the freshly
		// reset backend.
		Backend.createExpert(PHONE, PW, "王专家", "11");
		logIn(PHONE, PW);
	}

	@Test
	public void myQuestionsListByTabPageAndOpenChat() throws Exception {
		// The ten open questions fill the first page; the answered one is left off this tab.
		for (int i = 0; i < 10; i++) held("问题" + i);
		String answered = held("已答的问题");
		Backend.expertSays(PHONE, answered, "答复");
		MainActivity main = open(MainActivity.class);
		click(main, R.id.btn_item_two);
		ExtendListView list = (ExtendListView) main.findViewById(R.id.list_question);
		waitFor("first page", () -> rows(list) == 10);
		// Eleven unanswered questions now exist, so a refreshed page 1 holds ten and page 2 holds
		// one.
		String newest = held("刷新后的问题");
		drag(list, 20, 420); // pull down at the top: refresh from page 1
		waitFor("refreshed page", () -> "刷新后的问题".equals(rowText(list, 0)));
		// The list is scrolled to its last row first, because the pull-up below only counts at the
		// end of the list.
		list.setSelection(list.getCount() - 1);
		waitFor("bottom", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(list, 420, 20); // pull up at the end: next page
		waitFor("second page", () -> rows(list) == 11);
		list.setSelection(0);
		idle();
		// Position 1 is the first data row, because row 0 is the header; after the refresh that
		// row is the newest question.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent chat = waitForStarted(main);
		assertStarted(AnswerChatActivity.class, chat);
		assertEquals(newest, chat.getStringExtra("id"));
		// Status 1 and inFlag 80 are the extras that chatIntent below also builds for an open
		// question.
		assertEquals(1, chat.getIntExtra("status", 0));
		assertEquals(80, chat.getIntExtra("inFlag", 0));

		// The answered tab shows only the question the expert replied to, and the closed tab shows
		// the empty panel.
		click(main, R.id.rdBtn_hasreply);
		waitFor("answered tab", () -> rows(list) == 1 && "已答的问题".equals(rowText(list, 0)));
		click(main, R.id.rdBtn_close);
		View empty = main.findViewById(R.id.rl_empety);
		waitFor("empty panel", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("空空的~", text(main, R.id.tv_content));
	}

	@Test
	public void aLaterPageThatFailsKeepsMyQuestionsAndIsAskedForAgain() throws Exception {
		// Eleven questions leave exactly one row for page 2, so a single later page can fail and
		// then be retried.
		for (int i = 0; i < 11; i++) held("问题" + i);
		MainActivity main = open(MainActivity.class);
		click(main, R.id.btn_item_two);
		ExtendListView list = (ExtendListView) main.findViewById(R.id.list_question);
		waitFor("first page", () -> rows(list) == 10);
		String live = Backend.issueToken(PHONE); // a login elsewhere ends the app's session
		list.setSelection(list.getCount() - 1);
		waitFor("bottom", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(list, 420, 20);
		waitFor("the failure toast", () -> "暂时没有未回复的问题数据".equals(ShadowToast.getTextOfLatestToast()));
		// The failed page keeps the ten rows already shown, so the empty panel stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.rl_empety).getVisibility());
		// Writing the live token into the grow_signin preferences lets the app sign in again; the
		// same pull then loads page 2.
		app().getSharedPreferences("grow_signin", 0).edit().putString("token", live).commit(); // signed in again
		drag(list, 420, 20);
		waitFor("second page", () -> rows(list) == 11);
	}

	@Test
	public void myQuestionsRowOfAFarmerWithoutANameShowsNoOtherName() throws Exception {
		held("有名字的问题");
		// The farmer name is empty here, unlike held, which uses Backend.DEFAULT_FARMER.
		assertTrue(app().getServersMsgInstance().submitGrab(Backend.farmerAsk("没有名字的问题", "", Backend.DEFAULT_LOCATION)));
		MainActivity main = open(MainActivity.class);
		click(main, R.id.btn_item_two);
		ExtendListView list = (ExtendListView) main.findViewById(R.id.list_question);
		waitFor("both questions", () -> rows(list) == 2);
		View named = list.getAdapter().getView(2, null, list); // the header is row 0; newest first
		// The row built for the named question is passed back as convertView, so the name field
		// must be overwritten with an empty string rather than kept.
		View reused = list.getAdapter().getView(1, named, list);
		assertEquals("没有名字的问题", ((TextView) reused.findViewById(R.id.item_question_content)).getText().toString());
		assertEquals("", ((TextView) reused.findViewById(R.id.item_question_name)).getText().toString());
	}

	@Test
	public void openChatShowsTextPictureAndVoiceRowsAlsoFromTheDatabaseOffline() throws Exception {
		// The title and its follow-up make two farmer text rows. The picture, the voice clip and
		// the expert reply bring the total to five, matching the types 2, 2, 4, 6, 1 asserted
		// below.
		String q = held("玉米叶子发黄", "是去年种的");
		Backend.farmerSendPicture(q, "leaf.png", png(300, 200, GREEN));
		Backend.farmerSendVoice(q, "clip.aac", VOICE, 4);
		Backend.expertSays(PHONE, q, "缺氮，追施尿素");
		AnswerChatActivity chat = openChat(q, 1, 5);
		assertEquals(Arrays.asList(2, 2, 4, 6, 1), viewTypes(chat));
		assertEquals("玉米叶子发黄", rowText(chat, 0));
		// Row 3 is the voice clip, and its label shows the 4 seconds given to farmerSendVoice.
		assertEquals("4''", ((TextView) row(chat, 3).findViewById(R.id.tv_voice_length)).getText().toString());
		// The picture row's message path becomes a file once the download finishes.
		waitFor("picture downloaded", () -> new File(adapter(chat).getItemData(2).getMsgPath()).isFile());
		// All five messages are also kept in the local store, which is what lets the offline check
		// below still show them.
		assertEquals(5, app().getChatMsgInstance().getList(q).size());

		// A picture row opens full screen and a tap closes it.
		row(chat, 2).findViewById(R.id.iv_answer).performClick();
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo.isShowing());
		View full = photo.findViewById(R.id.iv_dialog_photo);
		assertTrue(full instanceof TouchImageView);
		full.performClick();
		assertFalse(photo.isShowing());

		// Without a network the stored messages still show.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		AnswerChatActivity offline = openChat(q, 1, 5);
		assertEquals("网络没有连接,请连接后重试", ShadowToast.getTextOfLatestToast());
		// The reopened chat shows a toast about the network, yet still fills row 4 with the
		// expert's stored reply.
		assertEquals("缺氮，追施尿素", rowText(offline, 4));
	}

	@Test
	public void sendTextWithEmoticonAndWithdrawIt() throws Exception {
		String q = held("番茄裂果");
		AnswerChatActivity chat = openChat(q, 1, 1);
		// The request count taken here must be unchanged after the refused blank and 150-character
		// sends.
		int requests = Backend.messages(q).size();
		assertSendRefusesBlankAndTooLong(chat, 150);
		assertEquals(requests, Backend.messages(q).size());

		type(chat, R.id.et_answer, "控制浇水");
		click(chat, R.id.iv_answer_phiz);
		GridView grid = (GridView) chat.findViewById(R.id.gv_chat_phiz);
		idle();
		// Position 2 of the emoticon grid appends the code asserted next to the typed text.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertEquals("控制浇水[chat_phiz1]", text(chat, R.id.et_answer));
		click(chat, R.id.btn_answer_send);
		// Row 1 is the expert's message; it is marked sent once the backend accepts it.
		waitFor("text delivered", () -> adapter(chat).getItemData(1).isSendWin());
		assertEquals("控制浇水[chat_phiz1]", last(q).content);
		Spanned shown = (Spanned) ((TextView) row(chat, 1).findViewById(R.id.tv_answer)).getText();
		// The emoticon code is shown as exactly one ImageSpan rather than as plain text.
		assertEquals(1, shown.getSpans(0, shown.length(), ImageSpan.class).length);

		View withdraw = row(chat, 1).findViewById(R.id.iv_answer_delete);
		assertEquals(View.VISIBLE, withdraw.getVisibility());
		withdraw.performClick();
		// After withdrawal the row's view type becomes -1 and the withdrawn layout is used. The
		// local store then holds only the question.
		waitFor("withdrawn row", () -> adapter(chat).getItemViewType(1) == -1);
		assertTrue(last(q).withdrawn);
		assertNotNull(row(chat, 1).findViewById(R.id.tv_answer_cancel));
		assertEquals(1, app().getChatMsgInstance().getList(q).size());
	}

	@Test
	public void sendPicturesFromThePickerAndTheCamera() throws Exception {
		File dir = new File(app().getCacheDir(), "DCIM");
		MediaStoreStandIn media = MediaStoreStandIn.install();
		// Three PNGs 200, 201 and 202 pixels wide are written under the cache folder and
		// registered with MediaStoreStandIn, so the picker lists them.
		for (int i = 0; i < 3; i++) media.add(write(new File(dir, "p" + i + ".png"), png(200 + i, 100, GREEN)).getPath());
		String q = held("苹果树叶有斑点");
		AnswerChatActivity chat = openChat(q, 1, 1);

		// With no storage mounted, the photo option only shows the sd card toast; mounting storage
		// again lets the next tap open the picker.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(chat, R.id.iv_answer_extend);
		click(chat, R.id.ppw_photo);
		assertEquals("未检测到sd卡信息", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		click(chat, R.id.iv_answer_extend);
		click(chat, R.id.ppw_photo);
		Intent pick = waitForStarted(chat);
		PhotoSelectedActivity picker = open(pick, PhotoSelectedActivity.class);
		GridView grid = (GridView) picker.findViewById(R.id.gv_photo_selected);
		waitFor("device pictures", () -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		// Picking positions 0 and 2 puts the count 2 against the limit of 9 in the send button.
		assertEquals("发送 (2/9)", text(picker, R.id.topRight));
		click(picker, R.id.topRight);
		// The picker finishes with code 256, and that same code is handed to the chat as the
		// result of its pick request.
		assertEquals(256, shadowOf(picker).getResultCode());
		shadowOf(chat).receiveResult(pick, 256, null);
		waitFor("two pictures delivered", () -> adapter(chat).getCount() == 3 && adapter(chat).getItemData(2).isSendWin());
		// Rows 1 and 2 are the two sent pictures, each of view type 3. The backend records them
		// with contentType 2.
		assertEquals(Arrays.asList(3, 3), viewTypes(chat).subList(1, 3));
		assertEquals(2, Backend.messages(q).stream().filter(t -> t.contentType == 2).count());

		click(chat, R.id.iv_answer_extend);
		click(chat, R.id.ppw_camera);
		Intent camera = waitForStarted(chat);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's output file is written at 2560×1920 before the result arrives. The upload
		// comes out at 640×480, a quarter of each side with the aspect ratio kept.
		write(new File(out.getPath()), png(2560, 1920, GREEN));
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor("photo delivered", () -> adapter(chat).getCount() == 4 && adapter(chat).getItemData(3).isSendWin());
		byte[] uploaded = Backend.file(last(q).content);
		Bitmap scaled = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		assertEquals(640, scaled.getWidth());
		assertEquals(480, scaled.getHeight());
	}

	@Test
	public void holdToTalkSendsVoiceRefusesShortClipsAndTapPlaysReceivedVoice() throws Exception {
		String q = held("小麦倒伏");
		AnswerChatActivity chat = openChat(q, 1, 1);
		// The voice arrives while the chat is open, so the pushed message must reach it through
		// deliverPushes.
		Backend.farmerSendVoice(q, "farmer.aac", VOICE, 6);
		deliverPushes();
		waitFor("voice downloaded", () -> adapter(chat).getCount() == 2
				&& new File(adapter(chat).getItemData(1).getMsgPath()).isFile());
		View voiceRow = row(chat, 1);
		assertTrue(Arrays.equals(VOICE, Files.readAllBytes(new File(adapter(chat).getItemData(1).getMsgPath()).toPath())));
		// The unplayed marker shows until the clip is tapped. Tapping hides it, starts the playing
		// animation and saves the played state for message 1.
		assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.tv_voice_flag).getVisibility());
		voiceRow.findViewById(R.id.tv_answer).performClick();
		assertEquals(View.GONE, voiceRow.findViewById(R.id.tv_voice_flag).getVisibility());
		assertTrue(((AnimationDrawable) voiceRow.findViewById(R.id.iv_answer_voice).getBackground()).isRunning());
		assertTrue(app().getChatMsgInstance().getList(q).get(1).isVoicePlay());

		// The voice toggle inside the input area swaps the text box for the hold-to-talk button.
		chat.findViewById(R.id.ryt_answer_consult).findViewById(R.id.iv_answer_voice).performClick();
		View hold = chat.findViewById(R.id.btn_answer_voicle);
		assertEquals(View.VISIBLE, hold.getVisibility());
		touch(hold, MotionEvent.ACTION_DOWN);
		touch(hold, MotionEvent.ACTION_UP);
		// Releasing immediately after pressing gives a clip that is refused as too small, and
		// nothing is sent.
		assertEquals("语音文件过小", ShadowToast.getTextOfLatestToast());

		while (System.currentTimeMillis() % 1000 > 500) Thread.sleep(10); // the clip is named by the second
		// The press opens the recording dialog and fixes the clip's file name for the current
		// second.
		touch(hold, MotionEvent.ACTION_DOWN);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// What the microphone records (the recorder names the file by the current second).
		Files.write(new File(app().cFilePath.basePath + "/voice/" + StringTool.getCurrentDate()).toPath(), VOICE);
		// The button is held for 1.4 seconds, well past the immediate release above, and the test
		// then checks a length of at least 2.
		Thread.sleep(1400);
		touch(hold, MotionEvent.ACTION_UP);
		waitFor("voice delivered", () -> adapter(chat).getCount() == 3 && adapter(chat).getItemData(2).isSendWin());
		// View type 5 is the expert's voice row. The backend stores it with contentType 3 and the
		// length in seconds as its remark.
		assertEquals(5, adapter(chat).getItemViewType(2));
		Talk voice = last(q);
		assertEquals(3, voice.contentType);
		assertEquals(String.valueOf(adapter(chat).getItemData(2).getVoiceLength()), voice.remark);
		assertTrue(Integer.parseInt(voice.remark) >= 2);
		assertTrue(Arrays.equals(VOICE, Backend.file(voice.content)));
	}

	@Test
	public void holdToTalkRecordsAacAtAVoiceBitRate() throws Exception {
		AnswerChatActivity chat = openChat(held("小麦锈病"), 1, 1);
		chat.findViewById(R.id.ryt_answer_consult).findViewById(R.id.iv_answer_voice).performClick();
		View hold = chat.findViewById(R.id.btn_answer_voicle);
		touch(hold, MotionEvent.ACTION_DOWN);
		// The hold button's recorder field wraps the MediaRecorder, so two reflective reads reach
		// the recorder configured at ACTION_DOWN.
		MediaRecorder mic = (MediaRecorder) field(field(hold, "recorder"), "recorder");
		assertEquals(128000, shadowOf(mic).getAudioEncodingBitRate());
		// Releasing ends the recording that the press started.
		touch(hold, MotionEvent.ACTION_UP);
	}

	@Test
	public void farmerMessagesArriveLiveOrAsNoticesAndPushedQuestionsKeepTheirText() throws Exception {
		String q = held("黄瓜霜霉病"), other = held("葡萄落果");
		AnswerChatActivity chat = openChat(q, 1, 1);
		// A message on the open question is added live as a second row.
		Backend.farmerSay(q, "叶背有白霉");
		deliverPushes();
		waitFor("live row", () -> adapter(chat).getCount() == 2);
		assertEquals("叶背有白霉", rowText(chat, 1));

		// A message on another question becomes a system notice titled 聊天消息, and the open chat
		// keeps its two rows.
		Backend.farmerSay(other, "果子掉了很多");
		deliverPushes();
		List<String> notices = new ArrayList<String>();
		for (SystemMsgVO m : app().getSystemMsgInstance().getList()) notices.add(m.getChatId() + m.getTitle());
		assertTrue(notices.toString(), notices.contains(other + "聊天消息"));
		assertEquals(2, adapter(chat).getCount());

		// Once the expert is online, a new question is pushed. Its title and follow-up are kept in
		// order as the first two messages under the first new-answer key.
		Backend.setOnline(PHONE, true);
		Backend.farmerAsk("西瓜不坐果", Backend.DEFAULT_FARMER, Backend.DEFAULT_LOCATION, "开花很多");
		deliverPushes();
		String key = app().getNewAnswerKey().iterator().next();
		ArrayList<CloudChatMessageVO> pushed = app().getNewAnswer(key);
		assertEquals("西瓜不坐果", pushed.get(0).getMsgStr());
		assertEquals("开花很多", pushed.get(1).getMsgStr());
	}

	@Test
	public void closedQuestionKeepsItsInputHiddenAfterRestore() throws Exception {
		String q = held("玉米倒伏");
		// Status 3 hides the input area. recreate checks that it stays hidden after the activity
		// restores its state.
		ActivityController<AnswerChatActivity> c = Robolectric.buildActivity(AnswerChatActivity.class, chatIntent(q, 3)).setup();
		assertEquals(View.GONE, c.get().findViewById(R.id.ryt_answer_consult).getVisibility());
		c.recreate();
		assertEquals(View.GONE, c.get().findViewById(R.id.ryt_answer_consult).getVisibility());
	}

	// ------------------------------------------------------------------ helpers

	/** A farmer's question that this expert has grabbed. */
	private String held(String title, String... followUps) throws Exception {
		String q = Backend.farmerAsk(title, Backend.DEFAULT_FARMER, Backend.DEFAULT_LOCATION, followUps);
		// The grab must succeed, so every later step acts on a question this expert holds.
		assertTrue(app().getServersMsgInstance().submitGrab(q));
		return q;
	}

	private Intent chatIntent(String q, int status) {
		// These are the same extras the question list puts on the intent when a row is clicked.
		return new Intent(app(), AnswerChatActivity.class).putExtra("id", q).putExtra("status", status)
				.putExtra("inFlag", 80);
	}

	private AnswerChatActivity openChat(String q, int status, int rows) {
		AnswerChatActivity chat = open(chatIntent(q, status), AnswerChatActivity.class);
		// Waiting for the expected row count means the loaded rows are in place before any
		// assertion reads them.
		waitFor(rows + " chat rows", () -> adapter(chat).getCount() == rows);
		return chat;
	}

	private static AnswerChatAdapter adapter(Activity chat) {
		return (AnswerChatAdapter) chatAdapter(chat);
	}

	private static View row(Activity chat, int position) {
		return row(chat, R.id.lv_answer_chat, position);
	}

	private static String rowText(Activity chat, int position) {
		return ((TextView) row(chat, position).findViewById(R.id.tv_answer)).getText().toString();
	}

	private static int rows(ExtendListView list) {
		// Header and footer rows are subtracted, so only question rows are counted.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String rowText(ExtendListView list, int index) {
		// index + 1 skips the header row. A null view returns null, so a waitFor that uses this
		// keeps polling.
		View v = ViewTool.listViewGetItemViewByPosition(index + 1, list);
		return v == null ? null : ((TextView) v.findViewById(R.id.item_question_content)).getText().toString();
	}

	private static Talk last(String q) {
		List<Talk> talks = Backend.messages(q);
		// The backend list is in send order, so its last entry is the newest message; an empty
		// list throws.
		return talks.get(talks.size() - 1);
	}

	/** Runs the message service for each chat push the app received, as the system would. */
	private void deliverPushes() {
		// Idling first runs what the app posted, so every push it received has started its service
		// before the loop below.
		idle();
		Intent svc;
		// Every started service intent is drained. Only DistributeChatMessageService is created
		// and sent one start command; other intents are dropped.
		while ((svc = shadowOf(app()).getNextStartedService()) != null) {
			if (DistributeChatMessageService.class.getName().equals(svc.getComponent().getClassName())) {
				Robolectric.buildService(DistributeChatMessageService.class, svc).create().startCommand(0, 1);
			}
		}
		// The second idle runs what the service posted to the main looper, so screens and stores
		// reflect the pushes when this returns.
		idle();
	}
}
