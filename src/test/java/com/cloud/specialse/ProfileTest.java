/*
 * Exercises the expert's personal tab and the screens reached from it, under Robolectric with
 * native graphics. Before each test a fresh expert is created and OnekeyShare is reset. The test
 * then logs in through inherited helpers and works views, popups and dialogs. It checks Backend's
 * profile, SignInPreferences and the intents each screen started, with waitFor before any
 * assertion on work the app finishes on another thread. For the head image, MediaStoreStandIn
 * serves as the media store. The camera and crop apps are played by writing JPEG files where their
 * intents ask. Sharing is checked through what OnekeyShare was handed.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cloud.specialse.activity.ChangePasswordAcitivity;
import com.cloud.specialse.activity.FeedBackActivity;
import com.cloud.specialse.activity.HelpActivity;
import com.cloud.specialse.activity.MyWealthActivity;
import com.cloud.specialse.activity.PersionDataActivity;
import com.cloud.specialse.activity.SettingActivity;
import com.cloud.specialse.activity.TextShareActivity;
import com.cloud.specialse.activity.UpdateHeadImage;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.quatabex.expert.R;

import backend.Backend;

/** The personal tab, profile editing, head image, points, and sharing the invite code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

	/**
	 * Replaced before each test; carries the phone, password, uuid and invite code used to log in
	 * and to check results.
	 */
	private Backend.ExpertRef me;

	@Before
	public void expert() {
		me = Backend.createExpert("13900000011", "pass11", "赵专家", "11");
		// Clears shares recorded by earlier tests, so handed() lists only this test's.
		OnekeyShare.reset();
	}

	/** Logs in on a fresh install (the app signs in after the login) and shows the personal tab of the main screen. */
	private MainActivity personalTab() {
		// btn_item_four selects the personal tab on the MainActivity that logIn's intent opens.
		return mainTab(logIn(me.phone, me.password), R.id.btn_item_four);
	}

	private SignInPreferences prefs() {
		return app().getUserPreferencesInstance();
	}

	@Test
	public void personalTabShowsTheStandInsCountsAndOpensEachScreen() {
		// Backend records an answer tied to this expert's phone and farmerAccept accepts it,
		// giving the solve count of 1 the tab is awaited for.
		String q = Backend.otherExpertAnswers(me.phone, "桃树流胶", "刮除胶块后涂药");
		Backend.farmerAccept(q);
		MainActivity main = personalTab();
		waitFor("the counts", () -> "1".equals(text(main, R.id.solveCount)));
		Map<String, String> p = Backend.profile(me.phone);
		assertEquals("1", text(main, R.id.funsCount));
		assertEquals(p.get("earnPoint"), text(main, R.id.wealthCount));
		assertEquals("赵专家", text(main, R.id.menu_headText));

		// The head image opens a photo dialog, and tapping its picture closes it.
		click(main, R.id.menu_headImg);
		Dialog photo = ShadowDialog.getLatestDialog();
		assertTrue(photo.isShowing());
		photo.findViewById(R.id.iv_dialog_photo).performClick();
		assertFalse(photo.isShowing());

		// rows[i] must start screens[i], so the two arrays must stay the same length and in the
		// same order.
		int[] rows = {R.id.wealthLayout, R.id.menu_personalData, R.id.menu_changePassword, R.id.menu_changePassword2,
				R.id.menu_feedBack, R.id.menu_setting, R.id.menu_help};
		Class<?>[] screens = {MyWealthActivity.class, PersionDataActivity.class, ChangePasswordAcitivity.class,
				TextShareActivity.class, FeedBackActivity.class, SettingActivity.class, HelpActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(main, rows[i]);
			assertStarted(screens[i], shadowOf(main).getNextStartedActivity());
		}

		// The service row asks before calling; confirming starts ACTION_CALL with the number shown
		// in the dialog.
		click(main, R.id.menu_server);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否要拨打400-000-0000", ((TextView) ask.findViewById(R.id.dialog_emptytxt)).getText().toString());
		ask.findViewById(R.id.dialog_empty_sure).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
	}

	@Test
	public void profileEditsAreSavedWithTheChosenSpeciesAndQuestionTypes() {
		MainActivity main = personalTab();
		click(main, R.id.menu_personalData);
		PersionDataActivity data = open(shadowOf(main).getNextStartedActivity(), PersionDataActivity.class);
		assertEquals("赵专家", ((EditText) data.findViewById(R.id.name_Name)).getText().toString());

		// The species grid shows plants first; the creature button switches it to animals, and
		// picks from both survive until ture confirms them.
		click(data, R.id.expert_expert_special_select);
		View special = latestPopup().getContentView();
		GridView grid = special.findViewById(R.id.gv_special_type);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // 粳稻
		special.findViewById(R.id.rb_put_question_type_creature).performClick();
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // 生猪
		special.findViewById(R.id.ture).performClick();
		String label = text(data, R.id.hs_special_txt);
		// The label lists the new picks alongside a species the profile already held.
		assertTrue(label, label.contains("粳稻") && label.contains("生猪") && label.contains("大番茄"));

		click(data, R.id.expert_question_select);
		View types = latestPopup().getContentView();
		ListView typeList = types.findViewById(R.id.question_expert);
		typeList.performItemClick(null, 1, 0); // 疫病防治, the first animal type
		types.findViewById(R.id.ture).performClick();
		assertTrue(text(data, R.id.Hscroll_questiontype).contains("疫病防治"));

		// Every editable text field is changed, so each can be matched against the saved profile
		// below.
		type(data, R.id.name_Name, "赵大山");
		type(data, R.id.edt_expert_company, "寿光蔬菜研究所");
		type(data, R.id.edt_expert_department, "植保室");
		type(data, R.id.edt_expert_companyPhone, "05365550000");
		type(data, R.id.edt_expert_self, "从事设施蔬菜病害研究");
		type(data, R.id.edt_expert_achievement, "选育抗病番茄品种");
		click(data, R.id.btn_confirm);
		// Polls until name, species ids and type ids have all reached Backend, because the save
		// finishes off the test thread.
		waitFor("the saved profile", () -> "赵大山".equals(Backend.profile(me.phone).get("name"))
				&& Backend.profile(me.phone).get("specieIds").contains("2011")
				&& Backend.profile(me.phone).get("questionTypeIds").contains("11"));
		Map<String, String> p = Backend.profile(me.phone);
		// professional is not edited here, so it keeps the value it had.
		assertEquals(Arrays.asList("寿光蔬菜研究所", "植保室", "05365550000", "从事设施蔬菜病害研究", "选育抗病番茄品种", "高级农艺师"),
				Arrays.asList(p.get("company"), p.get("department"), p.get("departmentTel"), p.get("detailInfo"),
						p.get("achievements"), p.get("professional")));
		// Compared as sets, so the order the app joins the ids in does not matter; 1011 and 2011
		// come from this test's two picks.
		assertEquals(new HashSet<>(Arrays.asList("1011", "1031", "1041", "2011")),
				new HashSet<>(Arrays.asList(p.get("specieIds").split(","))));
		assertEquals(new HashSet<>(Arrays.asList("1", "2", "11")),
				new HashSet<>(Arrays.asList(p.get("questionTypeIds").split(","))));
		// The preferences are updated after Backend has the profile, so they are awaited
		// separately, including the stored species and type names.
		waitFor("the saved preferences", () -> "赵大山".equals(prefs().getUserName()));
		assertEquals("寿光蔬菜研究所", prefs().getCompany());
		assertEquals("选育抗病番茄品种", prefs().getAchievements());
		waitFor("the stored species and types",
				() -> prefs().getSpeciesList().contains("生猪") && prefs().getQuestionTypes().contains("疫病防治"));
	}

	@Test
	public void headImageFromTheCameraIsCroppedUploadedAndShown() throws IOException {
		logIn(me.phone, me.password);
		PersionDataActivity data = open(PersionDataActivity.class);
		// Choosing the camera starts UpdateHeadImage for a result with IS_PHOTO set, under the
		// checked request code.
		click(data, R.id.menu_headImg);
		latestPopup().getContentView().findViewById(R.id.ppw_camera).performClick();
		ShadowActivity.IntentForResult toHead = shadowOf(data).getNextStartedActivityForResult();
		assertEquals(2449, toHead.requestCode);
		assertTrue(toHead.intent.getBooleanExtra("IS_PHOTO", false));

		// Installed before UpdateHeadImage opens, so the media queries and inserts of its camera
		// flow reach it.
		MediaStoreStandIn media = MediaStoreStandIn.install();
		UpdateHeadImage head = open(toHead.intent, UpdateHeadImage.class);
		Intent capture = shadowOf(head).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The device's camera writes the photo where it was asked to.
		Uri shot = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A green 1200 by 1600 JPEG plays the camera's photo.
		write(new File(shot.getPath()), jpeg(1200, 1600, GREEN));
		shadowOf(head).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(head).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is fed the file that MediaStoreStandIn.shot() names.
		assertEquals(Uri.fromFile(media.shot()), crop.getData());

		// The crop app writes its square result over the temporary file.
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// These square bytes are what the upload must carry unchanged.
		byte[] avatar = jpeg(480, 480, GREEN);
		write(new File(cropped.getPath()), avatar);
		shadowOf(head).receiveResult(crop, Activity.RESULT_OK, null);
		// After the crop, UpdateHeadImage finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
		assertTrue(head.isFinishing());

		// Delivering that result to the profile screen by hand is what sets off the upload.
		shadowOf(data).receiveResult(toHead.intent, Activity.RESULT_OK, null);
		waitFor("the uploaded head image", () -> !Backend.profile(me.phone).get("headImg").isEmpty());
		String url = Backend.profile(me.phone).get("headImg");
		// Backend.file returns the stored bytes, which must equal the cropped JPEG byte for byte.
		assertArrayEquals(avatar, Backend.file(url));
		waitFor("the stored url", () -> url.equals(prefs().getHeadImg()));
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		ImageView shown = data.findViewById(R.id.menu_headImg);
		// The shown image is a quarter of the 480-pixel crop, 120 pixels wide.
		assertEquals(480 / 4, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

		// From the gallery the picked file itself goes to the crop app.
		click(data, R.id.menu_headImg);
		latestPopup().getContentView().findViewById(R.id.ppw_photo).performClick();
		UpdateHeadImage gallery = open(shadowOf(data).getNextStartedActivityForResult().intent, UpdateHeadImage.class);
		Intent pick = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.fromFile(media.shot());
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		// The picked uri goes unchanged as the crop's data.
		assertEquals(picked, shadowOf(gallery).getNextStartedActivity().getData());
	}

	@Test
	public void pointsShowTheTotalTierAndGroupedHistory() throws IOException {
		// Two accepted answers and one read of the invite link are recorded before login; a single
		// read() is enough to send the request.
		String first = Backend.otherExpertAnswers(me.phone, "西瓜裂瓣", "均衡浇水");
		String second = Backend.otherExpertAnswers(me.phone, "辣椒落花", "喷施防落素");
		Backend.farmerAccept(first);
		Backend.farmerAccept(second);
		try (InputStream visit = new URL(Backend.BASE + "share/invite?code=" + me.inviteCode).openStream()) {
			visit.read();
		}
		MainActivity main = personalTab();
		// Polls because the tab fills in the points after it is shown.
		waitFor("the points", () -> !"0".equals(text(main, R.id.wealthCount)));
		click(main, R.id.wealthLayout);
		ShadowActivity.IntentForResult toWealth = shadowOf(main).getNextStartedActivityForResult();
		// The wealth screen is opened for a result, which is handed back to the main screen at the
		// end.
		assertEquals(290, toWealth.requestCode);
		MyWealthActivity wealth = open(toWealth.intent, MyWealthActivity.class);
		assertEquals(Backend.profile(me.phone).get("earnPoint"), text(wealth, R.id.sumCoin));
		// wealth01 must be the tier background for this expert's total.
		assertTrue(background(wealth, R.drawable.wealth01));
		ListView list = wealth.findViewById(R.id.list_pointdetail);
		waitFor("the history", () -> list.getAdapter().getCount() > 0);
		List<String> shown = new ArrayList<>();
		// Each row joins its action and point text, for example 注册 with "+ 20" gives "注册+ 20"; 解答
		// and 分享 rows show the jump button, every other row the tick.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String action = ((TextView) row.findViewById(R.id.txt_action)).getText().toString();
			shown.add(action + ((TextView) row.findViewById(R.id.txt_point)).getText());
			boolean done = !action.equals("解答") && !action.equals("分享");
			assertEquals(action, done, row.findViewById(R.id.imgvw_duihao).getVisibility() == View.VISIBLE);
			assertEquals(action, !done, row.findViewById(R.id.imgbtn_jumpto).getVisibility() == View.VISIBLE);
		}
		// The history's order is checked exactly.
		assertEquals(Arrays.asList("注册+ 20", "认证+ 50", "分享+ 3", "签到+ 2", "解答+ 15"), shown);

		// Row 2 jumps to sharing; row 4 goes back to MainActivity and finishes the wealth screen
		// with result 305, still signed in.
		list.performItemClick(null, 2, 0);
		assertStarted(TextShareActivity.class, shadowOf(wealth).getNextStartedActivity());
		list.performItemClick(null, 4, 0);
		assertStarted(MainActivity.class, shadowOf(wealth).getNextStartedActivity());
		assertEquals(305, shadowOf(wealth).getResultCode());
		assertTrue(wealth.isFinishing());
		assertTrue("still signed in", app().isLogin());
		assertEquals("赵专家", prefs().getUserName());
		// Handing 305 to the original main screen makes it finish too.
		shadowOf(main).receiveResult(toWealth.intent, 305, null);
		assertTrue(main.isFinishing());

		// setEarnPoint changes only the stored points: 850 selects wealth03, and 12500 selects
		// wealth06 with the total shown as "10000+".
		prefs().setEarnPoint("850");
		assertTrue(background(open(MyWealthActivity.class), R.drawable.wealth03));
		prefs().setEarnPoint("12500");
		MyWealthActivity top = open(MyWealthActivity.class);
		assertTrue(background(top, R.drawable.wealth06));
		assertEquals("10000+", text(top, R.id.sumCoin));
	}

	@Test
	public void inviteCodeShowsWithItsQrAndSharesAndCountsARegistration() throws IOException {
		MainActivity main = personalTab();
		click(main, R.id.menu_changePassword2);
		TextShareActivity share = open(shadowOf(main).getNextStartedActivity(), TextShareActivity.class);
		// The code row appears only once the code has loaded.
		waitFor("the code", () -> share.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
		assertEquals(me.inviteCode, text(share, R.id.code));
		Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.image)).getDrawable()).getBitmap();
		// The QR image must be square.
		assertEquals(qr.getWidth(), qr.getHeight());

		click(share, R.id.topRight);
		// One share is handed; its title url is the invite link, and its text ends with a newline
		// followed by that link.
		assertEquals(1, OnekeyShare.handed().size());
		Map<String, String> handed = OnekeyShare.handed().get(0);
		String link = Backend.BASE + "share/invite?code=" + me.inviteCode;
		assertEquals("邀请您成为农业专家", handed.get("title"));
		assertEquals(link, handed.get("titleUrl"));
		assertTrue(handed.get("text").startsWith("赵专家邀请您加入") && handed.get("text").endsWith("\n" + link));
		assertNotNull(BitmapFactory.decodeFile(handed.get("imagePath")));

		// Another expert, on another phone, registers with that code; my points show it.
		Backend.ExpertRef friend = Backend.createExpert("13900000012", "pass12", "钱专家", "0");
		// Registers the friend with the code read from the screen, using a token issued for the
		// friend; post asserts Backend answered code 100.
		post("expert/codeRegister", "token=" + Backend.issueToken(friend.phone) + "&inviteCode=" + text(share, R.id.code));
		assertEquals(me.uuid, Backend.profile(friend.phone).get("invitedBy"));
		MyWealthActivity wealth = open(MyWealthActivity.class);
		ListView list = wealth.findViewById(R.id.list_pointdetail);
		// The history grows to four rows, the fourth being the invited-user entry worth "+ 10" and
		// marked done with the tick.
		waitFor("the invited expert's points", () -> list.getAdapter().getCount() == 4);
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("特邀用户", ((TextView) row.findViewById(R.id.txt_action)).getText().toString());
		assertEquals("+ 10", ((TextView) row.findViewById(R.id.txt_point)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgvw_duihao).getVisibility());
	}

	@Test
	public void questionTypesFollowASpeciesAddedAfterTheFirstLook() {
		logIn(me.phone, me.password);
		PersionDataActivity data = open(PersionDataActivity.class);
		click(data, R.id.expert_question_select);
		// The ListView is kept from the first opening and read again after the species change, so
		// its rows must reflect the added species.
		ListView typeList = latestPopup().getContentView().findViewById(R.id.question_expert);
		latestPopup().getContentView().findViewById(R.id.ture).performClick();
		click(data, R.id.expert_expert_special_select);
		View special = latestPopup().getContentView();
		special.findViewById(R.id.rb_put_question_type_creature).performClick();
		GridView grid = special.findViewById(R.id.gv_special_type);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // 生猪
		special.findViewById(R.id.ture).performClick();
		click(data, R.id.expert_question_select);
		View first = typeList.getAdapter().getView(1, null, typeList);
		assertEquals("疫病防治", ((TextView) first.findViewById(R.id.item_txt)).getText().toString());
	}

	@Test
	public void typedIntroductionAndAchievementsStayWhenAPopupOpens() {
		logIn(me.phone, me.password);
		PersionDataActivity data = open(PersionDataActivity.class);
		// Each field is focused before it is typed into, so the test covers text still held by a
		// focused field when the popup opens.
		data.findViewById(R.id.edt_expert_self).requestFocus();
		type(data, R.id.edt_expert_self, "从事设施蔬菜病害研究");
		data.findViewById(R.id.edt_expert_achievement).requestFocus();
		type(data, R.id.edt_expert_achievement, "选育抗病番茄品种");
		click(data, R.id.expert_question_select);
		assertEquals("从事设施蔬菜病害研究", text(data, R.id.edt_expert_self));
		assertEquals("选育抗病番茄品种", text(data, R.id.edt_expert_achievement));
	}

	@Test
	public void aChosenTitleStaysWhenAnotherPopupOpensAndIsSaved() {
		logIn(me.phone, me.password);
		PersionDataActivity data = open(PersionDataActivity.class);
		click(data, R.id.level_Level);
		View titles = latestPopup().getContentView();
		GridView grid = titles.findViewById(R.id.gv_special_type);
		// Titles are chosen through the item's radio button rather than a grid item click.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.rb_species_type).performClick(); // 研究员
		titles.findViewById(R.id.ture).performClick();
		// Opening another popup must not reset the chosen title, and confirming that popup leaves
		// it in place for the save.
		click(data, R.id.expert_question_select);
		assertEquals("研究员", text(data, R.id.level_Level));
		latestPopup().getContentView().findViewById(R.id.ture).performClick();
		click(data, R.id.btn_confirm);
		waitFor("the saved title", () -> "研究员".equals(Backend.profile(me.phone).get("professional")));
	}

	@Test
	public void aConfirmedFieldStaysWhenThePopupIsClosedUnconfirmedAndIsSaved() {
		logIn(me.phone, me.password);
		PersionDataActivity data = open(PersionDataActivity.class);
		click(data, R.id.expert_expert_special_select);
		View special = latestPopup().getContentView();
		GridView grid = special.findViewById(R.id.gv_special_type);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // 粳稻
		special.findViewById(R.id.ture).performClick();
		click(data, R.id.expert_expert_special_select);
		latestPopup().dismiss(); // back or a tap outside
		click(data, R.id.btn_confirm);
		// The species confirmed before the second popup was dismissed unconfirmed must still be
		// saved.
		waitFor("the saved field", () -> Backend.profile(me.phone).get("specieIds").contains("1011"));
	}

	/** Before a sign-in has brought the catalogue (or once the system has cleared the cache), the fields are empty. */
	@Test
	public void profileOpensItsFieldsWithNoCatalogueCached() {
		logIn(me.phone, me.password);
		new File(app().getCacheDir(), "species.xml").delete();
		PersionDataActivity data = open(PersionDataActivity.class);
		click(data, R.id.expert_expert_special_select);
		View special = latestPopup().getContentView();
		special.findViewById(R.id.rb_put_question_type_creature).performClick();
		// With no catalogue cached, the animal grid opens with zero items.
		assertEquals(0, ((GridView) special.findViewById(R.id.gv_special_type)).getCount());
	}

	// ------------------------------------------------------------------ helpers

	private PopupWindow latestPopup() {
		// Fails the test unless the latest popup is still showing, so callers never act on a
		// dismissed one.
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop;
	}

	private static boolean background(Activity a, int drawableId) {
		// Drawables loaded from the same resource share a constant state, which is how the
		// background is matched to a resource.
		return a.findViewById(R.id.ll_background).getBackground().getConstantState()
				.equals(a.getResources().getDrawable(drawableId).getConstantState());
	}

	/** A form POST to the stand-in, as another phone's app sends it. */
	private static void post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(Backend.BASE + path).openConnection();
		// setDoOutput makes the request a POST carrying the UTF-8 form.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			// The "\A" delimiter makes next() read the whole body, which must contain "code":100.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"code\":100"));
		}
	}
}
