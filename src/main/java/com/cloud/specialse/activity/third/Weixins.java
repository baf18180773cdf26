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
		Platform u = ShareSDK.getPlatform(Wechat.NAME);
		u.setPlatformActionListener(this);
		if (u.isValid()) {
			String userId = u.getDb().getUserId(); // 获取用户账号
			String nickname = u.getDb().getUserName(); // 获取用户昵称
			String gender = u.getDb().getUserGender(); // 获取用户性别

		} else {

			u.showUser(null);
		}
	}
	@Override
	public void onCancel(Platform arg0, int arg1) {
		Toast.makeText(mContext, "取消", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Toast.makeText(mContext, "失败", Toast.LENGTH_LONG).show();
	}

}
