package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cloud.app.vo.SystemMsgVO;
import com.cloud.specialse.activity.AnswerChatActivity;
import com.cloud.specialse.activity.MessageCenterActivity;
import com.cloud.specialse.activity.TempLoginActivity;
import com.cloud.specialse.activity.WebViewActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.sever.DistributeChatMessageService;
import com.cloud.specialse.vo.UserInfo;
import com.easemob.chat.EMChatServer;
import com.quatabex.expert.R;

import backend.Backend;

/** The main screen's tabs, going online, new-question pushes, notices, the message centre, login elsewhere. */
public class MainScreenTest extends AppTestBase {

	/**
	 * Set by signedInMain(). Tests that pause and resume the screen use mainCtl.
	 */
	private Backend.ExpertRef expert;
	private ActivityController<MainActivity> mainCtl;

	/** A certified expert logs in (the chat account too) and the main screen opens. */
	private MainActivity signedInMain() {
		expert = Backend.createExpert("13900000006", "pass666", "王专家", "11");
		Intent next = logIn(expert.phone, expert.password);
		waitFor("chat login", () -> expert.imAccount.equals(EMChatServer.loggedIn()));
		mainCtl = Robolectric.buildActivity(MainActivity.class, next).setup();
		return mainCtl.get();
	}

	/** Runs the message service the app starts for each chat push that reached it. */
	private void deliver(int pushes) {
		for (int i = 0; i < pushes; i++) {
			// An array lets the lambda keep the matching intent across polls. Other started
			// services are taken off the queue and skipped.
			final Intent[] started = new Intent[1];
			waitFor("message service started", () -> {
				Intent s = shadowOf(app()).getNextStartedService();
				if (s != null && DistributeChatMessageService.class.getName().equals(s.getComponent().getClassName()))
					started[0] = s;
				return started[0] != null;
			});
			// Start ids begin at 1, one per push.
			Robolectric.buildService(DistributeChatMessageService.class, started[0]).create().startCommand(0, i + 1);
		}
		// Lets the main-thread work posted by the pushes, such as dialogs and notifications,
		// finish before the checks.
		idle();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app().getSystemService(NotificationManager.class)).getNotification(id);
	}

	/** The showing dialog (newest first) that holds the view, or null. */
	private static Dialog dialogWith(int viewId) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches newest first, so the latest dialog wins. Dismissed dialogs stay in the list and
		// are skipped by isShowing().
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null)
				return shown.get(i);
		return null;
	}

	private static void clickIn(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	private static String title(Dialog grab) {
		return ((TextView) grab.findViewById(R.id.dialog_title)).getText().toString();
	}

	private List<SystemMsgVO> notices() {
		return app().getSystemMsgInstance().getList();
	}

	@Test
	public void tabsShowOneFragmentAtATime() {
		MainActivity main = signedInMain();
		List<Fragment> tabs = main.getFragmentManager().getFragments();
		// The fragment order matches the order of the buttons array.
		assertEquals(4, tabs.size());
		int[] buttons = { R.id.btn_item_one, R.id.btn_item_two, R.id.btn_item_three, R.id.btn_item_four };
		assertShown(main, tabs, buttons, 0);
		// Ends back on tab 0 to check that returning also hides the last tab.
		for (int shown : new int[] { 1, 2, 3, 0 }) {
			click(main, buttons[shown]);
			idle();
			assertShown(main, tabs, buttons, shown);
		}
	}

	private static void assertShown(MainActivity main, List<Fragment> tabs, int[] buttons, int shown) {
		for (int i = 0; i < 4; i++) {
			assertEquals("tab " + i, i != shown, tabs.get(i).isHidden());
			assertEquals("button " + i, i == shown, ((RadioButton) main.findViewById(buttons[i])).isChecked());
		}
	}

	@Test
	public void goingOnlineCountsAnsweringTimeAndGoingOfflineClearsPushes() throws Exception {
		MainActivity main = signedInMain();
		// A stored, unreported 95 must be sent as the only duration once the expert goes online.
		app().getUserPreferencesInstance().setAnswerContinueTime(95); // answered yesterday, not yet reported
		View answer = main.findViewById(R.id.btn_home_answer_start);
		answer.performClick();
		clickIn(dialogWith(R.id.dialog_answer_go), R.id.dialog_answer_go);
		waitFor("online", () -> Backend.isOnline(expert.phone));
		waitFor("yesterday's time reported", () -> List.of(95L).equals(Backend.onlineDurations(expert.phone)));
		// The button keeps its elapsed time in the timeStr field, read by reflection, and it
		// starts at "00:00:00".
		waitFor("answering time counts", () -> !"00:00:00".equals(buttonTime(answer)));
		assertTrue(app().getUserPreferencesInstance().getStartAnswer());

		Backend.farmerAsk("黄瓜叶子上有白粉");
		// A question asked while the expert is online reaches the app as two chat pushes.
		deliver(2);
		// In these tests, 105 is the new-question notification, 101 the chat one and 102 the
		// notice one.
		assertNotNull(notification(105));
		assertEquals(1, app().getNewAnswerKey().size());
		clickIn(dialogWith(R.id.dialog_go), R.id.dialog_question_close);

		answer.performClick();
		clickIn(dialogWith(R.id.dialog_answer_off), R.id.dialog_answer_off);
		waitFor("offline", () -> !Backend.isOnline(expert.phone));
		waitFor("pushes cleared", () -> app().getNewAnswerKey().isEmpty());
		assertNull(notification(105));
		assertFalse(app().getUserPreferencesInstance().getStartAnswer());
		// Still one entry, so the session that just ended is not reported on going offline.
		assertEquals(1, Backend.onlineDurations(expert.phone).size());
	}

	private static String buttonTime(View button) {
		return (String) field(button, "timeStr");
	}

	@Test
	public void newQuestionOnTheHomeTabIsGrabbed() {
		MainActivity main = signedInMain();
		Backend.setOnline(expert.phone, true);
		String question = Backend.farmerAsk("小麦叶片发黄怎么办");
		deliver(2);

		assertStarted(MainActivity.class, shadowOf(notification(105).contentIntent).getSavedIntent());
		Dialog grab = dialogWith(R.id.dialog_go);
		assertEquals("小麦叶片发黄怎么办", title(grab));
		clickIn(grab, R.id.dialog_go);
		Intent chat = waitForStarted(main);
		assertStarted(AnswerChatActivity.class, chat);
		assertEquals(question, chat.getStringExtra("id"));
		// A grabbed question opens the chat with inFlag 81. A chat row in the message centre uses
		// 82.
		assertEquals(81, chat.getIntExtra("inFlag", 0));
		assertEquals(expert.uuid, Backend.holder(question));
		assertTrue(app().getNewAnswerKey().isEmpty());
		assertFalse(grab.isShowing());
	}

	@Test
	public void pushesWaitForTheHomeTabAndAreDroppedWhenClosedExpiredOrTaken() {
		MainActivity main = signedInMain();
		Backend.setOnline(expert.phone, true);
		// On another tab, pushes show no dialog. On resume the home tab is checked again and the
		// held question is shown.
		click(main, R.id.btn_item_two);
		String closed = Backend.farmerAsk("苹果树烂根");
		deliver(2);
		assertNull(dialogWith(R.id.dialog_go));
		mainCtl.pause().resume();
		assertTrue(((RadioButton) main.findViewById(R.id.btn_item_one)).isChecked());
		Dialog grab = dialogWith(R.id.dialog_go);
		assertEquals("苹果树烂根", title(grab));
		clickIn(grab, R.id.dialog_colse);
		assertFalse(grab.isShowing());
		assertTrue(app().getNewAnswerKey().isEmpty());
		// Closing the dialog also drops the question's rows from the stored messages.
		assertTrue(app().getSystemMsgInstance().getList4ChatID(closed).isEmpty());

		Backend.setOnline(expert.phone, false);
		String expired = Backend.farmerAsk("葡萄裂果");
		// Asking while offline sends no push, so one is built by hand. The app must drop it: no
		// dialog, no key, no row.
		EMChatServer.send(expert.imAccount, "{\"msgType\":5,\"data\":{\"questionUUID\":\"" + expired
				+ "\",\"createTime\":1,\"expired\":0,\"question\":{\"askerName\":\"农户\",\"title\":\"葡萄裂果\","
				+ "\"createTime\":1,\"askAnswers\":[]}}}");
		deliver(1);
		assertNull(dialogWith(R.id.dialog_go));
		assertTrue(app().getNewAnswerKey().isEmpty());
		assertTrue(app().getSystemMsgInstance().getList4ChatID(expired).isEmpty());

		Backend.setOnline(expert.phone, true);
		String taken = Backend.farmerAsk("番茄脐腐");
		deliver(2);
		// Another expert answers first, so grabbing must fail with a toast, start nothing and
		// clear the push.
		Backend.createExpert("13900000007", "pass777", "赵专家", "11");
		Backend.expertSays("13900000007", taken, "我来回答");
		grab = dialogWith(R.id.dialog_go);
		int toasts = ShadowToast.shownToastCount();
		clickIn(grab, R.id.dialog_go);
		waitFor("failure shown", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("该问题已被其他专家抢答", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(app().getNewAnswerKey().isEmpty());
		assertFalse(grab.isShowing());
	}

	@Test
	public void noticesAndChatMessagesBecomeRowsAndNotifications() {
		MainActivity main = signedInMain();
		String question = Backend.farmerAsk("水稻稻瘟病");
		Backend.expertSays(expert.phone, question, "请发张照片");
		TextView news = (TextView) main.findViewById(R.id.tv_home_news);
		// The icon without messages. After messages arrive and the screen resumes, it changes to
		// top_news.
		assertEquals(R.drawable.top_news_null, shadowOf(news.getCompoundDrawables()[1]).getCreatedFromResId());

		Backend.farmerSay(question, "叶子上有褐色斑点");
		Backend.systemNotice(expert.phone, "平台将于今晚维护", null);
		deliver(2);
		Intent openChat = shadowOf(notification(101).contentIntent).getSavedIntent();
		assertStarted(AnswerChatActivity.class, openChat);
		assertEquals(question, openChat.getStringExtra("id"));
		assertStarted(MessageCenterActivity.class, shadowOf(notification(102).contentIntent).getSavedIntent());
		assertEquals(2, notices().size());
		// Rows keep arrival order: the chat message, then the notice.
		assertEquals(question, notices().get(0).getChatId());
		assertEquals("平台将于今晚维护", notices().get(1).getContent());

		mainCtl.pause().resume();
		assertEquals(R.drawable.top_news, shadowOf(news.getCompoundDrawables()[1]).getCreatedFromResId());
		click(main, R.id.tv_home_news);
		assertStarted(MessageCenterActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void systemNoticeNotificationCountsTheUnreadNotices() {
		signedInMain();
		Backend.systemNotice(expert.phone, "通知一", null);
		Backend.systemNotice(expert.phone, "通知二", null);
		deliver(2);
		assertEquals("您有2条未读的系统消息", shadowOf(notification(102)).getContentText());
		open(MessageCenterActivity.class);
		Backend.systemNotice(expert.phone, "通知三", null);
		deliver(1);
		// Opening the message centre resets the count, so the third notice counts as one.
		assertEquals("您有1条未读的系统消息", shadowOf(notification(102)).getContentText());
	}

	@Test
	public void messageCentreOpensWhatANoticePointsTo() {
		signedInMain();
		String chat = Backend.farmerAsk("大棚草莓灰霉");
		Backend.expertSays(expert.phone, chat, "您好");
		Backend.farmerSay(chat, "果子发霉了");
		Backend.systemNotice(expert.phone, "新版帮助文档", "http://server.example/v1/files/help.html");
		Backend.setOnline(expert.phone, true);
		String first = Backend.farmerAsk("辣椒落花");
		String second = Backend.farmerAsk("茄子黄萎病");
		// One chat message, one notice and two pushes for each of the two questions.
		deliver(6);

		MessageCenterActivity centre = open(MessageCenterActivity.class);
		ListView list = (ListView) centre.findViewById(R.id.list_messagecenter);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, centre.findViewById(R.id.ll_messagecenter_bottom).getVisibility());
		// The list shows the newest entries first.
		assertTrue(row(list, 0).contains("茄子黄萎病")); // newest first: second's notice
		int url = rowOf(list, "新版帮助文档");
		tap(list, url);
		Intent web = shadowOf(centre).getNextStartedActivity();
		assertStarted(WebViewActivity.class, web);
		assertTrue(notice("新版帮助文档").isRead());
		WebView page = (WebView) open(web, WebViewActivity.class).findViewById(R.id.webview);
		assertEquals("http://server.example/v1/files/help.html", shadowOf(page).getLastLoadedUrl());

		tap(list, rowOf(list, "向您发起一条新的消息"));
		Intent answer = shadowOf(centre).getNextStartedActivity();
		assertEquals(chat, answer.getStringExtra("id"));
		assertEquals(82, answer.getIntExtra("inFlag", 0));

		tap(list, rowOf(list, "向您提问:辣椒落花"));
		Dialog grab = dialogWith(R.id.dialog_go);
		assertEquals("辣椒落花", title(grab));
		clickIn(grab, R.id.dialog_colse);
		assertTrue(app().getSystemMsgInstance().getList4ChatID(first).isEmpty());
		tap(list, rowOf(list, "向您提问:茄子黄萎病"));
		clickIn(dialogWith(R.id.dialog_go), R.id.dialog_colse);
		assertTrue(app().getSystemMsgInstance().getList4ChatID(second).isEmpty());
		assertTrue(app().getNewAnswerKey().isEmpty());
	}

	@Test
	public void messageCentreMarksAllReadAndDeletesTheChosen() {
		signedInMain();
		for (String text : new String[] { "通知一", "通知二", "通知三" })
			Backend.systemNotice(expert.phone, text, text.equals("通知一") ? "http://server.example/v1/a.html" : null);
		deliver(3);
		MessageCenterActivity centre = open(MessageCenterActivity.class);
		ListView list = (ListView) centre.findViewById(R.id.list_messagecenter);
		click(centre, R.id.btn_Allread);
		for (SystemMsgVO v : notices())
			assertTrue(v.isRead());

		Button select = (Button) centre.findViewById(R.id.btn_select);
		select.performClick();
		assertEquals(View.VISIBLE, centre.findViewById(R.id.topRight).getVisibility());
		// Row children match list positions only while all rows are laid out, which holds for
		// three rows.
		waitFor("rows", () -> list.getChildCount() == 3);
		((CheckBox) list.getChildAt(rowOf(list, "通知三")).findViewById(R.id.item_cb)).performClick();
		((CheckBox) list.getChildAt(rowOf(list, "通知二")).findViewById(R.id.item_cb)).performClick();
		// The second click deletes the ticked rows and restores the button text.
		select.performClick();
		assertEquals("批量删除", select.getText().toString());
		assertEquals(1, notices().size());
		assertEquals("通知一", notices().get(0).getContent());
		waitFor("rows", () -> list.getChildCount() == 1);
		tap(list, 0);
		Intent web = shadowOf(centre).getNextStartedActivity();
		// Only the notice with a URL remains. Tapping it passes the URL in the "URL" extra.
		assertEquals("http://server.example/v1/a.html", web.getStringExtra("URL"));
	}

	/** The message centre of a notice (it has a time) and a new question's message (it has none). */
	private MessageCenterActivity centreWithNoticeAndQuestion() {
		signedInMain();
		Backend.setOnline(expert.phone, true);
		Backend.farmerAsk("辣椒落花");
		deliver(2);
		return open(MessageCenterActivity.class);
	}

	@Test
	public void messageCentreRowWithoutATimeShowsNoOtherTime() {
		ListView list = (ListView) centreWithNoticeAndQuestion().findViewById(R.id.list_messagecenter);
		// A notice row, which has a time, is built first so it can be passed back as the recycled
		// view.
		View notice = list.getAdapter().getView(rowOf(list, "提出了新问题"), null, list);
		View reused = list.getAdapter().getView(rowOf(list, "向您提问"), notice, list);
		// A recycled row must clear the time it showed before.
		assertEquals("", ((TextView) reused.findViewById(R.id.time)).getText().toString());
	}

	@Test
	public void messageCentreReusedRowIsNotTickedForAMessageNotChosen() {
		MessageCenterActivity centre = centreWithNoticeAndQuestion();
		click(centre, R.id.btn_select);
		ListView list = (ListView) centre.findViewById(R.id.list_messagecenter);
		View notice = list.getAdapter().getView(rowOf(list, "提出了新问题"), null, list);
		((CheckBox) notice.findViewById(R.id.item_cb)).performClick();
		View reused = list.getAdapter().getView(rowOf(list, "向您提问"), notice, list);
		// The tick must not carry over to a recycled row.
		assertFalse(((CheckBox) reused.findViewById(R.id.item_cb)).isChecked());
	}

	private static String row(ListView list, int position) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.title)).getText() + "|" + ((TextView) v.findViewById(R.id.content)).getText();
	}

	private static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (row(list, i).contains(text))
				return i;
		throw new AssertionError("no row with " + text);
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(null, position, 0);
		idle();
	}

	private SystemMsgVO notice(String content) {
		for (SystemMsgVO v : notices())
			if (content.equals(v.getContent()))
				return v;
		throw new AssertionError("no notice " + content);
	}

	@Test
	public void updateOpensThisAppsPageInTheInstalledStore() {
		// With this store package installed, the update must target it and open the page for this
		// app's own package.
		PackageInfo store = new PackageInfo();
		store.packageName = "com.qihoo.appstore";
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		shadowOf(app().getPackageManager()).installPackage(store);
		Backend.publishUpdate(2, "2.0", "新增帮助", false);
		MainActivity main = signedInMain();
		mainCtl.pause().resume();
		clickIn(dialogWith(R.id.btn_special_update), R.id.btn_special_update);
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals("market://details?id=" + app().getPackageName(), market.getDataString());
		assertEquals("com.qihoo.appstore", market.getPackage());
	}

	@Test
	public void loginOnAnotherDeviceOffersToLogInAgain() {
		MainActivity main = signedInMain();
		// Keeping the current dialog lets the wait detect a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Backend.loginElsewhere(expert.phone);
		waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(app().isLogin());
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		Button leave = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(app().getString(R.string.ok), ok.getText().toString());
		assertEquals(View.VISIBLE, ok.getVisibility());
		assertEquals(app().getString(R.string.cancel), leave.getText().toString());
		assertEquals(View.VISIBLE, leave.getVisibility());
		ok.performClick();
		Intent again = waitForStarted(main);
		assertStarted(TempLoginActivity.class, again);
		assertTrue(main.isFinishing());
	}

	@Test
	public void loginOnAnotherDeviceBeforeAnyScreenLogsOut() {
		expert = Backend.createExpert("13900000006", "pass666", "王专家", "11");
		// The session an earlier start saved; the app signs in and logs into the chat with no screen open.
		UserInfo saved = new UserInfo();
		saved.setUuid(Backend.uuidOf(expert.phone));
		saved.setToken(Backend.issueToken(expert.phone));
		saved.setImName(expert.imAccount);
		saved.setImPsd(expert.imPassword);
		// Saves a logged-in state and session so the app acts with no activity open.
		app().getUserPreferencesInstance().setLoginState(true);
		app().getUserPreferencesInstance().saveLogin(saved);
		// The chat login's thread ends once the app has registered its connection listener.
		waitFor("chat login", () -> expert.imAccount.equals(EMChatServer.loggedIn())
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("EMChat-login")));
		// With no screen to show a dialog, a login elsewhere must log the app out.
		Backend.loginElsewhere(expert.phone);
		waitFor("logged out", () -> !app().isLogin());
	}
}
