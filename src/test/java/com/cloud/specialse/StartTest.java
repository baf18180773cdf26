/*
 * Checks start-up under Robolectric: the launcher opens the splash, the splash leads to the guide
 * on first run and to login afterwards, its delay restarts on each resume, and the login screen's
 * buttons are wired up. Started activities, toasts and dialogs are read through Robolectric
 * shadows and the AppTestBase helpers.
 */
package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.cloud.specialse.activity.AppStartActivity;
import com.cloud.specialse.activity.GuideActivity;
import com.cloud.specialse.activity.LoginActivity;
import com.cloud.specialse.R;

import backend.Backend;

public class StartTest extends AppTestBase {

	@Test
	public void launcherShowsGuideOnceThenLogin() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertStarted(AppStartActivity.class, launch);

		Intent guideIntent = afterSplash();
		assertStarted(GuideActivity.class, guideIntent);
		GuideActivity guide = open(guideIntent, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		// Pages to the last guide page (count − 1, as the adapter is zero-based) before the start
		// button is clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		click(guide, R.id.btn_guide_start);
		assertStarted(LoginActivity.class, shadowOf(guide).getNextStartedActivity());

		// A second splash run now leads to login, so the guide shows only until it has been
		// finished once.
		assertStarted(LoginActivity.class, afterSplash());
	}

	@Test
	public void splashStaysTwoSecondsFromItsLastResumeWithoutHoldingTheScreen() {
		ActivityController<AppStartActivity> splash = Robolectric.buildActivity(AppStartActivity.class).setup();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Pause and resume at 1 s restart the wait. At 1 s + 1900 ms, more than two seconds have
		// passed since creation, yet nothing has started. 100 ms more makes 2000 ms from the
		// resume, and the guide starts.
		splash.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertStarted(GuideActivity.class, shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void loginScreenBindsItsViewsAndClicks() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.login);
		assertNotNull(ShadowToast.getLatestToast());
		// On a freshly opened screen, clicking login gives a toast and sends nothing to the
		// backend.
		assertEquals(0, Backend.requestCount());

		click(login, R.id.forget_password);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.findpw_send));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
