/*
 * Drives the expert app's settings-related screens under Robolectric and checks what reaches the
 * Backend, what is kept locally and which screen opens next. Before each test an expert is
 * registered and the static Update.needUpVersion is set. After each test the update agent's
 * published response and the PubUtils double-tap timestamp are reset so static state does not
 * carry into the next test. The inherited helpers (logIn, open, click, type, waitFor, idle) carry
 * each flow. The local helpers fill the password form, pick a shown dialog by a view it contains
 * and read the notification switches.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cloud.specialse.activity.AboutActivity;
import com.cloud.specialse.activity.AlertActivity;
import com.cloud.specialse.activity.ChangePasswordAcitivity;
import com.cloud.specialse.activity.FeedBackActivity;
import com.cloud.specialse.activity.HelpActivity;
import com.cloud.specialse.activity.HelpShowActivity;
import com.cloud.specialse.activity.LoginActivity;
import com.cloud.specialse.activity.PhotoSelectedActivity;
import com.cloud.specialse.activity.SettingActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.service.DownloadService;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.utils.Update;
import com.cloud.specialse.vo.ChatMsg;
import com.quatabex.expert.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import backend.Backend;
import backend.Backend.Feedback;

/** Settings, updates, logout, password, help, feedback and about (notice links to WebViewActivity: MainScreenTest). */
public class SettingsTest extends AppTestBase {
	/**
	 * Credentials of the expert registered before every test; logIn and the password tests reuse
	 * them.
	 */
	private static final String PHONE = "13900000010", PW = "pass1234";
	/**
	 * Fully opaque ARGB colour (alpha byte 0xFF) used to fill the generated PNG pictures, so their
	 * uploaded bytes can be compared exactly.
	 */
	private static final int TEAL = 0xFF00796B;
	/**
	 * Download link put into published UpdateResponses; the update tests require the offered
	 * ACTION_VIEW intent to carry exactly this string.
	 */
	private static final String APK = "http://server.example/expert-2.0.apk";

	@Before
	public void expert() {
		// Registers the expert on the Backend so that logIn(PHONE, PW) succeeds in every test.
		Backend.createExpert(PHONE, PW, "赵专家", "11");
		// A static flag keeps its value across tests, so it is set again before each one rather
		// than relying on a previous test.
		Update.needUpVersion = true;
	}

	/** Also forgets the last tap on 检查更新, whose double-tap guard is a static of real time. */
	@After
	public void forgetUpdates() throws ReflectiveOperationException {
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setPublished(null);
		// lastClickTime is a private static field, so it is reached by reflection; setLong(null,
		// 0) writes the static value, and without it a tap on 检查更新 in the next test could land
		// inside the guard window and be ignored.
		Field lastClick = PubUtils.class.getDeclaredField("lastClickTime");
		lastClick.setAccessible(true);
		lastClick.setLong(null, 0);
	}

	@Test
	public void changedPasswordIsCheckedByTheServerAndWorksAtTheNextLogin() {
		// Logs in and switches MainActivity to its fourth tab, which holds the password, setting
		// and help menu entries.
		MainActivity main = personalTab();
		click(main, R.id.menu_changePassword);
		ChangePasswordAcitivity cp = open(shadowOf(main).getNextStartedActivity(), ChangePasswordAcitivity.class);
		passwords(cp, "wrong999", "newpass1", "newpass1");
		// A wrong old password passes the local checks and is refused only by the server, so the
		// toast arrives asynchronously and the form stays open.
		waitFor("wrong old password refused", () -> "原密码错误，请重新修改".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cp.isFinishing());
		passwords(cp, PW, "newpass1", "newpass1");
		waitFor("password changed", cp::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The new password must now log in all the way to MainActivity.
		assertStarted(MainActivity.class, logIn(PHONE, "newpass1"));
	}

	@Test
	public void passwordFormStopsIncompleteShortMismatchedAndUnchangedInput() {
		logIn(PHONE, PW);
		ChangePasswordAcitivity cp = open(ChangePasswordAcitivity.class);
		// Snapshot of server requests: every input below is rejected locally, so the count must be
		// unchanged at the end.
		int requests = Backend.requestCount();
		passwords(cp, PW, "newpass1", "");
		assertEquals("请完整填写信息", ShadowToast.getTextOfLatestToast());
		passwords(cp, PW, "abc12", "abc12");
		assertEquals("请输入6到16位的有效密码", ShadowToast.getTextOfLatestToast());
		passwords(cp, PW, "newpass1", "newpass2");
		assertEquals("2次输入的新密码不一致,请重新输入", ShadowToast.getTextOfLatestToast());
		// After a mismatch the form clears both new-password fields but keeps the old password.
		assertEquals(Arrays.asList(PW, "", ""), Arrays.asList(text(cp, R.id.oldPwd), text(cp, R.id.newPwd), text(cp, R.id.newPwdAgain)));
		passwords(cp, PW, PW, PW);
		assertEquals("原密码和新密码相同，请重新输入新密码", ShadowToast.getTextOfLatestToast());
		assertEquals(requests, Backend.requestCount());
	}

	@Test
	public void logoutEndsTheTokenClearsSessionAndHistoryAndLeadsToLogin() {
		MainActivity main = personalTab();
		String token = Backend.tokenOf(PHONE);
		// Stores a chat message under the logged-in user's uuid so the test can show that logout
		// deletes that user's history.
		PubUtils.setSQLite(new ChatMsg(), null, app().getUserPreferencesInstance().getUserUuid());
		click(main, R.id.menu_setting);
		Intent toSetting = shadowOf(main).getNextStartedActivity();
		SettingActivity setting = open(toSetting, SettingActivity.class);
		click(setting, R.id.btn_exitLogin);
		// Confirms the logout in the dialog that holds the sure button.
		dialogWith(R.id.dialog_empty_sure).findViewById(R.id.dialog_empty_sure).performClick();
		waitFor("logged out", setting::isFinishing);
		assertFalse(Backend.tokenLive(token));
		assertFalse(app().isLogin());
		assertTrue(PubUtils.getSQLite("uUUid=?", Backend.uuidOf(PHONE)).isEmpty());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
		// SettingActivity finishes with RESULT_OK; delivering that result to the main screen must
		// make it start LoginActivity.
		shadowOf(main).receiveResult(toSetting, Activity.RESULT_OK, null);
		assertStarted(LoginActivity.class, shadowOf(main).getNextStartedActivity());

		// Marks the first launch as done so the splash skips the guide; with the session cleared
		// it must still lead to login.
		app().getSharedPreferences("prefs", 0).edit().putBoolean("first", false).commit();
		assertStarted(LoginActivity.class, afterSplash());
	}

	@Test
	public void clearingTheCacheDeletesCachedFilesAndFeedbackHistory() throws Exception {
		SettingActivity setting = open(SettingActivity.class);
		List<File> cached = new ArrayList<File>();
		// One file in each of several cache subdirectories, including the nested chat/sub, so the
		// clear has to reach nested folders.
		for (String dir : new String[] { "cache", "photo", "voice", "chat/sub" }) {
			cached.add(write(new File(app().cFilePath.basePath + "/" + dir, "f.bin"), new byte[] { 1 }));
		}
		// A feedback row under the uuid "u1", which the cache clear is expected to delete as well.
		PubUtils.setSQLite(new ChatMsg(), null, "u1");
		click(setting, R.id.clearM);
		for (File f : cached) assertFalse(f.getPath(), f.exists());
		assertTrue(PubUtils.getSQLite("uUUid=?", "u1").isEmpty());
		assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkingForAnUpdateInSettingsSaysThereIsNone() {
		SettingActivity setting = open(SettingActivity.class);
		// The installed version shown here is 1.0, the baseline the published version codes below
		// are compared against.
		assertEquals("V1.0", text(setting, R.id.update_version));
		click(setting, R.id.update);
		waitFor("no-update dialog", () -> dialogWith(R.id.dialog_notupdate_sure) != null);
		Dialog none = dialogWith(R.id.dialog_notupdate_sure);
		// Dialog count before a second tap; a tap inside the double-tap guard must show nothing
		// new.
		int shown = ShadowDialog.getShownDialogs().size();
		click(setting, R.id.update); // a quick second tap is ignored
		idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		none.findViewById(R.id.dialog_notupdate_sure).performClick();
		assertFalse(none.isShowing());
	}

	@Test
	public void aNewerPublishedVersionIsOfferedAndItsLinkHandedToTheSystem() {
		// Version code 2 is above the installed 1, so a prompt titled with the version name and
		// showing the update log is expected.
		SettingActivity setting = checkWithPublished(2);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2.0", shadowOf(prompt).getTitle().toString());
		assertEquals("新增病害图库", shadowOf(prompt).getMessage().toString());
		// Accepting the prompt hands the APK link to the system as an ACTION_VIEW intent rather
		// than downloading in the app.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK, view.getDataString());
	}

	@Test
	public void aPublishedVersionNoNewerThanTheInstalledOneIsNotOffered() {
		// Version code 1 equals the installed one, so the same no-update dialog as with nothing
		// published must appear.
		checkWithPublished(1);
		assertTrue(dialogWith(R.id.dialog_notupdate_sure).isShowing());
	}

	@Test
	public void theMainScreensCheckAfterLoggingInAgainOffersTheUpdateThere() {
		logIn(PHONE, PW);
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.update);
		waitFor("no-update dialog", () -> dialogWith(R.id.dialog_notupdate_sure) != null);
		dialogWith(R.id.dialog_notupdate_sure).findViewById(R.id.dialog_notupdate_sure).performClick();
		// Published only after the settings check already found nothing, so any later prompt must
		// come from the main screen's own check.
		UmengUpdateAgent.setPublished(new UpdateResponse(2, "2.0", "新增病害图库", APK));
		click(setting, R.id.btn_exitLogin);
		dialogWith(R.id.dialog_empty_sure).findViewById(R.id.dialog_empty_sure).performClick();
		waitFor("logged out", setting::isFinishing);
		MainActivity main = signedInMain().get();
		idle();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt's context wraps the new MainActivity, which shows it was raised by the main
		// screen, not by settings.
		assertSame(main, ((ContextWrapper) prompt.getContext()).getBaseContext());
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(APK, view.getDataString());
	}

	@Test
	public void forcedUpdateAfterSignInStaysUpAndDownloadsForTheInstaller() throws Exception {
		// A forced update; the returned url names the file whose bytes the installer's APK must
		// match.
		String url = Backend.publishUpdate(2, "2.0", "修复了若干问题", true);
		signedInMain();
		Dialog update = dialogWith(R.id.update_special_content);
		assertTrue(update.isShowing());
		assertEquals("修复了若干问题", ((TextView) update.findViewById(R.id.update_special_content)).getText().toString());
		assertEquals(View.VISIBLE, update.findViewById(R.id.rl_special_mustupdate).getVisibility());
		// Neither the back key nor the must-update button closes a forced update dialog.
		update.onBackPressed();
		update.findViewById(R.id.btn_special_mustUpdat).performClick();
		assertTrue(update.isShowing());

		Intent download = shadowOf(app()).getNextStartedService();
		assertStarted(DownloadService.class, download);
		// A started service is only recorded by Robolectric, so it is built and started here with
		// the recorded intent.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		Intent[] install = new Intent[1];
		waitFor("installer offered", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The file handed to the package installer must hold exactly the bytes the Backend
		// published.
		assertArrayEquals(Backend.file(url), Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
	}

	@Test
	public void optionalUpdateCanBePutOffAndStaysAway() {
		Backend.publishUpdate(2, "2.0", "新增帮助", false);
		ActivityController<MainActivity> main = signedInMain();
		Dialog update = dialogWith(R.id.update_special_content);
		assertEquals(View.VISIBLE, update.findViewById(R.id.rl_special_chooseupdate).getVisibility());
		update.findViewById(R.id.update_special_cancle).performClick();
		assertFalse(update.isShowing());
		// Pausing and resuming must not bring back an optional update that was put off, and no
		// download service may start.
		main.pause().resume();
		assertFalse(update.isShowing());
		assertEquals(null, shadowOf(app()).getNextStartedService());
	}

	@Test
	public void notificationSwitchesKeepTheirStateAcrossVisits() {
		AlertActivity alerts = open(AlertActivity.class);
		// Both switches start on; each open builds a fresh activity, so the later states can only
		// come from stored settings.
		assertEquals(Arrays.asList(true, true), switches(alerts));
		click(alerts, R.id.togBtn_expertsRespond);
		AlertActivity again = open(AlertActivity.class);
		assertEquals(Arrays.asList(false, true), switches(again));
		click(again, R.id.togBtn_expertsRespond);
		click(again, R.id.togBtn_messageNotice);
		assertEquals(Arrays.asList(true, false), switches(open(AlertActivity.class)));
	}

	@Test
	public void helpTopicsOpenTheirPagesAndTheFeedbackLinkLeadsToFeedback() {
		MainActivity main = personalTab();
		click(main, R.id.menu_help);
		Intent toHelp = shadowOf(main).getNextStartedActivity();
		HelpActivity help = open(toHelp, HelpActivity.class);
		// Row i should open a page titled titles[i] that shows only section i and hides the other
		// two.
		String[] titles = { "开始解答的使用方法", "如何查看解答过的问题", "开始点评的正确用法" };
		int[] sections = { R.id.help0, R.id.help1, R.id.help2 };
		HelpShowActivity page = null;
		Intent toPage = null;
		for (int i = 0; i < 3; i++) {
			row(help, R.id.list_help, i).performClick();
			toPage = shadowOf(help).getNextStartedActivity();
			page = open(toPage, HelpShowActivity.class);
			assertEquals(titles[i], text(page, R.id.helpshow_txt));
			for (int s = 0; s < 3; s++) {
				assertEquals(s == i ? View.VISIBLE : View.GONE, page.findViewById(sections[s]).getVisibility());
			}
		}
		click(page, R.id.help2_feedback);
		// The feedback link finishes the help page with result 297; HelpActivity finishes on
		// receiving it, and the main screen opens FeedBackActivity when given HelpActivity's
		// result.
		assertEquals(297, shadowOf(page).getResultCode());
		shadowOf(help).receiveResult(toPage, 297, null);
		assertTrue(help.isFinishing());
		shadowOf(main).receiveResult(toHelp, shadowOf(help).getResultCode(), null);
		assertStarted(FeedBackActivity.class, shadowOf(main).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void feedbackTextPictureAndVoiceAreSentKeptAndShownAgain() throws Exception {
		logIn(PHONE, PW);
		// Gives ShadowMediaPlayer a 19000 ms duration and no preparation delay for the raw
		// greeting, so tapping it can prepare and play.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/" + R.raw.mess),
				new ShadowMediaPlayer.MediaInfo(19000, 0));
		MediaStoreStandIn.install();
		// Creates a DCIM folder under the cache directory and marks external storage as mounted,
		// both needed before the camera path is used.
		new File(app().getCacheDir(), "DCIM").mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FeedBackActivity fb = open(FeedBackActivity.class);
		int requests = Backend.requestCount();
		// Before anything is sent the list holds just the two greeting rows, of view types 6 and
		// 2.
		assertEquals(Arrays.asList(6, 2), viewTypes(fb));
		assertEquals(fb.getString(R.string.feedBack_title), ((TextView) row(fb, R.id.lv_answer_chat, 1).findViewById(R.id.tv_answer)).getText().toString());
		row(fb, R.id.lv_answer_chat, 0).findViewById(R.id.tv_answer).performClick();
		// Reads the adapter's private player field by reflection to check that the greeting tap
		// played R.raw.mess.
		MediaPlayer greeting = (MediaPlayer) field(chatAdapter(fb), "player");
		assertEquals(R.raw.mess, shadowOf(greeting).getSourceResId());
		assertTrue(greeting.isPlaying());

		// A blank message and one of 151 characters must both be refused before any request is
		// made.
		assertSendRefusesBlankAndTooLong(fb, 151);
		assertEquals(requests, Backend.requestCount());
		type(fb, R.id.et_answer, "希望增加病害图库");
		click(fb, R.id.btn_answer_send);
		// Four rows: the two greetings, the sent text and one daily reply added by the app.
		waitFor("text and the daily reply", () -> Backend.feedback(PHONE).size() == 1 && chatAdapter(fb).getCount() == 4);
		assertEquals("希望增加病害图库", Backend.feedback(PHONE).get(0).content);

		app().savaTransferData("photo_selected_list", new ArrayList<String>(Arrays.asList(
				write(new File(app().getCacheDir(), "leaf.png"), png(40, 30, TEAL)).getPath())));
		click(fb, R.id.iv_answer_extend);
		click(fb, R.id.ppw_photo);
		Intent pick = shadowOf(fb).getNextStartedActivity();
		assertStarted(PhotoSelectedActivity.class, pick);
		// Result code 256 from PhotoSelectedActivity makes the feedback screen upload the stored
		// picture list.
		shadowOf(fb).receiveResult(pick, 256, null);
		waitFor("picture", () -> Backend.feedback(PHONE).size() == 2);

		click(fb, R.id.iv_answer_extend);
		click(fb, R.id.ppw_camera);
		Intent camera = shadowOf(fb).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writes the picture at the EXTRA_OUTPUT path the camera intent names, as a real camera
		// would, before returning RESULT_OK.
		write(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png(40, 30, TEAL));
		shadowOf(fb).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor("photo", () -> Backend.feedback(PHONE).size() == 3);

		click(fb, R.id.iv_answer_voice);
		View hold = fb.findViewById(R.id.btn_answer_voicle);
		touch(hold, MotionEvent.ACTION_DOWN);
		Object recorder = field(hold, "recorder");
		// The recorder's output file must exist before release, so a few bytes are written to the
		// path it reports.
		write(new File((String) recorder.getClass().getMethod("getFilePath").invoke(recorder)), "aac".getBytes());
		// Holds the button about 1.4 seconds of real time; the Backend is then expected to record
		// the duration as "2".
		Thread.sleep(1400);
		touch(hold, MotionEvent.ACTION_UP);
		waitFor("voice", () -> Backend.feedback(PHONE).size() == 4);

		List<Integer> kinds = new ArrayList<Integer>();
		for (Feedback f : Backend.feedback(PHONE)) kinds.add(f.contentType);
		// Content types as stored: 1 for the text, 2 for each picture, 3 for the voice clip.
		assertEquals(Arrays.asList(1, 2, 2, 3), kinds);
		assertEquals("2", Backend.feedback(PHONE).get(3).duration);
		assertArrayEquals(png(40, 30, TEAL), Backend.file(Backend.feedback(PHONE).get(1).url));
		List<Integer> shown = Arrays.asList(6, 2, 1, 2, 3, 3, 5); // greetings, text, one daily reply, pictures, voice
		assertEquals(shown, viewTypes(fb));
		fb.finish();
		// A freshly opened screen must show the same rows, so the history is read back from local
		// storage.
		assertEquals(shown, viewTypes(open(FeedBackActivity.class)));
	}

	@Test
	public void feedbackSentWhilePicturesAreUploadingIsSentAndKeptWithThem() {
		logIn(PHONE, PW);
		FeedBackActivity fb = open(FeedBackActivity.class);
		ArrayList<String> pictures = new ArrayList<String>();
		// Four larger 400x300 pictures, so their uploads are still running when the text is sent.
		for (int i = 0; i < 4; i++) pictures.add(write(new File(app().getCacheDir(), i + ".png"), png(400, 300, TEAL)).getPath());
		app().savaTransferData("photo_selected_list", pictures);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(fb, R.id.iv_answer_extend);
		click(fb, R.id.ppw_photo);
		shadowOf(fb).receiveResult(shadowOf(fb).getNextStartedActivity(), 256, null);
		type(fb, R.id.et_answer, "叶片发黄");
		click(fb, R.id.btn_answer_send);
		letTheAppsThreadsEnd();
		List<String> sent = new ArrayList<String>(), kept = new ArrayList<String>();
		// Each message is reduced to its type plus, for text, its content; both lists are sorted
		// because uploads may finish in any order.
		for (Feedback f : Backend.feedback(PHONE)) sent.add(f.contentType + (f.contentType == 1 ? f.content : ""));
		for (ChatMsg m : PubUtils.getSQLite("uUUid=?", Backend.uuidOf(PHONE))) if (m.isSend()) kept.add(m.getMsgType() + (m.getMsgType() == 1 ? m.getMsgStr() : ""));
		Collections.sort(sent);
		Collections.sort(kept);
		assertEquals(Arrays.asList("1叶片发黄", "2", "2", "2", "2"), sent);
		// Every message the server received must also be kept locally as a sent message.
		assertEquals(sent, kept);
	}

	@Test
	public void aboutShowsTheVersionAndDialsTheHotline() {
		AboutActivity about = open(AboutActivity.class);
		assertEquals("版本V 1.0", text(about, R.id.about_version));
		click(about, R.id.tv_phone);
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The hotline is dialled directly with ACTION_CALL on a tel: URI.
		assertEquals("tel:400-000-0000", call.getDataString());
		click(about, R.id.back);
		assertTrue(about.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	private MainActivity personalTab() {
		// The fourth bottom tab is the personal page holding the settings-related menu entries.
		return mainTab(logIn(PHONE, PW), R.id.btn_item_four);
	}

	/** Logs in (the app signs in after the login) and opens the main screen. */
	private ActivityController<MainActivity> signedInMain() {
		return Robolectric.buildActivity(MainActivity.class, logIn(PHONE, PW)).setup();
	}

	/** Publishes the version code as 2.0, then checks for an update in settings. */
	private static SettingActivity checkWithPublished(int versionCode) {
		UmengUpdateAgent.setPublished(new UpdateResponse(versionCode, "2.0", "新增病害图库", APK));
		SettingActivity setting = open(SettingActivity.class);
		click(setting, R.id.update);
		idle();
		return setting;
	}

	private static void passwords(Activity cp, String old, String pw, String again) {
		type(cp, R.id.oldPwd, old);
		type(cp, R.id.newPwd, pw);
		type(cp, R.id.newPwdAgain, again);
		// Types all three fields, then presses confirm, which runs the local checks and, if they
		// pass, the server request.
		click(cp, R.id.btn_confirmPwd);
	}

	/** The last dialog shown that holds the view. */
	private static Dialog dialogWith(int id) {
		// Searches from the newest dialog backwards so the most recent one holding the view wins;
		// returns null when none does.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).findViewById(id) != null) return shown.get(i);
		}
		return null;
	}

	private static List<Boolean> switches(Activity alerts) {
		// Order matches the assertions: experts-respond switch first, then message notice.
		return Arrays.asList(((ToggleButton) alerts.findViewById(R.id.togBtn_expertsRespond)).isChecked(),
				((ToggleButton) alerts.findViewById(R.id.togBtn_messageNotice)).isChecked());
	}
}
