package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cloud.specialse.activity.LoginActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.quatabex.expert.R;

import backend.Backend;

/**
 * Shared base of the app's tests: the app runs under Robolectric as a phone runs it, and the backend stand-in
 * (stubs/server) answers it on this machine. Each test starts with an empty backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startBackend() {
		Backend.start();
		Backend.reset();
	}

	protected GrowApplication app() {
		return (GrowApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (where the app's worker threads post their results) until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent waitForStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitFor("an activity started from " + from.getClass().getSimpleName(), () -> {
			next[0] = shadowOf(from).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T open(Intent intent, Class<T> cls) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + id, v);
		v.performClick();
	}

	/** Logs in with phone and password on the login screen, as an expert does, and returns the screen it leads to. */
	protected Intent logIn(String phone, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.phoneNum, phone);
		type(login, R.id.passwordNum, password);
		click(login, R.id.login);
		Intent next = waitForStarted(login);
		assertEquals(true, app().isLogin());
		return next;
	}
}
