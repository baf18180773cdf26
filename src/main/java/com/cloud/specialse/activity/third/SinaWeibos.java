/*
 * Signs a user in with Sina Weibo in the same way as QQs, but with account type "2". The worker
 * thread fills the shared fields id and json before it posts the result code to handler. For code
 * 100, handler saves the login, professions and login state through SignInPreferences, then opens
 * MainActivity and finishes the context. For 102 it opens RegisterActivity with the Weibo user id,
 * and any other code shows a failure toast.
 */
package com.cloud.specialse.activity.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.cloud.specialse.activity.RegisterActivity;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;

import java.util.HashMap;

public class SinaWeibos implements PlatformActionListener {

	Context mContext;
	ServersMessage mMesg;

	public SinaWeibos(Context context) {
		this.mContext = context;
		mMesg = ((GrowApplication) context.getApplicationContext())
				.getServersMsgInstance();
	}

	public void loginPartyThree() {
		Platform platform = ShareSDK.getPlatform(SinaWeibo.NAME);
		platform.setPlatformActionListener(this);
		if (platform.isValid()) {
			String userId = platform.getDb().getUserId(); // 获取用户账号
			String nickname = platform.getDb().getUserName(); // 获取用户昵称
			String gender = platform.getDb().getUserGender(); // 获取用户性别
			ThirdLogin(userId, nickname, gender);
		} else {
			platform.showUser(null);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
	}

	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		String userId = platform.getDb().getUserId(); // 获取用户账号
		String nickname = platform.getDb().getUserName(); // 获取用户昵称
		String gender = platform.getDb().getUserGender(); // 获取用户性别
		ThirdLogin(userId, nickname, gender);
	}

	/**
	 * Bound to the looper of the thread that constructs this object. It reads id and json, which
	 * the worker assigns before sending.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// 登陆成功
				SignInPreferences user = ((GrowApplication) mContext.getApplicationContext()).getUserPreferencesInstance();
				user.saveLogin(PubUtils.ResultJsonLoginInfo(json));
				user.setProfession(PubUtils.getProfessions(json));
				user.setLoginState(true);
				Intent intent = new Intent(mContext, MainActivity.class);
				mContext.startActivity(intent);
				((GrowApplication) mContext.getApplicationContext()).loginOutHX(true);
				((Activity) mContext).finish();

				break;
			case 102:
				// 需要补全信息
				Intent i = new Intent(mContext, RegisterActivity.class);
				i.putExtra("userId", id);
				i.putExtra("account_type", "2");
				// The user id and account type "2" let RegisterActivity link the new account to
				// Weibo.
				mContext.startActivity(i);

				break;
			default:
				Toast.makeText(mContext, "验证失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	Intent intent;
	String id;
	String json;

	public void onError(Platform platform, int action, Throwable t) {

	}

	private void ThirdLogin(final String userId, final String nickname,
			final String gender) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Nothing here catches exceptions. If sendThridLogin or getCode throws, the thread
				// ends and the handler gets no message.
				Message msg = new Message();
				id = userId;
				json = mMesg.sendThridLogin(userId, "2", nickname,
						gender);
				msg.what = PubUtils.getCode(json);
				handler.sendMessage(msg);
			}
		}).start();
	}
}
