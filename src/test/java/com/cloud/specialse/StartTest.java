package com.cloud.specialse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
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

		AppStartActivity start = open(launch, AppStartActivity.class);
		Intent guideIntent = shadowOf(start).getNextStartedActivity();
		assertStarted(GuideActivity.class, guideIntent);
		GuideActivity guide = open(guideIntent, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		click(guide, R.id.btn_guide_start);
		assertStarted(LoginActivity.class, shadowOf(guide).getNextStartedActivity());

		AppStartActivity later = open(AppStartActivity.class);
		assertStarted(LoginActivity.class, shadowOf(later).getNextStartedActivity());
	}

	@Test
	public void loginScreenBindsItsViewsAndClicks() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.login);
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(0, Backend.requestCount());

		click(login, R.id.forget_password);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.findpw_send));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
