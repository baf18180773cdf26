/*
 * Connects WeChat through ShareSDK. loginPartyThree registers this object as the listener and,
 * when there is no valid authorization, calls showUser so WeChat can authorize. Cancel and error
 * results each show a short toast, while a completed result triggers no action.
 */
package com.cloud.specialse.activity.third;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class Weixins implements PlatformActionListener {
	Context mContext;
	public Weixins(Context context) {
        this.mContext = context;
    }
	public void loginPartyThree() {
		Platform platform = ShareSDK.getPlatform(Wechat.NAME);
		// Setting the listener first ensures that onCancel and onError receive the outcome of
		// showUser.
		platform.setPlatformActionListener(this);
		if (platform.isValid()) {
			String userId = platform.getDb().getUserId(); // 获取用户账号
			String nickname = platform.getDb().getUserName(); // 获取用户昵称
			String gender = platform.getDb().getUserGender(); // 获取用户性别

		} else {

			platform.showUser(null);
		}
	}
	@Override
	public void onCancel(Platform platform, int action) {
		Toast.makeText(mContext, "取消", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Toast.makeText(mContext, "失败", Toast.LENGTH_LONG).show();
	}

}
