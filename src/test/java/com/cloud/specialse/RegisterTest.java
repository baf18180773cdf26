/*
 * Drives the registration, invite-code and two-step expert certification screens under Robolectric
 * against the in-process Backend. Each test checks both what the screens show (toasts, started
 * intents, popups) and what the Backend stores. A test opens an activity with open(), types into
 * and clicks its views through the AppTestBase helpers, then follows the started Intent into the
 * next screen, so the calls run in the same order as the user's path. Server calls are awaited
 * with waitFor, while checks the screen makes locally are asserted at once. The private helpers
 * fill the register form, tap adapter rows, fetch the newest popup and play the gallery and crop
 * results a device would return.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cloud.specialse.activity.ConfirmOneActvitity;
import com.cloud.specialse.activity.ConfirmTwoActivity;
import com.cloud.specialse.activity.InviteCodeActivity;
import com.cloud.specialse.activity.LoginActivity;
import com.cloud.specialse.activity.RegisterActivity;
import com.cloud.specialse.activity.RegisterUserDealActivity;
import com.cloud.specialse.activity.UpdateHeadImage;
import com.quatabex.expert.R;

import backend.Backend;
import leaf.mo.utils.AppTool;

/** Registering, the invite code and the two certification steps. */
public class RegisterTest extends AppTestBase {
	/**
	 * PHONE has the 11 digits the phone check accepts, and PW has 8 characters, inside the 6-to-16
	 * range the password toast asks for.
	 */
	private static final String PHONE = "13900000005", PW = "secret55";

	@Test
	public void newExpertRegistersWithTheSmsCodeAndGoesOnToInviteCode() {
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.phoneNum, PHONE);
		click(register, R.id.sendMessage);
		// The send button must already be unclickable once the sent toast appears.
		waitFor("code sent", () -> "验证码已下发".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(register.findViewById(R.id.sendMessage).isClickable());
		// Backend keeps the last code and SMS it issued per phone, so the test reads the code the
		// way the user would, from the message.
		String code = Backend.lastCode(PHONE);
		assertTrue(Backend.lastSms(PHONE).contains(code));

		// A ticked agreement box and a correct code open InviteCodeActivity and store the
		// Backend's uuid and token for this phone in the user preferences.
		fill(register, PHONE, PW, PW, code, true);
		assertStarted(InviteCodeActivity.class, waitForStarted(register));
		assertEquals(Backend.uuidOf(PHONE), app().getUserPreferencesInstance().getUserUuid());
		assertEquals(Backend.tokenOf(PHONE), app().getUserPreferencesInstance().getToken());
		// Step "0" is a fresh expert who has done no certification step.
		assertEquals("0", Backend.profile(PHONE).get("step"));

		// The terms link starts RegisterUserDealActivity, and that screen's back image finishes
		// it.
		click(register, R.id.txt_tiaokuan);
		Intent terms = shadowOf(register).getNextStartedActivity();
		assertStarted(RegisterUserDealActivity.class, terms);
		RegisterUserDealActivity deal = open(terms, RegisterUserDealActivity.class);
		click(deal, R.id.backImg);
		assertTrue(deal.isFinishing());
	}

	@Test
	public void badInputAndAWrongCodeAreRefusedAndAnUnfinishedExpertResumes() {
		RegisterActivity register = open(RegisterActivity.class);
		// With an empty phone field, and then with a 10-digit number, the send button answers with
		// a toast straight away.
		click(register, R.id.sendMessage);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(register, R.id.phoneNum, "1390000000");
		click(register, R.id.sendMessage);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		// Each row holds phone, password, confirmation, code and the expected toast, or null where
		// only the toast count is checked (empty phone, empty code). The rows cover a 10-digit
		// phone, a 5-character password, a mismatched confirmation and an empty code.
		String[][] refused = { { "", PW, PW, "123456", null }, { "1390000000", PW, PW, "123456", "请输入正确的手机号" },
				{ PHONE, "12345", "12345", "123456", "请输入6到16位的有效密码" },
				{ PHONE, PW, PW + "x", "123456", "两次的密码输入不一致" }, { PHONE, PW, PW, "", null } };
		for (String[] c : refused) {
			int toasts = ShadowToast.shownToastCount();
			fill(register, c[0], c[1], c[2], c[3], true);
			// Every refused row adds exactly one toast: for example, a count of 3 before gives 4
			// after.
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			if (c[4] != null) {
				assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			}
		}
		// Valid fields with the box unticked give the agreement toast. A request count of 0 then
		// shows that every case so far was refused on the device, with no server call.
		fill(register, PHONE, PW, PW, "123456", false);
		assertEquals("请阅读协议,并同意!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Backend.requestCount());

		type(register, R.id.phoneNum, PHONE);
		click(register, R.id.sendMessage);
		waitFor("code sent", () -> "验证码已下发".equals(ShadowToast.getTextOfLatestToast()));
		// Chooses a code that cannot match the issued one: if the Backend sent 111111 the test
		// types 222222, otherwise it types 111111.
		String wrong = Backend.lastCode(PHONE).equals("111111") ? "222222" : "111111";
		int toasts = ShadowToast.shownToastCount();
		fill(register, PHONE, PW, PW, wrong, true);
		// The server's refusal arrives asynchronously, so the test waits for any new toast. No
		// screen starts, and the token stays empty.
		waitFor("refusal", () -> ShadowToast.shownToastCount() > toasts);
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals("", app().getUserPreferencesInstance().getToken());

		// An expert already at step "1" who registers again goes straight to ConfirmTwoActivity
		// with isFromRegister set. The register screen finishes, and the stored profession is
		// filled from the Backend.
		Backend.createExpert("13900000051", PW, "赵专家", "1");
		RegisterActivity again = open(RegisterActivity.class);
		type(again, R.id.phoneNum, "13900000051");
		click(again, R.id.sendMessage);
		waitFor("code sent", () -> Backend.lastCode("13900000051") != null);
		fill(again, "13900000051", PW, PW, Backend.lastCode("13900000051"), true);
		Intent resume = waitForStarted(again);
		assertStarted(ConfirmTwoActivity.class, resume);
		assertTrue(resume.getBooleanExtra("isFromRegister", false));
		assertTrue(app().getUserPreferencesInstance().getProfession().contains("研究员"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void inviteCodeAcceptedSkippedOrRefused() {
		// The inviter, at step "11", owns an invite code. The invitee is created at step "0", so
		// its login leads to the invite screen.
		Backend.ExpertRef inviter = Backend.createExpert("13900000052", PW, "周专家", "11");
		Backend.createExpert(PHONE, PW, "", "0");
		// Waiting for the login's started intent makes sure the session is stored before the
		// invite screen opens.
		waitForStarted(logInPending(PHONE));
		InviteCodeActivity invite = open(InviteCodeActivity.class);
		int requests = Backend.requestCount(), toasts = ShadowToast.shownToastCount();
		// Next with an empty code only shows a toast: the request count stays the same and the
		// toast count rises by one.
		click(invite, R.id.btnNext);
		assertEquals(requests, Backend.requestCount());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		type(invite, R.id.edt_invitecode, "000000");
		click(invite, R.id.btnNext);
		// toasts + 1 already counts the empty-code toast, so this waits for the server's refusal
		// toast after it.
		waitFor("refusal", () -> ShadowToast.shownToastCount() > toasts + 1);
		assertEquals("邀请码无效", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(invite).getNextStartedActivity());
		// After a refusal the next button is clickable again, and no invitedBy is recorded.
		assertTrue(invite.findViewById(R.id.btnNext).isClickable());
		assertNull(Backend.profile(PHONE).get("invitedBy"));

		// Skip moves on to ConfirmOneActvitity at once, without waiting on a request.
		click(invite, R.id.skip);
		assertStarted(ConfirmOneActvitity.class, shadowOf(invite).getNextStartedActivity());
		// A real code goes through the server before the next screen starts. It records the
		// inviter's uuid as invitedBy and adds a points entry for the inviter with the
		// invite-registration action.
		type(invite, R.id.edt_invitecode, inviter.inviteCode);
		click(invite, R.id.btnNext);
		assertStarted(ConfirmOneActvitity.class, waitForStarted(invite));
		assertEquals(inviter.uuid, Backend.profile(PHONE).get("invitedBy"));
		assertTrue(Backend.points("13900000052").stream().anyMatch(p -> "邀请码注册".equals(p.action)));
	}

	/** A fresh install: the registration's sign-in brings the catalogue that step 2 offers. */
	@Test
	public void registeredExpertSkipsTheInviteCodeAndCertifiesInTwoSteps() throws IOException {
		// With auto-approve off, the submitted certification keeps status "0", which the last
		// assertion checks.
		Backend.setAutoApprove(false);
		RegisterActivity register = open(RegisterActivity.class);
		type(register, R.id.phoneNum, PHONE);
		click(register, R.id.sendMessage);
		waitFor("code sent", () -> Backend.lastCode(PHONE) != null);
		fill(register, PHONE, PW, PW, Backend.lastCode(PHONE), true);
		InviteCodeActivity invite = open(waitForStarted(register), InviteCodeActivity.class);
		click(invite, R.id.skip);
		ConfirmOneActvitity one = open(shadowOf(invite).getNextStartedActivity(), ConfirmOneActvitity.class);
		// Step one checks its fields in order: name, then head image, then ID card format. Each
		// failure shows its own toast before anything is sent.
		click(one, R.id.expert_confirm_next);
		assertEquals("请您填写姓名", ShadowToast.getTextOfLatestToast());
		type(one, R.id.expert_name_edit, "吴专家");
		click(one, R.id.expert_confirm_next);
		assertEquals("请您选择头像", ShadowToast.getTextOfLatestToast());

		// The head popup's photo entry starts UpdateHeadImage. The helper plays its gallery and
		// crop, then ConfirmOneActvitity receives the OK result that starts the upload.
		click(one, R.id.expert_head);
		View popup = popup();
		popup.findViewById(R.id.ppw_photo).performClick();
		Intent toPicker = shadowOf(one).getNextStartedActivity();
		assertStarted(UpdateHeadImage.class, toPicker);
		byte[] picture = pickPictureThroughUpdateHeadImage(toPicker);
		shadowOf(one).receiveResult(toPicker, Activity.RESULT_OK, null);
		waitFor("head image upload", () -> !Backend.profile(PHONE).get("headImg").isEmpty());
		// The uploaded file must match the cropped picture byte for byte.
		assertArrayEquals(picture, Backend.file(Backend.profile(PHONE).get("headImg")));

		// A 14-character number fails the ID check; the 18-character form ending in X passes.
		type(one, R.id.expert_idcard_edit, "37000019800101");
		click(one, R.id.expert_confirm_next);
		assertEquals("请您填写正确身份证号", ShadowToast.getTextOfLatestToast());
		type(one, R.id.expert_idcard_edit, "37000019800101001X");
		type(one, R.id.expert_company_edit, "市农技站");
		type(one, R.id.expert_department_edit, "土肥科");
		type(one, R.id.expert_companyPhone_edit, "0536-1234567");
		type(one, R.id.expert_self_edit, "从事土壤肥料工作二十年");
		type(one, R.id.expert_achievement_edit, "推广测土配方施肥");
		click(one, R.id.expert_confirm_next);
		// Submitting step one stores step "1" and seven fields. They are joined with "|" so a
		// single assertion shows every value that differs.
		Intent toTwo = waitForStarted(one);
		assertStarted(ConfirmTwoActivity.class, toTwo);
		Map<String, String> stored = Backend.profile(PHONE);
		assertEquals("1", stored.get("step"));
		assertEquals("吴专家|37000019800101001X|市农技站|土肥科|0536-1234567|从事土壤肥料工作二十年|推广测土配方施肥",
				String.join("|", stored.get("name"), stored.get("identityCard"), stored.get("company"),
						stored.get("department"), stored.get("departmentTel"), stored.get("detailInfo"),
						stored.get("achievements")));

		ConfirmTwoActivity two = open(toTwo, ConfirmTwoActivity.class);
		// Step two checks the specialty first, and the question-type button refuses to open until
		// a specialty has been confirmed.
		click(two, R.id.expert_confirm2_finish);
		assertEquals("请选择您擅长的专业领域", ShadowToast.getTextOfLatestToast());
		click(two, R.id.expert_question);
		assertEquals("请先选择擅长的专业", ShadowToast.getTextOfLatestToast());

		click(two, R.id.expert_special);
		View special = popup();
		// Row 2 of the left list picks a category and grid cell 0 picks a species. The creature
		// radio then switches catalogue, and its cell 1 adds a second species. Confirming writes
		// both names, joined by commas, into the scroll view.
		tapItem((AdapterView<?>) special.findViewById(R.id.lv_special_type), 2);
		tapItem((AdapterView<?>) special.findViewById(R.id.gv_special_type), 0);
		special.findViewById(R.id.rb_put_question_type_creature).performClick();
		tapItem((AdapterView<?>) special.findViewById(R.id.gv_special_type), 1);
		special.findViewById(R.id.ture).performClick();
		assertEquals("大番茄,母猪", text(two, R.id.Hscroll_special));

		click(two, R.id.expert_question);
		View questions = popup();
		// Only row 0 of the question popup is tapped and confirmed; finishing then stops at the
		// title check.
		tapItem((AdapterView<?>) questions.findViewById(R.id.question_expert), 0);
		questions.findViewById(R.id.ture).performClick();
		click(two, R.id.expert_confirm2_finish);
		assertEquals("请选择您的职称", ShadowToast.getTextOfLatestToast());

		click(two, R.id.expert_doctor);
		View titles = popup();
		AdapterView<?> grid = (AdapterView<?>) titles.findViewById(R.id.gv_special_type);
		// The title is read from row 1's view built by the adapter, so the test does not fix the
		// title text. Clicking that cell and confirming copies the title into the selection field.
		TextView cell = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.rb_species_type);
		String title = cell.getText().toString();
		cell.performClick();
		titles.findViewById(R.id.ture).performClick();
		assertEquals(title, text(two, R.id.expert_doctor_select));

		// Storage is marked mounted before the ID-card photo is picked. The popup's photo entry
		// then starts an ACTION_GET_CONTENT intent, which is answered with a picture file written
		// to the cache.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(two, R.id.expert_idcardPhone);
		popup().findViewById(R.id.ppw_photo).performClick();
		Intent gallery = shadowOf(two).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File card = picture(new File(app().getCacheDir(), "card.jpg"));
		shadowOf(two).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(card)));

		type(two, R.id.expert_card_edit, "ZS-2020-88");
		click(two, R.id.expert_confirm2_finish);
		waitFor("certification sent", two::isFinishing);
		assertEquals(278, shadowOf(two).getResultCode());
		stored = Backend.profile(PHONE);
		// Step two moves the stored step to "11" and stores the title, the diploma number and the
		// two species ids in the order they were picked. The number of question type ids equals
		// the sizes of the cached planting and breeding lists added together.
		assertEquals("11", stored.get("step"));
		assertEquals(title + "|ZS-2020-88|1031,2012", stored.get("professional") + "|" + stored.get("diplomaNo")
				+ "|" + stored.get("specieIds"));
		assertEquals(app().getUserPreferencesInstance().loadQuestionType("种植").size()
				+ app().getUserPreferencesInstance().loadQuestionType("养殖").size(),
				stored.get("questionTypeIds").split(",").length);
		assertArrayEquals(Files.readAllBytes(card.toPath()), Backend.file(stored.get("idCardImg")));

		assertEquals("0", stored.get("status"));
	}

	/** A fresh install: the login's sign-in has brought the catalogue before step 2 reads it. */
	@Test
	public void expertAtStepTwoLogsInAndStepTwoOffersTheCatalogue() {
		// An expert at step "1" is sent to step two on login. That login's sign-in has cached the
		// catalogue, so category row 2 offers its first species in the grid.
		Backend.createExpert(PHONE, PW, "赵专家", "1");
		ConfirmTwoActivity two = open(waitForStarted(logInPending(PHONE)), ConfirmTwoActivity.class);
		click(two, R.id.expert_special);
		AdapterView<?> species = (AdapterView<?>) popup().findViewById(R.id.gv_special_type);
		tapItem((AdapterView<?>) popup().findViewById(R.id.lv_special_type), 2);
		assertEquals("大番茄", ((TextView) species.getAdapter().getView(0, null, species)
				.findViewById(R.id.rb_species_type)).getText().toString());
	}

	/** Before a sign-in has brought the catalogue (or once the system has cleared the cache), step 2's specialties are empty. */
	@Test
	public void stepTwoOpensItsSpecialtiesWithNoCatalogueCached() {
		Backend.createExpert(PHONE, PW, "赵专家", "1");
		Intent toTwo = waitForStarted(logInPending(PHONE));
		// Deleting species.xml after the login but before step two opens leaves the specialty grid
		// with 0 items, even after switching to the creature catalogue.
		new File(app().getCacheDir(), "species.xml").delete();
		ConfirmTwoActivity two = open(toTwo, ConfirmTwoActivity.class);
		click(two, R.id.expert_special);
		popup().findViewById(R.id.rb_put_question_type_creature).performClick();
		assertEquals(0, ((AdapterView<?>) popup().findViewById(R.id.gv_special_type)).getCount());
	}

	@Test
	public void stepTwoKeepsWhatWasConfirmedWhenAPopupIsClosedUnconfirmed() {
		// Each popup is confirmed once, then reopened and dismissed without confirming. Finishing
		// must still send, so a dismissal keeps the choices already confirmed.
		Backend.createExpert(PHONE, PW, "赵专家", "1");
		ConfirmTwoActivity two = open(waitForStarted(logInPending(PHONE)), ConfirmTwoActivity.class);
		click(two, R.id.expert_special);
		tapItem((AdapterView<?>) popup().findViewById(R.id.gv_special_type), 0);
		popup().findViewById(R.id.ture).performClick();
		click(two, R.id.expert_question);
		tapItem((AdapterView<?>) popup().findViewById(R.id.question_expert), 0);
		popup().findViewById(R.id.ture).performClick();
		click(two, R.id.expert_doctor);
		AdapterView<?> titles = (AdapterView<?>) popup().findViewById(R.id.gv_special_type);
		titles.getAdapter().getView(0, null, titles).findViewById(R.id.rb_species_type).performClick();
		popup().findViewById(R.id.ture).performClick();
		for (int id : new int[] { R.id.expert_special, R.id.expert_question, R.id.expert_doctor }) {
			click(two, id);
			shadowOf(app()).getLatestPopupWindow().dismiss(); // back or a tap outside
		}
		click(two, R.id.expert_confirm2_finish);
		waitFor("certification sent", two::isFinishing);
	}

	/** The gallery hands UpdateHeadImage a picture and the crop writes its output, as on a device. */
	private byte[] pickPictureThroughUpdateHeadImage(Intent toPicker) throws IOException {
		// Plays UpdateHeadImage's two outside steps. The gallery's GET_CONTENT returns a picture
		// file, then the crop intent, whose output must be _temp.jpg in the disk cache directory,
		// receives its result. The cropped bytes are returned so the caller can compare them with
		// the upload.
		UpdateHeadImage picker = open(toPicker, UpdateHeadImage.class);
		Intent gallery = shadowOf(picker).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File chosen = picture(new File(app().getCacheDir(), "gallery.jpg"));
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		Intent crop = shadowOf(picker).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(AppTool.getDiskCacheDir(app()), "_temp.jpg"), out);
		// The crop's output is written before its OK result, as a real crop writes the file first.
		// Because _temp.jpg may already hold a picture, its colour can differ from the gallery
		// file's.
		picture(out);
		shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, null);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return Files.readAllBytes(out.toPath());
	}

	/** A 120 x 90 JPEG written to the file, its colour told apart by what the file held before. */
	private static File picture(File file) {
		// The file's old length is added to GREEN. A new or empty file gets exactly GREEN, while
		// an overwritten picture gets a different colour, so its bytes change.
		return write(file, jpeg(120, 90, GREEN + (int) file.length()));
	}

	private View popup() {
		// Returns the content of the most recently shown PopupWindow, so it must be called after
		// the click that opens the popup.
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	private static void tapItem(AdapterView<?> list, int position) {
		// Builds the row from the adapter and fires performItemClick with the adapter's id. This
		// reaches the item listener without needing a laid-out list.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	private static void fill(RegisterActivity register, String phone, String pw, String pw2, String code,
			boolean agreed) {
		// All four fields are typed every time, even when blank, and the box is set explicitly, so
		// nothing from the previous case is left behind.
		type(register, R.id.phoneNum, phone);
		type(register, R.id.passwrod, pw);
		type(register, R.id.password2, pw2);
		type(register, R.id.emailNum, code);
		((CheckBox) register.findViewById(R.id.check_tiaokuan)).setChecked(agreed);
		click(register, R.id.register_next);
	}

	/** Logs in an expert whose certification is unfinished; the login screen then opens the step. */
	private static LoginActivity logInPending(String phone) {
		// Uses the shared PW, so the expert must have been created with that password.
		return submitLogin(phone, PW);
	}
}
