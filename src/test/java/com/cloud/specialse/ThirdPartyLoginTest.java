/*
 * Tests signing in through WeChat, QQ and Weibo from the login screen. ShareSDK.setAccount and
 * setFailure decide what each platform reports, and Backend's static helpers create experts, bind
 * platform ids and read profiles and tokens. An account the backend knows goes straight to
 * MainActivity. An unknown one is handed on, with its userId and account_type extras, to a choice
 * or register screen, and the binding is then checked in the expert's thirdParty field. Results
 * between screens are carried by hand with passResult, child before parent.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cloud.specialse.activity.ConfirmOneActvitity;
import com.cloud.specialse.activity.FastRegesterActivity;
import com.cloud.specialse.activity.InviteCodeActivity;
import com.cloud.specialse.activity.LoginActivity;
import com.cloud.specialse.activity.RegisterActivity;
import com.cloud.specialse.activity.ThridLoginSucActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.quatabex.expert.R;

import backend.Backend;

/** Issue 11: logging in through WeChat, QQ and Weibo, and binding such an account. */
public class ThirdPartyLoginTest extends AppTestBase {
	private static final String PHONE = "13900000011", PW = "secret11";

	@Before
	public void noPlatformSignedIn() {
		// ShareSDK's accounts, failures and completed sign-ins are static. Without this reset, one
		// test's platform account would carry into the next.
		ShareSDK.reset();
	}

	@Test
	public void boundAccountsLogStraightInAndStaySignedIn() {
		// Each row holds the platform name, the account type code the app uses for it, and the
		// phone of its expert. The platform id is "uid-" plus the code, e.g. uid-1 for QQ.
		String[][] platforms = { { Wechat.NAME, "3", "13900000111" }, { QQ.NAME, "1", "13900000112" },
				{ SinaWeibo.NAME, "2", "13900000113" } };
		int[] buttons = { R.id.btn_wechat, R.id.btn_QQ, R.id.btn_WeiBo };
		for (int i = 0; i < platforms.length; i++) {
			String[] p = platforms[i];
			Backend.createExpert(p[2], PW, "专家" + i, "11");
			Backend.bindThirdParty(p[2], "uid-" + p[1], p[1]);
			LoginActivity login = signInWith(p[0], "uid-" + p[1], "昵称" + i, buttons[i]);
			assertStarted(MainActivity.class, waitForStarted(login));
			assertTrue(login.isFinishing());
			assertTrue(p[0], app().isLogin());
			assertEquals(Backend.tokenOf(p[2]), app().getUserPreferencesInstance().getToken());
			// Done once only: with the "first" flag cleared in "prefs", a splash run while signed
			// in is expected to go to MainActivity.
			if (i == 0) {
				app().getSharedPreferences("prefs", 0).edit().putBoolean("first", false).commit();
				assertStarted(MainActivity.class, afterSplash());
			}
			// Signs out so the next platform starts from a signed-out app.
			app().clearUserInfo();
		}
	}

	@Test
	public void unboundWechatIsBoundToAnExistingExpertThenGoesStraightIn() {
		Backend.createExpert(PHONE, PW, "孙专家", "11");
		LoginActivity login = signInWith(Wechat.NAME, "wx-77", "微信用户", R.id.btn_wechat);
		Intent toChoice = waitForStarted(login);
		assertHandedOn(ThridLoginSucActivity.class, "wx-77", "3", toChoice);

		ThridLoginSucActivity choice = open(toChoice, ThridLoginSucActivity.class);
		click(choice, R.id.relevance);
		Intent toBind = shadowOf(choice).getNextStartedActivity();
		FastRegesterActivity bind = open(toBind, FastRegesterActivity.class);
		type(bind, R.id.ed_username, PHONE);
		type(bind, R.id.ed_password, "wrong-pw");
		click(bind, R.id.btn_login);
		waitFor("refusal", () -> "您输入的账号密码有误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password leaves the expert unbound: thirdParty is still empty.
		assertEquals("", Backend.profile(PHONE).get("thirdParty"));

		type(bind, R.id.ed_password, PW);
		click(bind, R.id.btn_login);
		waitFor("binding", bind::isFinishing);
		// The binding is stored as type code, a bar, then the platform id. WeChat's code is 3, so
		// this gives "3|wx-77".
		assertEquals("3|wx-77", Backend.profile(PHONE).get("thirdParty"));
		// Order matters here. The choice screen finishes only after it gets the bind screen's
		// result, and only then does it have a result for the login screen.
		passResult(choice, toBind, bind);
		assertTrue(choice.isFinishing());
		passResult(login, toChoice, choice);
		assertStarted(MainActivity.class, shadowOf(login).getNextStartedActivity());
		assertTrue(app().isLogin());

		app().clearUserInfo();
		// ShareSDK still reports the WeChat account set earlier, so a plain click now finds the
		// binding and goes straight in.
		LoginActivity again = open(LoginActivity.class);
		click(again, R.id.btn_wechat);
		assertStarted(MainActivity.class, waitForStarted(again));
		assertEquals(Backend.tokenOf(PHONE), app().getUserPreferencesInstance().getToken());
	}

	@Test
	public void unboundQqOrWeiboRegistersANewExpertThatIsBoundToIt() {
		LoginActivity weibo = signInWith(SinaWeibo.NAME, "wb-5", "微博用户", R.id.btn_WeiBo);
		// An unknown Weibo account goes straight to registering, with type 2, while QQ below
		// passes through the choice screen first.
		assertHandedOn(RegisterActivity.class, "wb-5", "2", waitForStarted(weibo));

		LoginActivity login = signInWith(QQ.NAME, "qq-9", "QQ用户", R.id.btn_QQ);
		Intent toChoice = waitForStarted(login);
		assertStarted(ThridLoginSucActivity.class, toChoice);
		ThridLoginSucActivity choice = open(toChoice, ThridLoginSucActivity.class);
		click(choice, R.id.register);
		Intent toRegister = shadowOf(choice).getNextStartedActivity();
		assertEquals("1", toRegister.getStringExtra("account_type"));

		RegisterActivity register = open(toRegister, RegisterActivity.class);
		type(register, R.id.phoneNum, PHONE);
		click(register, R.id.sendMessage);
		// Registration needs the code the backend sent to this phone; it is typed into the
		// emailNum field.
		waitFor("code", () -> Backend.lastCode(PHONE) != null);
		type(register, R.id.passwrod, PW);
		type(register, R.id.password2, PW);
		type(register, R.id.emailNum, Backend.lastCode(PHONE));
		((CheckBox) register.findViewById(R.id.check_tiaokuan)).setChecked(true);
		click(register, R.id.register_next);
		assertStarted(InviteCodeActivity.class, waitForStarted(register));
		assertEquals("1|qq-9", Backend.profile(PHONE).get("thirdParty"));

		LoginActivity later = open(LoginActivity.class);
		click(later, R.id.btn_QQ);
		assertStarted(ConfirmOneActvitity.class, waitForStarted(later));
	}

	@Test
	public void cancelledOrFailedSignInLeavesTheExpertOnLogin() {
		Backend.createExpert(PHONE, PW, "孙专家", "11");
		// The QQ binding is never reached. WeChat has no account set, so it cancels, then fails;
		// QQ is set to fail; Weibo, with nothing set, cancels.
		Backend.bindThirdParty(PHONE, "qq-1", "1");
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.btn_wechat);
		String cancelled = login.getString(R.string.auth_cancel), failed = login.getString(R.string.auth_error);
		waitFor("WeChat cancel", () -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
		ShareSDK.setFailure(Wechat.NAME);
		click(login, R.id.btn_wechat);
		waitFor("WeChat error", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		ShareSDK.setFailure(QQ.NAME);
		click(login, R.id.btn_QQ);
		click(login, R.id.btn_WeiBo);
		// showUser reports on threads named "ShareSDK-" plus the platform name. Once none remain,
		// every result has arrived and the screen can be checked.
		waitFor("platform threads", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("ShareSDK-")));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		assertFalse(app().isLogin());
		assertEquals(0, Backend.requestCount());
	}

	@Test
	public void qqSignInWithoutANetworkSaysItFailed() {
		LoginActivity login = open(LoginActivity.class);
		// Removes the active network; the broadcast plus idle() let any receiver see the change
		// before QQ, which has an account set, is tried.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		ShareSDK.setAccount(QQ.NAME, "qq-1", "QQ用户");
		click(login, R.id.btn_QQ);
		waitFor("the failure", () -> "验证失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	/**
	 * Hands the child's result code and intent, with the intent that started it, to the parent's
	 * result handling, as finishing the child would on a device.
	 */
	private static void passResult(Activity parent, Intent started, Activity child) {
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The platform's account signs in: the button of the platform on a fresh login screen. */
	private static LoginActivity signInWith(String platform, String userId, String nickname, int button) {
		// Set before the click, because the platform reads its account when showUser runs;
		// setAccount also clears any earlier setFailure for that platform.
		ShareSDK.setAccount(platform, userId, nickname);
		LoginActivity login = open(LoginActivity.class);
		click(login, button);
		return login;
	}

	/** An account not bound to an expert is handed on to the screen, with its id and type. */
	private static void assertHandedOn(Class<? extends Activity> cls, String userId, String accountType, Intent next) {
		assertStarted(cls, next);
		assertEquals(userId, next.getStringExtra("userId"));
		assertEquals(accountType, next.getStringExtra("account_type"));
	}
}
