package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.cloud.specialse.activity.AppStartActivity;
import com.cloud.specialse.activity.LoginActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.quatabex.expert.R;

import backend.Backend;
import leaf.mo.utils.ViewTool;

/**
 * Shared base of the app's tests: the app runs under Robolectric as a phone runs it, and the backend stand-in
 * (stubs/server) answers it on this machine. Each test starts with an empty backend. The helpers below are the
 * ones that more than one test class needs; the phone's media store is {@link MediaStoreStandIn}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The colour of the pictures the tests make. */
	protected static final int GREEN = 0xFF2E7D32;

	@Before
	public void startBackend() {
		// reset follows start, so each test begins with an empty backend.
		Backend.start();
		Backend.reset();
	}

	/**
	 * The app's network work runs on unnamed threads (NetAccessThread) that post their results to the main
	 * looper; each test lets them end here, so no result lands in the next test's screens.
	 */
	@After
	public void letTheAppsThreadsEnd() {
		// Only threads with the default "Thread-N" name are waited for. Threads given a name of
		// their own are not.
		waitFor("the app's threads", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.isAlive() && t.getName().matches("Thread-\\d+")));
	}

	protected GrowApplication app() {
		return (GrowApplication) RuntimeEnvironment.getApplication();
	}

	// ------------------------------------------------------------------ waiting

	/** Runs the main looper (where the app's worker threads post their results) until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Fails after 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// Runs the results posted so far before each new check, because the worker threads
			// deliver them to the main looper.
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs the looper once more after the condition holds, for anything posted along with the
		// result that met it.
		idle();
	}

	/** Runs what is posted to the main looper now. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitFor("an activity started from " + from.getClass().getSimpleName(), () -> {
			// getNextStartedActivity removes the intent from the queue, so a later call does not
			// see it again.
			next[0] = shadowOf(from).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	/** The intent starts the class (an activity or a service). */
	protected static void assertStarted(Class<?> cls, Intent intent) {
		// The intent must name a component. An implicit intent fails here on the null component.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
	}

	// ------------------------------------------------------------------ screens

	/** Opens the splash screen as the launcher does, lets its 2 seconds pass and returns the screen it leads to. */
	protected static Intent afterSplash() {
		AppStartActivity start = open(AppStartActivity.class);
		// Moves the looper's clock forward by the splash delay instead of waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(start).getNextStartedActivity();
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		// setup takes the activity through create, start and resume, so the screen is live when it
		// is returned.
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T open(Intent intent, Class<T> cls) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the main screen the intent leads to and shows the tab of the button. */
	protected static MainActivity mainTab(Intent toMain, int tabButton) {
		MainActivity main = open(toMain, MainActivity.class);
		click(main, tabButton);
		return main;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + id, v);
		v.performClick();
	}

	/** A finger at (10, 10) of the view: down, up, ... */
	protected static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// A single event at (10, 10) with meta state 0. Sending ACTION_DOWN and then ACTION_UP
		// makes a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	/** A finger dragged on the view from fromY to toY, as a pull on a list. */
	protected static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// For example, fromY 20 and toY 420 give a down at 20, moves at 220 and 420, and an up at
		// 420, with the events 50 ms apart.
		int[] ys = { fromY, (fromY + toY) / 2, toY, toY };
		for (int k = 0; k < 4; k++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * k, actions[k], 50, ys[k], 0));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view of a list's row, once the looper has laid it out. */
	protected static View row(Activity a, int listId, int position) {
		// Row views exist only after layout, and layout runs on the looper.
		idle();
		return ViewTool.listViewGetItemViewByPosition(position, (AbsListView) a.findViewById(listId));
	}

	/** A private field of the object, as the test needs to look past the app's surface. */
	protected static Object field(Object owner, String name) {
		try {
			// Looks only on the object's exact class, not on its superclasses.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	// ------------------------------------------------------------------ the chat screens (questions and feedback)

	/** The adapter of a chat screen's message list (AnswerChatActivity, FeedBackActivity). */
	protected static BaseAdapter chatAdapter(Activity chat) {
		return (BaseAdapter) ((ListView) chat.findViewById(R.id.lv_answer_chat)).getAdapter();
	}

	/** The view types of a chat screen's rows, in order. */
	protected static List<Integer> viewTypes(Activity chat) {
		List<Integer> types = new ArrayList<Integer>();
		for (int i = 0; i < chatAdapter(chat).getCount(); i++) types.add(chatAdapter(chat).getItemViewType(i));
		return types;
	}

	/** A chat screen refuses to send blank text, and text of the given length, each with its message. */
	protected static void assertSendRefusesBlankAndTooLong(Activity chat, int tooLong) {
		type(chat, R.id.et_answer, "   ");
		click(chat, R.id.btn_answer_send);
		// getTextOfLatestToast sees only the newest toast, so each check must come straight after
		// its own click.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Builds a string of tooLong copies of one character by replacing the NUL chars of a new
		// array.
		type(chat, R.id.et_answer, new String(new char[tooLong]).replace('\0', '字'));
		click(chat, R.id.btn_answer_send);
		assertEquals("发送内容最长不能超过150字符", ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------------ logging and signing in

	/** Types phone and password into the login screen and taps login. */
	protected static void submitLogin(LoginActivity login, String phone, String password) {
		type(login, R.id.phoneNum, phone);
		type(login, R.id.passwordNum, password);
		click(login, R.id.login);
	}

	/** Opens the login screen, submits phone and password and returns the screen. */
	protected static LoginActivity submitLogin(String phone, String password) {
		LoginActivity login = open(LoginActivity.class);
		submitLogin(login, phone, password);
		return login;
	}

	/** Logs in with phone and password on the login screen, as an expert does, and returns the screen it leads to. */
	protected Intent logIn(String phone, String password) {
		LoginActivity login = submitLogin(phone, password);
		Intent next = waitForStarted(login);
		// Login counts as done only when the app itself also reports that it is logged in.
		assertEquals(true, app().isLogin());
		return next;
	}

	/** A location fix in Shouguang, as the location service reports it. */
	protected static BDLocation shouguangFix() {
		BDLocation fix = new BDLocation();
		fix.setProvince("山东省");
		fix.setCity("潍坊市");
		fix.setDistrict("寿光市");
		fix.setTime("2024-05-01 08:00:00");
		return fix;
	}

	/** Starts locating with the fix in place, waits until the sign-in it leads to holds, then takes the fix away. */
	protected void signInOnLocationFix(BDLocation fix, BooleanSupplier signedIn) {
		// The fix is in place only while waiting. The finally block clears it even on a timeout,
		// so it never reaches the next test.
		LocationClient.setFix(fix);
		try {
			app().startBDLocation();
			waitFor("sign-in", signedIn);
		} finally {
			LocationClient.setFix(null);
		}
	}

	// ------------------------------------------------------------------ pictures and files

	/** A w x h PNG of one colour. */
	protected static byte[] png(int w, int h, int color) {
		return picture(Bitmap.CompressFormat.PNG, 100, w, h, color);
	}

	/** A w x h JPEG of one colour, at the quality a camera saves. */
	protected static byte[] jpeg(int w, int h, int color) {
		// Quality 90 applies to JPEG only. PNG is lossless and ignores the quality value.
		return picture(Bitmap.CompressFormat.JPEG, 90, w, h, color);
	}

	private static byte[] picture(Bitmap.CompressFormat format, int quality, int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		b.compress(format, quality, o);
		return o.toByteArray();
	}

	/** Writes the bytes to the file, making its folder, and returns the file. */
	protected static File write(File f, byte[] bytes) {
		// The result of mkdirs is not checked. A write that fails is rethrown as
		// UncheckedIOException.
		f.getParentFile().mkdirs();
		try {
			Files.write(f.toPath(), bytes);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return f;
	}
}
