/*
 * Runs the startup splash. Each onResume checks whether the package named in that check is
 * installed; if it is, a dialog offers to uninstall it or quit, and no next screen is scheduled.
 * Otherwise it marks the app as new, calls startBDLocation, and after 2 seconds picks the next
 * screen: the guide on the first launch recorded in shared preferences, else the main or login
 * screen by login state, finishing itself in both cases. onPause cancels the pending step, so it
 * only runs while the splash is visible.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.quatabex.expert.R;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.utils.AppTool;

public class AppStartActivity extends BaseHandlerActivity {
	private SharedPreferences spn;
	private String PREFS_NAME = "prefs";
	private String FIRST_START = "first";
	private boolean first;
	private LeafDialog hintDialog = null;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_welcome;
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void setupViews() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (AppTool.existApplication(appContext, "com.cloud.specialse")) {
			initDialog();
			hintDialog.show();
		} else {
			appContext.getUserPreferencesInstance().setIsNewApplication(true);
			appContext.startBDLocation();
			// The splash shows for 2 seconds without holding the UI thread, then moves on.
			getWindow().getDecorView().postDelayed(startNext, 2000);
		}
	}

	private final Runnable startNext = new Runnable() {
		@Override
		public void run() {
			firstStart();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Left before the 2 seconds ended: the next onResume starts the wait again.
		getWindow().getDecorView().removeCallbacks(startNext);
	}

	private void initDialog() {
		// The dialog is built once and reused, since onResume can run many times while the package
		// is still installed.
		if (hintDialog == null) {
			hintDialog = new LeafDialog(this);
			View layout = LayoutInflater.from(this).inflate(
					R.layout.dialog_login_hint, null);
			hintDialog.setContentView(layout);
			hintDialog.setNeglectBackKey(true);

			((TextView) layout.findViewById(R.id.dialog_login_text))
					.setText(R.string.oldAppHint);
			layout.findViewById(R.id.dialog_login_close).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hintDialog.dismiss();
							// Closing the hint ends the whole process, not just this activity.
							System.exit(0);
						}
					});
			layout.findViewById(R.id.dialog_login_go).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							hintDialog.dismiss();
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_DELETE);
							intent.setData(Uri
									.parse("package:com.cloud.specialse"));
							// When the uninstall screen returns, onResume runs again and repeats
							// the installed check.
							startActivity(intent);
						}
					});
		}
	}

	@Override
	protected void initialized() {

	}

	@Override
	protected void receptionMessage(Message msg) {
	}

	/**
	 * 首次启动的时候显示引导页
	 */
	private void firstStart() {
		spn = this.getSharedPreferences(PREFS_NAME, 0);
		// 读取，如果没有值，则使用默认值
		first = spn.getBoolean(FIRST_START, true);
		SharedPreferences.Editor editor = spn.edit();
		if (first) {
			// The flag is committed before the guide starts, so the guide appears on the first
			// launch only, even if the user leaves it early.
			editor.putBoolean(FIRST_START, false);
			editor.commit();
			// 初次启动加载引导页
			startActivity(new Intent(this, GuideActivity.class));
			overridePendingTransition(R.anim.pull_left, R.anim.fadeout);
		} else {
			loadMain();
		}
		// Finishing here drops the splash from the back stack after either branch.
		this.defaultFinish();
	}

	private void loadMain() {
		// 使用isLogin判断，当前是否登录
		if (((GrowApplication) appContext).isLogin()) {
			startActivity(MainActivity.class);
		} else {
			startActivity(LoginActivity.class);
		}
	}
}
