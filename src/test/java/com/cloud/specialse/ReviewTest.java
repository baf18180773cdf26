/*
 * Tests reviewing: going through other experts' waiting answers, agreeing with or questioning one,
 * and the paged lists of agreed, questioned and questioned-mine answers, along with the detail
 * screen's paged popup of reasons. Each test seeds the Backend with experts, answers and reviews
 * before logging in, then drives the screens through the AppTestBase helpers and waits on
 * asynchronous loads. The helpers at the end read what the lists show: the chat texts through the
 * adapter, row counts without header views, a button's left icon, and pull gestures simulated on a
 * measured, laid-out list.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cloud.specialse.activity.AgreeQuestionActivity;
import com.cloud.specialse.activity.QuestionActivity;
import com.cloud.specialse.activity.ReviewActivity;
import com.cloud.specialse.activity.StartedReviewActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.quatabex.expert.R;

import backend.Backend;

/** Reviewing other experts' answers, and the lists of reviews. */
public class ReviewTest extends AppTestBase {

	/**
	 * me is the logged-in reviewer and other writes the answers; both are created at step "11"
	 * before every test.
	 */
	private Backend.ExpertRef me, other;

	@Before
	public void experts() {
		me = Backend.createExpert("13900000001", "pass01", "王专家", "11");
		other = Backend.createExpert("13900000002", "pass02", "李专家", "11");
	}

	/** Logs in and shows the my-reviews tab of the main screen. */
	private MainActivity reviewTab() {
		return mainTab(logIn(me.phone, me.password), R.id.btn_item_three);
	}

	@Test
	public void startReviewShowsWaitingAnswersAsChatAndNextMovesThroughThem() {
		MainActivity main = reviewTab();
		// With no answers waiting, start review shows an empty dialog, and confirming it closes
		// the dialog without starting a screen.
		click(main, R.id.start_review);
		waitFor("the empty dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_empty_sure) != null);
		Dialog empty = ShadowDialog.getLatestDialog();
		empty.findViewById(R.id.dialog_empty_sure).performClick();
		assertFalse(empty.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		String q1 = Backend.otherExpertAnswers(other.phone, "玉米叶子发黄怎么办", "缺氮，追施尿素");
		String q2 = Backend.otherExpertAnswers(other.phone, "小麦倒伏怎么预防", "控制播种密度");
		// Once two answers exist, the same button starts StartedReviewActivity. Its chat shows two
		// rows: the question, then the answer.
		assertTrue(main.findViewById(R.id.start_review).isEnabled());
		click(main, R.id.start_review);
		Intent next = waitForStarted(main);
		assertStarted(StartedReviewActivity.class, next);

		StartedReviewActivity sr = open(next, StartedReviewActivity.class);
		waitFor("the first chat", () -> chat(sr).size() == 2);
		List<String> first = chat(sr);
		click(sr, R.id.topRight);
		List<String> second = chat(sr);
		// The order of the two answers is not fixed, so the questions are compared as a set and
		// each answer is paired with its own question.
		assertEquals(new HashSet<>(Arrays.asList(first.get(0), second.get(0))),
				new HashSet<>(Arrays.asList("玉米叶子发黄怎么办", "小麦倒伏怎么预防")));
		assertEquals(first.get(0).startsWith("玉米") ? "缺氮，追施尿素" : "控制播种密度", first.get(1));
		click(sr, R.id.topRight); // past the end: the list is fetched again and starts over
		waitFor("the list again", () -> chat(sr).equals(first));
		// Browsing, including the refetch, records no review on either answer.
		assertTrue(Backend.reviews(q1).isEmpty() && Backend.reviews(q2).isEmpty());
	}

	@Test
	public void nextLoadsTheListAgainWhenNoneHasLoaded() {
		logIn(me.phone, me.password);
		StartedReviewActivity sr = open(StartedReviewActivity.class);
		waitFor("the empty dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_empty_sure) != null);
		// The first load found nothing, so next has to fetch again, and it shows the answer seeded
		// after the empty dialog.
		Backend.otherExpertAnswers(other.phone, "花生叶斑病", "喷施多菌灵");
		click(sr, R.id.topRight);
		waitFor("the answer", () -> chat(sr).equals(Arrays.asList("花生叶斑病", "喷施多菌灵")));
	}

	@Test
	public void agreeOrQuestionIsRecordedOncePerAnswerAndAnEmptyReasonIsStopped() {
		String q1 = Backend.otherExpertAnswers(other.phone, "苹果树烂根", "灌根杀菌");
		String q2 = Backend.otherExpertAnswers(other.phone, "黄瓜霜霉病", "喷施霜脲氰");
		logIn(me.phone, me.password);
		StartedReviewActivity sr = open(StartedReviewActivity.class);
		waitFor("the first answer", () -> chat(sr).size() == 2);
		// A second screen loaded now shows the same answer, and is acted on later, after that
		// answer has been reviewed.
		StartedReviewActivity stale = open(StartedReviewActivity.class);
		waitFor("the same answer on a second screen", () -> chat(stale).equals(chat(sr)));
		// shown and later are mapped from whichever question is displayed first.
		String shown = chat(sr).get(0).equals("苹果树烂根") ? q1 : q2;
		String later = shown.equals(q1) ? q2 : q1;

		// Agreeing goes through a confirm dialog and is stored with suggest 0. Once agreed, both
		// agree and question are refused on the device with the same toast.
		click(sr, R.id.rl_sr_assist);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		waitFor("the agreement", () -> Backend.reviews(shown).size() == 1);
		assertEquals(0, Backend.reviews(shown).get(0).suggest);
		waitFor("the agree icon", () -> leftIcon(sr, R.id.rad_assist, R.drawable.icon_zan));
		click(sr, R.id.rl_sr_assist);
		assertEquals("已经点赞，不能重复操作！", ShadowToast.getTextOfLatestToast());
		click(sr, R.id.rl_sr_question);
		assertEquals("已经点赞，不能重复操作！", ShadowToast.getTextOfLatestToast());

		click(sr, R.id.topRight);
		// Next resets the agree icon to the unmarked one for the following answer.
		assertTrue(leftIcon(sr, R.id.rad_assist, R.drawable.icon_zan1));
		click(sr, R.id.rl_sr_question);
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.dialog_edt_negative)).setText("   ");
		reason.findViewById(R.id.dialog_negative_sure).performClick();
		assertEquals("质疑内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) reason.findViewById(R.id.dialog_edt_negative)).setText("用药浓度过高，易产生药害");
		reason.findViewById(R.id.dialog_negative_sure).performClick();
		waitFor("the query", () -> Backend.reviews(later).size() == 1);
		assertEquals(1, Backend.reviews(later).get(0).suggest);
		assertEquals("用药浓度过高，易产生药害", Backend.reviews(later).get(0).content);
		waitFor("the query icon", () -> leftIcon(sr, R.id.rad_question, R.drawable.icon_zhiyi));
		assertFalse(reason.isShowing());

		// A screen loaded before those reviews still offers the first answer: the stand-in refuses it.
		click(stale, R.id.rl_sr_assist);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		waitFor("the refusal", () -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, Backend.reviews(shown).size());
	}

	@Test
	public void agreedAndQuestionedListsPageAndOpenTheQuestion() {
		List<String> agreed = new ArrayList<>();
		// Eleven answers, each agreed by me. Inserting at index 0 keeps agreed newest first, which
		// is the order the list is expected to show.
		for (int i = 0; i < 11; i++) {
			String q = Backend.otherExpertAnswers(other.phone, "问题" + i, "回答" + i);
			Backend.review(me.phone, q, 0, "");
			agreed.add(0, q);
		}
		MainActivity main = reviewTab();
		click(main, R.id.btn_agree);
		Intent agreeIntent = waitForStarted(main);
		// suggest "0" selects the agreed list. Pages hold 10 rows, so the first pull adds the 11th
		// and the second finds nothing and shows the last-page toast.
		assertEquals("0", agreeIntent.getStringExtra("suggest"));
		AgreeQuestionActivity agree = open(agreeIntent, AgreeQuestionActivity.class);
		assertEquals("我赞同的问题", text(agree, R.id.headText));
		ListView list = agree.findViewById(R.id.list_agree);
		waitFor("page 1", () -> rows(list) == 10);
		pullUp(list);
		waitFor("page 2", () -> rows(list) == 11);
		pullUp(list);
		waitFor("the last-page toast", () -> "已经是最后一页".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, rows(list));

		// Position 3 maps to agreed.get(2) because one header row comes before the data. The
		// detail gets the answer id and the counts 1 and 0 as strings.
		list.performItemClick(null, 3, 0);
		Intent detail = shadowOf(agree).getNextStartedActivity();
		assertStarted(QuestionActivity.class, detail);
		assertEquals(agreed.get(2), detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("affirmativeNum"));
		assertEquals("0", detail.getStringExtra("negativeNum"));

		click(main, R.id.btn_query);
		AgreeQuestionActivity query = open(waitForStarted(main), AgreeQuestionActivity.class);
		assertEquals("我质疑的问题", text(query, R.id.headText));
		// With no questioned answers, the questioned list shows its empty panel.
		waitFor("the empty panel", () -> query.findViewById(R.id.rl_empety).getVisibility() == View.VISIBLE);
		assertEquals("您尚未对其他问题提出质疑", text(query, R.id.tv_content));
	}

	@Test
	public void aLaterPageThatFailsKeepsTheRowsAndIsAskedForAgain() {
		for (int i = 0; i < 11; i++)
			Backend.review(me.phone, Backend.otherExpertAnswers(other.phone, "问题" + i, "回答" + i), 0, "");
		logIn(me.phone, me.password);
		AgreeQuestionActivity agree = open(new Intent(app(), AgreeQuestionActivity.class).putExtra("suggest", "0"),
				AgreeQuestionActivity.class);
		ListView list = agree.findViewById(R.id.list_agree);
		waitFor("page 1", () -> rows(list) == 10);
		// Issuing a new token ends the app's session, so the page-2 request fails with a toast
		// while the 10 rows stay and the empty panel stays hidden. After the new token is written
		// to grow_signin, the same pull fetches page 2, so the failure did not advance the page.
		String live = Backend.issueToken(me.phone); // a login elsewhere ends the app's session
		pullUp(list);
		waitFor("the failure toast", () -> "暂时没有赞同过问题".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, agree.findViewById(R.id.rl_empety).getVisibility());
		assertEquals(10, rows(list));
		app().getSharedPreferences("grow_signin", 0).edit().putString("token", live).commit(); // signed in again
		pullUp(list);
		waitFor("page 2", () -> rows(list) == 11);
	}

	@Test
	public void myQuestionedAnswersListOpensThatQuestion() {
		// Here me is the one answering. Before anyone questions the answer, ReviewActivity shows
		// its empty panel.
		String mine = Backend.otherExpertAnswers(me.phone, "葡萄裂果", "控水补钙");
		MainActivity main = reviewTab();
		click(main, R.id.btn_review);
		ReviewActivity none = open(waitForStarted(main), ReviewActivity.class);
		waitFor("the empty panel", () -> none.findViewById(R.id.rl_empety).getVisibility() == View.VISIBLE);
		assertEquals("专业过硬回答准确，还没有人质疑您的回答", text(none, R.id.tv_content));

		Backend.review(other.phone, mine, 1, "应先确诊是否为病害");
		click(main, R.id.btn_review);
		ReviewActivity review = open(waitForStarted(main), ReviewActivity.class);
		ListView list = review.findViewById(R.id.list_review);
		waitFor("the questioned answer", () -> rows(list) == 1);
		// Position 1 is the first data row after the header. The detail button's count shows the
		// single reason.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(review).getNextStartedActivity();
		assertEquals(mine, detail.getStringExtra("id"));
		QuestionActivity question = open(detail, QuestionActivity.class);
		waitFor("the chat", () -> chat(question).equals(Arrays.asList("葡萄裂果", "控水补钙")));
		assertEquals("1专家意见", ((Button) question.findViewById(R.id.question)).getText().toString());
	}

	@Test
	public void questionDetailShowsCountsAndPagesTheOtherExpertsReasons() {
		String q = Backend.otherExpertAnswers(other.phone, "水稻稻瘟病", "喷三环唑");
		// My reason plus ten from new experts make 11 questions, and one separate agreer makes 1
		// agree. Using i % 10 gives phones ending 1 to 9, then 0 for i = 10, all distinct.
		Backend.review(me.phone, q, 1, "理由0");
		for (int i = 1; i <= 10; i++) {
			Backend.review(Backend.createExpert("1370000000" + (i % 10), "p", "专家" + i, "11").uuid, q, 1, "理由" + i);
		}
		Backend.review(Backend.createExpert("13600000000", "p", "赞同者", "11").uuid, q, 0, "");
		logIn(me.phone, me.password);
		AgreeQuestionActivity query = open(new Intent(app(), AgreeQuestionActivity.class).putExtra("suggest", "1"),
				AgreeQuestionActivity.class);
		ListView list = query.findViewById(R.id.list_agree);
		waitFor("my query", () -> rows(list) == 1);
		list.performItemClick(null, 1, 0);
		QuestionActivity detail = open(shadowOf(query).getNextStartedActivity(), QuestionActivity.class);
		waitFor("the chat", () -> chat(detail).equals(Arrays.asList("水稻稻瘟病", "喷三环唑")));
		assertEquals("1赞", ((Button) detail.findViewById(R.id.assist)).getText().toString());
		assertEquals("11专家意见", ((Button) detail.findViewById(R.id.question)).getText().toString());

		click(detail, R.id.rl_question);
		waitFor("the reasons popup", () -> shadowOf(app()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		ListView reasons = pop.getContentView().findViewById(R.id.list_negative);
		// The reasons popup pages like the lists: 10 rows first, then the 11th after a pull.
		waitFor("page 1 of the reasons", () -> rows(reasons) == 10);
		pullUp(reasons);
		waitFor("page 2 of the reasons", () -> rows(reasons) == 11);
		pop.getContentView().findViewById(R.id.img_xiala).performClick();
		assertFalse(pop.isShowing());

		// Counts come from the intent extras, so negativeNum "0" makes the button show a toast
		// instead of the popup, even though q has 11 reasons.
		QuestionActivity calm = open(new Intent(app(), QuestionActivity.class).putExtra("id", q)
				.putExtra("affirmativeNum", "0").putExtra("negativeNum", "0"), QuestionActivity.class);
		click(calm, R.id.rl_question);
		assertEquals("没有其他专家意见", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reasonsPopupStartsAgainAtTheFirstPage() {
		// With one reason, the first pull reaches the last page at once. Closing and reopening
		// shows the same popup reloaded from page one with its 1 row.
		QuestionActivity detail = questionedAnswer("桃树流胶", "刮除胶块后涂药", "应先查明病因");
		click(detail, R.id.rl_question);
		waitFor("the reasons popup", () -> shadowOf(app()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		ListView reasons = pop.getContentView().findViewById(R.id.list_negative);
		pullUp(reasons);
		assertEquals("已经是最后一页", ShadowToast.getTextOfLatestToast());
		pop.getContentView().findViewById(R.id.img_xiala).performClick();
		click(detail, R.id.rl_question);
		waitFor("the reasons again", () -> pop.isShowing() && rows(reasons) == 1);
	}

	@Test
	public void aFailedRefreshOfTheReasonsSaysSoAndEnds() {
		QuestionActivity detail = questionedAnswer("梨树黑星病", "喷施氟硅唑", "应先清园");
		click(detail, R.id.rl_question);
		waitFor("the reasons popup", () -> shadowOf(app()).getLatestPopupWindow() != null);
		ListView reasons = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.list_negative);
		// With the session ended, a refresh fails with a toast. The list's private headerProgress
		// field, read by reflection, must be hidden again afterwards.
		Backend.issueToken(me.phone); // a login elsewhere ends the app's session
		pullDown(reasons);
		waitFor("the failure toast", () -> "当前网络异常，请稍侯再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, ((View) field(reasons, "headerProgress")).getVisibility());
	}

	/** The detail screen of another expert's answer that I have questioned with the reason, as I open it. */
	private QuestionActivity questionedAnswer(String question, String answer, String reason) {
		String q = Backend.otherExpertAnswers(other.phone, question, answer);
		Backend.review(me.phone, q, 1, reason);
		logIn(me.phone, me.password);
		return open(new Intent(app(), QuestionActivity.class).putExtra("id", q)
				.putExtra("affirmativeNum", "0").putExtra("negativeNum", "1"), QuestionActivity.class);
	}

	// ------------------------------------------------------------------ reading the screens

	/** The texts of the chat rows as QuestionChatAdapter shows them. */
	private static List<String> chat(Activity a) {
		// Builds each row from the adapter rather than reading child views, so rows that are off
		// screen are counted too.
		ListView lv = a.findViewById(R.id.lv_question);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView t = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_answer);
			texts.add(t.getText().toString());
		}
		return texts;
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps a HeaderViewListAdapter, so headers and footers do not count as rows.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount()
				: a.getCount();
	}

	private static boolean leftIcon(Activity a, int buttonId, int drawableId) {
		TextView b = a.findViewById(buttonId);
		// getDrawable returns a new Drawable each time, but drawables from the same resource share
		// a constant state, so the constant states are compared.
		return b.getCompoundDrawables()[0].getConstantState()
				.equals(a.getResources().getDrawable(drawableId).getConstantState());
	}

	/** Scrolls the list to its end and drags it up, as a finger asks for the next page. */
	private static void pullUp(ListView list) {
		// 550 to 50 is an upward drag of 500 px inside the 600 px list.
		pull(list, list.getCount() - 1, 550, 50);
	}

	/** Scrolls the list to its top and drags it down, as a finger asks for a refresh. */
	private static void pullDown(ListView list) {
		pull(list, 0, 50, 550);
	}

	private static void pull(ListView list, int position, int fromY, int toY) {
		// The list is measured and laid out at 480 x 600 after setSelection so it has positioned
		// children for the drag to act on.
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 600);
		drag(list, fromY, toY);
	}
}
