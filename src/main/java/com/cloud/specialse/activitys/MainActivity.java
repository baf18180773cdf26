/*
 * Hosts the main screen: four tab fragments are stacked in one container and switched by hiding
 * all of them and showing one, with the bottom radio buttons kept in step. On each resume it shows
 * the last tab again and registers a receiver that refreshes the home tab when a new chat
 * broadcast arrives. It may also show an upgrade prompt built from stored user preferences. The
 * prompt's update button opens the first installed app store from a fixed list, or starts a
 * download service when none is found.
 */
package com.cloud.specialse.activitys;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.servers.UserPreferences;
import com.cloud.specialse.activitys.fragment.HomeFragment;
import com.cloud.specialse.activitys.fragment.MyQuestionFragment;
import com.cloud.specialse.activitys.fragment.MyReviewFragment;
import com.cloud.specialse.activitys.fragment.PersonalFragment;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.service.DownloadService;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.utils.Update;
import com.umeng.update.UmengUpdateAgent;
import com.quatabex.expert.R;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.LL;

public class MainActivity extends BaseHandlerActivity {
	@ViewInject(click = "click", id = R.id.btn_item_one)
	private RadioButton bottomHome;
	@ViewInject(click = "click", id = R.id.btn_item_two)
	private RadioButton bottomMyQuestion;
	@ViewInject(click = "click", id = R.id.btn_item_three)
	private RadioButton bottomMyReview;
	@ViewInject(click = "click", id = R.id.btn_item_four)
	private RadioButton bottomPersonal;
	/**
	 * The last tab shown, 1 to 4; -1 means no tab has been chosen yet, and showFragment ignores
	 * that value because of its range check.
	 */
	private int checkedBtnId = -1;
	private HomeFragment homeF;
	private MyQuestionFragment questionF;
	private MyReviewFragment reviewF;
	private PersonalFragment personalF;
	private LeafDialog dialogUpVersion = null;
	/**
	 * These four fields are filled from user preferences by showDialog; each one keeps its old
	 * value when the stored value is empty.
	 */
	private String versionNum = "";
	private String versionContent = "";
	private boolean forceUpdate = false;
	private String downloadURL = "";
	private HomeNewQuestionUIChatMessage chatReceiver;
	/**
	 * Package names of four app stores, tried in this order by checkMarket.
	 */
	private static final String strYYB = "com.tencent.android.qqdownloader";
	private static final String strYYH = "com.yingyonghui.market";
	private static final String str360 = "com.qihoo.appstore";
	private static final String strWDJ = "com.wandoujia.phoenix2";

	@Override
	protected int getLayoutID() {
		return R.layout.activity_main;
	}

	@Override
	protected void setupViews() {

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		homeF = new HomeFragment();
		questionF = new MyQuestionFragment();
		reviewF = new MyReviewFragment();
		personalF = new PersonalFragment();
		// All four fragments are added to the same container in one transaction and are never
		// removed; later switching only hides and shows them, so each fragment keeps its views and
		// state.
		transaction.add(R.id.fl_main, homeF);
		transaction.add(R.id.fl_main, questionF);
		transaction.add(R.id.fl_main, reviewF);
		transaction.add(R.id.fl_main, personalF);
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void initialized() {
		// Starts on the home tab, which also sets checkedBtnId so that later resumes restore a
		// valid tab.
		showFragment(1);
		// 判断版本更新，暂时采用友盟升级方案
		UmengUpdateAgent.setDefault(); // 不沿用设置页检查留下的监听与弹窗选项
		UmengUpdateAgent.setUpdateOnlyWifi(false); // 非Wi-Fi网络下也进行更新提醒
		UmengUpdateAgent.update(this);
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {

	}

	@Override
	protected void onResume() {
		// Shows the last chosen tab again and syncs its radio button; while checkedBtnId is still
		// -1 this call does nothing.
		showFragment(checkedBtnId);
		registerChatUI();
		// The upgrade prompt needs both flags; its cancel button clears Update.needUpVersion, so
		// the prompt is not shown again on the next resume.
		if (appContext.isSignWin) {
			if (Update.needUpVersion)
				showDialog();
		}
		super.onResume();
		// A pending new-answer flag overrides the restored tab and switches to home so the answer
		// check runs there.
		if (((GrowApplication) appContext).isNewAnswerMsg) {
			showFragment(1);
			homeF.judgeNewAnswer();
		}
	}

	private void registerChatUI() {
		// The receiver is registered at most once per activity instance, but the application's
		// home-broadcast flag is set again on every resume.
		if (chatReceiver == null) {
			chatReceiver = new HomeNewQuestionUIChatMessage();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.selrabex.home.chat.new");
			registerReceiver(chatReceiver, intentFilter);
		}
		((GrowApplication) appContext).setHomeBroadcast(true);
	}

	private class HomeNewQuestionUIChatMessage extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored unless the home tab is the current one, so other tabs are not
			// disturbed.
			if (checkedBtnId == 1) {
				homeF.judgeNewAnswer();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (null != chatReceiver) {
			// Unregister errors are only logged, so that super.onDestroy still runs.
			try {
				unregisterReceiver(chatReceiver);
			} catch (Exception e) {
				LL.i("HOME-->onDestroy--->" + e.toString());
			}
		}
		super.onDestroy();
	}

	public void click(View v) {
		switch (v.getId()) {
			case R.id.btn_item_one:
				showFragment(1);
				// Because switching tabs only hides and shows fragments, the fragment's own
				// lifecycle does not fire here; it is refreshed by calling judgeNewAnswer and
				// onResume directly.
				homeF.judgeNewAnswer();
				homeF.onResume();
				break;
			case R.id.btn_item_two:
				showFragment(2);
				questionF.onResume();
				break;
			case R.id.btn_item_three:
				showFragment(3);
				break;
			case R.id.btn_item_four:
				showFragment(4);
				break;

			default:
				break;
		}
	}

	private void showFragment(int id) {
		if (id < 1 || id > 4) {
			return;
		}
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Every fragment is hidden first, so exactly one stays visible after the case below shows
		// it.
		transaction.hide(homeF);
		transaction.hide(questionF);
		transaction.hide(reviewF);
		transaction.hide(personalF);
		switch (id) {
			case 1:
				transaction.show(homeF);
				transaction.commitAllowingStateLoss();
				break;
			case 2:
				transaction.show(questionF);
				transaction.commitAllowingStateLoss();
				break;
			case 3:
				transaction.show(reviewF);
				transaction.commitAllowingStateLoss();
				break;
			case 4:
				transaction.show(personalF);
				transaction.commitAllowingStateLoss();
				// Runs after the commit call for the personal tab only, so that tab reloads its
				// data each time it is opened.
				personalF.judgeData();
				break;
		}
		// The radio button and checkedBtnId are updated only for ids 1 to 4, because out-of-range
		// ids return earlier.
		setCheckedBtn(id);
		checkedBtnId = id;
	}

	/**
	 * 设置底部按钮选中状态
	 *
	 * @param index 1首页, 2我的提问,3我的回答, 4个人中心
	 */
	public void setCheckedBtn(int index) {
		if (index < 1 || index > 4) {
			return;
		}
		switch (index) {
			case 1:// 首页
				bottomHome.setChecked(true);
				break;
			case 2:// 我的提问
				bottomMyQuestion.setChecked(true);
				break;
			case 3:// 我的回答
				bottomMyReview.setChecked(true);
				break;
			case 4:// 个人中心
				bottomPersonal.setChecked(true);
				break;
		}
	}

	private long mExitTime; // 这是连续点击两次退出的时间

	@Override
	protected boolean backKeyDown() {
		// Two presses within 1800 ms finish the activity; for example, a press at 5000 ms followed
		// by one at 6200 ms gives a gap of 1200, so the activity finishes, while a gap of 2000
		// only shows the toast again and restarts the window. Returning true consumes the key
		// either way.
		if ((System.currentTimeMillis() - mExitTime) > 1800) {
			showShortToast("再按一次退出程序");
			mExitTime = System.currentTimeMillis();
		} else {
			defaultFinish();
		}
		return true;
	}

	/**
	 * 版本检测 升级提示框
	 */
	private void showDialog() {
		UserPreferences userPreferences = appContext.getUserPreferencesInstance();
		if (!"".equals(userPreferences.getCurrentVersionInside())) {
			versionNum = userPreferences.getCurrentVersionInside();
		}
		if (!"".equals(userPreferences.getUpdateDesc())) {
			versionContent = userPreferences.getUpdateDesc();
		}
		if (!"".equals(userPreferences.getForceUpdate())) {
			// Only the exact string "false" turns forcing off; any other non-empty value, such as
			// "true" or "1", forces the update.
			if ("false".equals(userPreferences.getForceUpdate())) {
				forceUpdate = false;
			} else {
				forceUpdate = true;
			}

		}
		if (!"".equals(userPreferences.getDownloadURL())) {
			downloadURL = userPreferences.getDownloadURL();
			// The download URL is also copied to Update.url, where code outside this class can
			// read it.
			Update.url = downloadURL;
		}
		// The prompt appears only when the installed version code is lower than the stored server
		// version.
		if (isNeedUpdate(Update.getVersionCode(getApplicationContext()))) {
			initUpVersionDialog();
			dialogUpVersion.show();
		}
	}

	/**
	 * 判断是否需要更新
	 *
	 * @return 当前版本低于服务端版本时为true
	 */
	private boolean isNeedUpdate(int currentVersion) {
		int newVersion = 0;
		// An empty version string leaves newVersion at 0, so no update is reported for any
		// installed version code of 0 or more; for example, installed 12 against stored "13"
		// returns true.
		if (PubUtils.isNotEmptyString(versionNum.trim())) {
			newVersion = Integer.parseInt(versionNum.trim());
		}
		if (currentVersion < newVersion) {
			return true;
		}
		return false;
	}

	/**
	 * 初始化升级提示框
	 */
	private void initUpVersionDialog() {
		// The dialog is built only once; later calls reuse it with the text and button layout
		// chosen at the first build.
		if (dialogUpVersion == null) {
			View layout = LayoutInflater.from(this).inflate(R.layout.dialog_updatespecialseapp, null);
			dialogUpVersion = new LeafDialog(this);
			dialogUpVersion.setContentView(layout);
			TextView updateContent = (TextView) layout.findViewById(R.id.update_special_content);
			updateContent.setText(versionContent);
			RelativeLayout rl_choose = (RelativeLayout) layout.findViewById(R.id.rl_special_chooseupdate);
			RelativeLayout rl_must = (RelativeLayout) layout.findViewById(R.id.rl_special_mustupdate);

			// Only one button group is made visible: the single forced button, or the pair that
			// lets the user cancel or update.
			if (forceUpdate) {
				rl_must.setVisibility(View.VISIBLE);
			} else {
				rl_choose.setVisibility(View.VISIBLE);
			}
			layout.findViewById(R.id.update_special_cancle).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Update.needUpVersion = false;
					dialogUpVersion.dismiss();
				}
			});
			layout.findViewById(R.id.btn_special_update).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkMarket();
					dialogUpVersion.dismiss();
				}

			});
			// The forced button does not dismiss the dialog, and setNeglectBackKey makes back
			// ignored. A forced update therefore leaves the prompt on screen.
			layout.findViewById(R.id.btn_special_mustUpdat).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkMarket();
				}

			});
			dialogUpVersion.setNeglectBackKey(true);
		}
	}

	/**
	 * 应用市场检测
	 */
	public void checkMarket() {
		// The first installed store in the fixed order wins; if none of the four is installed, the
		// app's own DownloadService is started through the application context instead.
		if (PubUtils.checkApkExist(getApplicationContext(), strYYB)) {
			startAppMarket(strYYB);
		} else if (PubUtils.checkApkExist(getApplicationContext(), strYYH)) {
			startAppMarket(strYYH);
		} else if (PubUtils.checkApkExist(getApplicationContext(), str360)) {
			startAppMarket(str360);
		} else if (PubUtils.checkApkExist(getApplicationContext(), strWDJ)) {
			startAppMarket(strWDJ);
		} else {
			appContext.startService(new Intent(getApplicationContext(), DownloadService.class));
		}
	}

	private void startAppMarket(String appmarket) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uses a market details URI for this app's own package and restricts the intent to the
		// chosen store's package, so that store opens the page.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		intent.setData(uri);
		intent.setPackage(appmarket);
		startActivity(intent);
	}
}
