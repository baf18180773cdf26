/*
 * Holds update details in static fields shared across the app and reads this app's versionCode
 * from PackageManager. getVersionCode returns 0 if the lookup throws.
 */
package com.cloud.specialse.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Update {
	public static boolean needUpVersion = true; // 点击提示版本是否必须更新
	public static String desc;
	public static String url;
	public static String version;

	/* 得到应用程序版本号 */
	public static int getVersionCode(Context context) {
		int version = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}
}
