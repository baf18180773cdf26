/*
 * Drives the expert app's login paths under Robolectric against Backend. Each test creates an
 * expert account with Backend.createExpert. It then works the login, temporary-login,
 * forgotten-password or start screens. It checks which screen the app started, what
 * SignInPreferences holds, which toast showed, and what Backend or the chat server recorded.
 * Helpers such as logIn, submitLogin, waitFor and signInOnLocationFix are inherited from
 * AppTestBase. waitFor polls wherever the app answers on another thread, and Backend.requestCount
 * read before and after a step proves whether the app reached the server at all.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.cloud.app.vo.QuestionTypeVO;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.specialse.activity.AppStartActivity;
import com.cloud.specialse.activity.ConfirmOneActvitity;
import com.cloud.specialse.activity.ConfirmTwoActivity;
import com.cloud.specialse.activity.LoginActivity;
import com.cloud.specialse.activity.TempLoginActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatServer;
import com.quatabex.expert.R;

import backend.Backend;

/** Logging in with phone and password, the forgotten password, and signing in after start. */
public class LoginTest extends AppTestBase {
	/**
	 * Shared by the single-expert tests; each of them creates the account with these values before
	 * logging in.
	 */
	private static final String PHONE = "13900000004", PW = "secret66";

	@Test
	public void certifiedExpertLogsInAndStaysSignedInOnNextStart() {
		// The last argument sets how far certification got; "11" here leads straight to
		// MainActivity, while the unfinished-certification test shows where "0" and "1" lead.
		Backend.createExpert(PHONE, PW, "李专家", "11");
		Intent next = logIn(PHONE, PW);
		assertStarted(MainActivity.class, next);
		SignInPreferences prefs = app().getUserPreferencesInstance();
		// The saved token and uuid must be the very ones Backend issued for this phone, not just
		// any non-null values.
		assertEquals(Backend.tokenOf(PHONE), prefs.getToken());
		assertEquals(Backend.uuidOf(PHONE), prefs.getUserUuid());
		assertNotNull(open(next, MainActivity.class));
		// Chat login completes on another thread, so this polls until the chat server reports the
		// profile's imAccount as the logged-in account.
		waitFor("chat login", () -> Backend.profile(PHONE).get("imAccount").equals(EMChatServer.loggedIn()));

		// Marks the app as already run once, so what afterSplash starts depends only on the saved
		// sign-in, which must lead to MainActivity.
		app().getSharedPreferences("prefs", 0).edit().putBoolean("first", false).commit();
		assertStarted(MainActivity.class, afterSplash());
	}

	@Test
	public void wrongPasswordAndTheAppsOwnChecksKeepTheExpertOnLogin() {
		Backend.createExpert(PHONE, PW, "李专家", "11");
		// A password one character off the real one; Backend refuses it.
		LoginActivity login = submitLogin(PHONE, "secret67");
		waitFor("wrong-password message", () -> "您输入的账号密码有误".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing is started, the app is not logged in, and the login button is enabled so the
		// expert can try again.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(app().isLogin());
		assertTrue(login.findViewById(R.id.login).isEnabled());

		// Counted before the refused cases: each must be rejected on the device with a toast and
		// must send no request.
		int requests = Backend.requestCount();
		// Each row is phone, password and expected toast, where null checks only that one more
		// toast appeared; passwords of 5 and 17 characters sit just outside the accepted 6 to 16.
		String[][] refused = { { "", PW, null }, { PHONE, "", null }, { PHONE, "12345", "请输入6到16位的有效密码" },
				{ PHONE, "12345678901234567", "请输入6到16位的有效密码" } };
		for (String[] c : refused) {
			int toasts = ShadowToast.shownToastCount();
			// Reuses the same LoginActivity, so each submission starts from the screen left by the
			// wrong-password attempt.
			submitLogin(login, c[0], c[1]);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			if (c[2] != null) {
				assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			}
		}
		// Equal counts prove none of the four reached Backend, and the null token shows no login
		// succeeded for this phone.
		assertEquals(requests, Backend.requestCount());
		assertNull(Backend.tokenOf(PHONE));
	}

	@Test
	public void unfinishedCertificationResumesAtItsStep() {
		// With auto approval off, an expert whose certification is complete stays waiting instead
		// of being approved at login.
		Backend.setAutoApprove(false);
		Backend.createExpert("13900000040", PW, "", "0");
		Backend.createExpert("13900000041", PW, "赵专家", "1");
		Backend.createExpert("13900000042", PW, "钱专家", "11");

		// waitForStarted blocks until the login's answer has started a screen; step "0" resumes at
		// ConfirmOneActvitity and step "1" at ConfirmTwoActivity.
		assertStarted(ConfirmOneActvitity.class, waitForStarted(submitLogin("13900000040", PW)));
		assertStarted(ConfirmTwoActivity.class, waitForStarted(submitLogin("13900000041", PW)));
		// Resuming at step two still saves the token, and the stored profession is a
		// comma-separated list.
		assertEquals(Backend.tokenOf("13900000041"), app().getUserPreferencesInstance().getToken());
		assertTrue(app().getUserPreferencesInstance().getProfession().contains(","));

		// The completed but unapproved account gets the waiting toast, no screen and no login.
		LoginActivity waiting = submitLogin("13900000042", PW);
		waitFor("waiting message", () -> "您已认证完成，请耐心等待结果".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(waiting).getNextStartedActivity());
		assertFalse(app().isLogin());
	}

	@Test
	public void forgottenPasswordIsSentBySmsAndLogsIn() {
		Backend.createExpert(PHONE, PW, "李专家", "11");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.forget_password);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText phone = (EditText) dialog.findViewById(R.id.findpw_ed_phonenum);
		// Empty and ten-digit numbers are refused on the device; lastSms stays null, so no SMS was
		// requested.
		phone.setText("");
		dialog.findViewById(R.id.findpw_send).performClick();
		assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
		phone.setText("1390000000");
		dialog.findViewById(R.id.findpw_send).performClick();
		assertEquals("请输入正确的手机号后再找回\t!", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.lastSms(PHONE));

		phone.setText(PHONE);
		dialog.findViewById(R.id.findpw_send).performClick();
		waitFor("new password sent", () -> "新密码已经发送到您的手机".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
		// lastCode is the password Backend generated; the SMS must contain it and logging in with
		// it must reach MainActivity.
		String newPassword = Backend.lastCode(PHONE);
		assertTrue(Backend.lastSms(PHONE).contains(newPassword));
		assertStarted(MainActivity.class, logIn(PHONE, newPassword));
	}

	@Test
	public void locationFixSignsInSavesCatalogueAndProfileAndLogsIntoChat() {
		Backend.createExpert(PHONE, PW, "李专家", "11");
		// Publishes a newer version so the sign-in's version check has "9.9" to store as the
		// outside version.
		Backend.publishUpdate(99, "9.9", "新版本", false);
		logIn(PHONE, PW);
		String im = Backend.profile(PHONE).get("imAccount");
		waitFor("chat login", () -> im.equals(EMChatServer.loggedIn()));
		// Logging out of chat, with callbacks that ignore the outcome, lets the later sign-in
		// prove it logs into chat again; the next waitFor confirms the logout first.
		EMChatManager.getInstance().logout(new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		waitFor("chat logout", () -> EMChatServer.loggedIn() == null);
		SignInPreferences prefs = app().getUserPreferencesInstance();
		new File(app().getCacheDir(), "species.xml").delete(); // saved by the login's sign-in
		// With the cached catalogue gone, any catalogue found afterwards must come from the
		// location sign-in.
		assertNull(prefs.loadSpecies());

		BDLocation fix = shouguangFix();
		// Overrides the fix's coordinates so the stored latlng can be checked exactly.
		fix.setLatitude(36.85);
		fix.setLongitude(118.78);
		signInOnLocationFix(fix, () -> app().isSignWin && im.equals(EMChatServer.loggedIn()));

		// The profile stores longitude first: 118.78 then 36.85.
		assertEquals("118.78,36.85", Backend.profile(PHONE).get("latlng"));
		HashMap<String, ArrayList<SpeciesVO>> species = prefs.loadSpecies();
		// The catalogue is keyed by category: the first plant has id "101" with subspecies "1011",
		// the first animal "201", and MY_SPECIES_PLANTS holds two entries.
		SpeciesVO rice = species.get("SPECIES_PLANTS").get(0);
		assertEquals("101", rice.getId());
		assertEquals("1011", rice.getSubList().get(0).getId());
		assertEquals("201", species.get("SPECIES_ANIMALS").get(0).getId());
		assertEquals(2, species.get("MY_SPECIES_PLANTS").size());
		ArrayList<QuestionTypeVO> types = prefs.loadQuestionType("种植");
		assertFalse(types.isEmpty());
		assertNotNull(types.get(0).getId());
		// The version, token and company are all saved by the same sign-in.
		assertEquals("9.9", prefs.getCurrentVersionOutside());
		assertEquals(Backend.tokenOf(PHONE), prefs.getToken());
		assertEquals("省农业科学院", prefs.getCompany());
	}

	@Test
	public void locationFixWithoutAnAddressSignsInOnce() {
		Backend.createExpert(PHONE, PW, "李专家", "11");
		logIn(PHONE, PW);
		// Lets the login's own background work finish so its requests are already inside before.
		letTheAppsThreadsEnd();
		int before = Backend.requestCount();
		// start() and requestLocation() each report the fix, which has no address to read.
		signInOnLocationFix(new BDLocation(), () -> Backend.requestCount() > before);
		// Waiting again catches a second sign-in that would arrive late; exactly one more request
		// is allowed.
		letTheAppsThreadsEnd();
		assertEquals(before + 1, Backend.requestCount());
	}

	@Test
	public void reconnectingSignsInAgainWithoutHoldingTheScreen() {
		Backend.createExpert(PHONE, PW, "李专家", "11");
		logIn(PHONE, PW);
		open(AppStartActivity.class);
		ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// Dropping the active network and broadcasting the change first puts the app into its
		// disconnected state.
		shadowOf(cm).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		shadowOf(cm).setActiveNetworkInfo(net);
		// idle() runs the reconnect broadcast on the main thread and must return within 1500 ms;
		// the sign-in it triggers is then awaited separately.
		long start = System.currentTimeMillis();
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, net));
		idle();
		assertTrue(System.currentTimeMillis() - start < 1500);
		waitFor("signed in again", () -> app().isSignWin);
	}

	@Test
	public void tempLoginScreenChecksThenLogsInTheSameWay() {
		Backend.createExpert(PHONE, PW, "李专家", "11");
		TempLoginActivity temp = open(TempLoginActivity.class);
		// Each row is username, password and exact toast; the last is an 11-digit number starting
		// with 2, which is refused.
		String[][] refused = { { "", PW, "用户名不能为空" }, { PHONE, "", "密码不能为空" }, { PHONE, "12345", "请输入6位以上密码" },
				{ "23900000004", PW, "请输入正确的手机号" } };
		for (String[] c : refused) {
			type(temp, R.id.ed_username, c[0]);
			type(temp, R.id.ed_password, c[1]);
			click(temp, R.id.btn_login);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// The count is still zero, so none of the refused cases reached Backend.
		assertEquals(0, Backend.requestCount());

		type(temp, R.id.ed_username, PHONE);
		type(temp, R.id.ed_password, PW);
		click(temp, R.id.btn_login);
		// The valid login starts MainActivity, finishes the temporary screen and saves the same
		// token as the main login.
		assertStarted(MainActivity.class, waitForStarted(temp));
		assertTrue(temp.isFinishing());
		assertTrue(app().isLogin());
		assertEquals(Backend.tokenOf(PHONE), app().getUserPreferencesInstance().getToken());
	}
}
