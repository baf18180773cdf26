/*
 * Helpers that read device, process, network, telephony, package and storage facts through the
 * Context and the Android system services. Each method queries the system on every call and keeps
 * no state, so results are never cached between calls. Several methods turn failures into a
 * default value instead of an exception, such as null, false, an empty string or "N/A".
 * getNetworkType hands mobile networks to isMobileNetwork for a generation label, and
 * judgeValidPackage builds on getAppPackageName. getChannel is the one instance method and needs
 * an AppTool object.
 */
package leaf.mo.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 处理app相关的事情
 * 
 * 
 */
public class AppTool {

	/**
	 * 判断服务是否在运行
	 * 
	 * @param appContext
	 * @param className
	 * @return
	 */
	public static boolean isServiceRunning(Context appContext, String className) {
		// A null or empty class name returns false without querying; otherwise each running
		// service's full class name is compared, with Integer.MAX_VALUE asking for an unlimited
		// list, and a single match makes the result true.
		boolean isRunning = false;
		if (!TextUtils.isEmpty(className)) {
			ActivityManager activityManager = (ActivityManager) appContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningServiceInfo> servicesList = activityManager
					.getRunningServices(Integer.MAX_VALUE);
			Iterator<RunningServiceInfo> l = servicesList.iterator();
			while (l.hasNext()) {
				RunningServiceInfo si = l.next();
				if (className.equals(si.service.getClassName())) {
					isRunning = true;
				}
			}
		}
		return isRunning;
	}

	/**
	 * 判断当前进程是否处于后台 <function></function>
	 * 
	 * @param AppContext
	 *            上下文 boolean true为处于后台 false为处于前台
	 */
	public static boolean isBackground(Context appContext) {
		// True only when a process named exactly like the package reports IMPORTANCE_BACKGROUND; a
		// missing process or any other importance level leaves the result false.
		boolean isBackground = false;
		ActivityManager activityManager = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		String packageName = appContext.getPackageName();
		Iterator<RunningAppProcessInfo> iterator = appProcesses.iterator();
		// Every process in the list is checked, so this package is found wherever it stands.
		while (iterator.hasNext()) {
			RunningAppProcessInfo appProcess = iterator.next();
			if (packageName.equals(appProcess.processName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
				isBackground = true;
			}
		}
		return isBackground;
	}

	/**
	 * 检测网络是否可用 <function></function>
	 * 
	 * @param Context
	 *            appContext 上下文
	 */
	public static boolean isNetworkAvailable(Context appContext) {
		// Needs an active network that reports connected and is also in state CONNECTED; a missing
		// service or no active network gives false.
		ConnectivityManager connectivity = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取屏幕相关参数 <function></function>
	 * 
	 * 
	 */
	public static DisplayMetrics getDisplayMetrics(Context appContext) {

		return appContext.getResources().getDisplayMetrics();
	}

	/**
	 * 获取版本信息 <function></function>
	 * 
	 * 
	 * @param PackageManager
	 *            .GET_ACTIVITIES ---------1 返回活动的包信息
	 */
	public static PackageInfo getPackageInfo(Context appContext){

		// GET_ACTIVITIES also fills the activities array of the result; if the lookup of the app's
		// own package fails, the error is printed and null is returned.
		PackageInfo packageInfo = null;

		try {
			
			packageInfo = appContext.getPackageManager().getPackageInfo(
					appContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);

		} catch (NameNotFoundException neverHappen) {
			neverHappen.printStackTrace();
		}

		return packageInfo;
	}

	/**
	 * 获取系统可用内存 <function></function>
	 * 
	 * 
	 */
	public static long getAvailMemory(Context appContext) {// 获取android当前可用内存大小

		// MemoryInfo is filled in place by the system; availMem is in bytes.
		ActivityManager am = (ActivityManager) appContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/**
	 * 获取Telephony服务 <function></function>
	 * 
	 * 
	 */
	public static TelephonyManager getTelephonyManager(Context appContext) {

		return (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 获取系统sdk版本号 <function></function>
	 * 
	 * 
	 */
	public static int getOS_SDK() {

		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获取系统版本号 <function></function>
	 * 
	 * 
	 */
	public static String getOS_RELEASE() {

		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取设备型号 <function></function>
	 * 
	 * 
	 */
	public static String getDeviceType() {

		return Build.MODEL;
	}

	/**
	 * 获取手机的网络类型 <function></function>
	 * 
	 * 
	 */
	public static String getNetworkType(Context appContext) {
		// Returns "WIFI" for Wi-Fi, a generation label for mobile data, and "" when there is no
		// active network or the type is anything else. For example, a mobile connection on LTE
		// gives "4G".
		String strNetworkType = "";

		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			strNetworkType = "";
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			strNetworkType = "WIFI";
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			strNetworkType = isMobileNetwork(appContext);
		}

		return strNetworkType;
	}

	/**
	 * 判断是否是移动网络 <function></function>
	 * 
	 * 
	 */
	private static String isMobileNetwork(Context context) {

		// Maps the radio type to a label: GPRS, EDGE, CDMA, 1xRTT and iDEN give "2G"; UMTS, HSPA,
		// the EVDO variants, HSDPA, HSUPA, eHRPD and HSPA+ give "3G"; LTE gives "4G"; any other
		// value, unknown included, gives "".
		String _2G = "2G";
		String _3G = "3G";
		String _4G = "4G";

		String strNetworkType = "";

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			strNetworkType = _2G;
			break;

		case TelephonyManager.NETWORK_TYPE_EDGE:
			strNetworkType = _2G;
			break;

		case TelephonyManager.NETWORK_TYPE_CDMA:
			strNetworkType = _2G;
			break;
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			strNetworkType = _2G;
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			strNetworkType = _2G;
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			strNetworkType = _3G;
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			strNetworkType = _3G;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			strNetworkType = _3G;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			strNetworkType = _3G;
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			strNetworkType = _3G;
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			strNetworkType = _3G;
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			strNetworkType = _3G;
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			strNetworkType = _4G;
			break;
		default:
			strNetworkType = "";
			break;
		}

		return strNetworkType;
	}

	/**
	 * 获取SD卡存储路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getDiskCacheDir(Context context) {
		// External cache is used when external storage is mounted or cannot be removed; if reading
		// its path throws, for instance because getExternalCacheDir returned null, the internal
		// cache directory is used instead.
		String cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable()) {
			try {
				cachePath = context.getExternalCacheDir().getPath();
			} catch (Exception e) {
				ERR.printStackTrace(e);
				cachePath = context.getCacheDir().getPath();
			}
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return cachePath;
	}

	/**
	 * 获取进程PackageName
	 * 
	 * @return
	 */
	public static String getAppPackageName(int pID, Context appContext) {
		// Returns the processName of the first running process whose pid equals pID, or null when
		// none matches.
		String processName = null;
		ActivityManager activityManager = (ActivityManager) (appContext
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> l = activityManager
				.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (i.next());
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}

			} catch (Exception e) {
				LL.d("Process->Error>> :" + e.toString());
			}
		}
		return processName;
	}

	/**
	 * 获取手机的电话号码
	 * 
	 * @param appContext
	 * @return
	 */
	public static String getNativePhoneNumber(Context appContext) {
		// Passes on getLine1Number unchanged, so the result can be null or empty when the SIM does
		// not expose a number.
		TelephonyManager telephonyManager = (TelephonyManager) appContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String NativePhoneNumber = null;
		NativePhoneNumber = telephonyManager.getLine1Number();
		return NativePhoneNumber;
	}

	/**
	 * 获取手机运营商名称
	 * 
	 * @param appContext
	 * @return
	 */
	public static String getProvidersName(Context appContext) {
		// The five-digit prefix of the subscriber ID picks one of three operator names; any other
		// prefix keeps "N/A", and so does any exception, such as a null subscriber ID failing on
		// startsWith.
		String ProvidersName = "N/A";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String IMSI = telephonyManager.getSubscriberId();
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ProvidersName;
	}

	/**
	 * 获取meta值
	 * 
	 * @param context
	 * @param metaKey
	 * @return
	 */
	public static String getMetaValue(Context appContext, String metaKey) {
		// Returns null for a null context or key, a missing meta-data bundle or key, or a failed
		// package lookup. Bundle.getString also yields null when the value under the key is not a
		// String, such as a numeric meta-data value.
		Bundle metaData = null;
		String metaValue = null;
		if (appContext == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = appContext.getPackageManager()
					.getApplicationInfo(appContext.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			} else {
				return metaValue;
			}
			if (null != metaData) {
				metaValue = metaData.getString(metaKey);
			}
		} catch (NameNotFoundException e) {

		}
		return metaValue;
	}
	
	/**
	 * Scans the installed APK as a zip file for the first entry whose name, after its first "/",
	 * starts with "mtchannel", then keeps what follows the first "_". For example,
	 * "META-INF/mtchannel_abc_1" yields "abc_1", while "mtchannel" or "mtchannel_" yields ""
	 * because split drops trailing empty parts. When no entry matches, the result is "". The zip
	 * is closed in finally even after an IOException.
	 */
	public String getChannel(Context context) {
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String ret = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				int i = entryName.indexOf("/");
				if (i > -1) {
					entryName = entryName.substring(i + 1);
				}
				if (entryName.startsWith("mtchannel")) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			ERR.printStackTrace(e);
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					ERR.printStackTrace(e);
				}
			}
		}

		String[] split = ret.split("_");
		if(split != null && split.length >= 2) {
			ret = ret.substring(split[0].length() + 1);
		}else {
			ret = "";
		}
		return ret;
	}
	

	/**
	 * 是否是合法包
	 * 
	 * @param packageName
	 * @return
	 */
	public static boolean judgeValidPackage(Context appContext,
			String packageName) {
		// Compares the current process's name with packageName, ignoring case; a secondary process
		// named like "pkg:remote" does not match "pkg", and an unknown process gives false.
		int pid = android.os.Process.myPid();
		String processAppName = AppTool.getAppPackageName(pid, appContext);
		return (processAppName != null && processAppName
				.equalsIgnoreCase(packageName));
	}

	/**
	 * 是否有该应用
	 * 
	 * @param packageName
	 * @return
	 */
	public static boolean existApplication(Context appContext, String packageName) {
		// Flags 0 asks for no extra data; any exception, not only NameNotFoundException, is read
		// as the app being absent.
		try {
			appContext.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
