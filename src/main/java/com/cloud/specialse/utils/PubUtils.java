/*
 * Static helpers shared across the app: toasts, input and network checks, parsing of server JSON
 * into UserInfo, SharedInfo or strings, time formatting, and a local chat-message store. The store
 * depends on getDataBaseHelper being called first, because that is the only place the static
 * database field is set. setSQLite, getSQLite and clearSQLiteData then all use that one
 * connection. Most parsers catch JSONException and return whatever they filled before the failure.
 */
package com.cloud.specialse.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.cloud.app.vo.ChatMessageVO;
import com.cloud.specialse.sqlite.DataBaseHelper;
import com.cloud.specialse.vo.ChatMsg;
import com.cloud.specialse.vo.SharedInfo;
import com.cloud.specialse.vo.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatabex.expert.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 * 
 */
public class PubUtils {

	/**
	 * One toast reused by showInfo; it keeps the Context it was first created with.
	 */
	public static Toast toast;
	/**
	 * Shared by date() and getTime(), so both produce the same yyyy-MM-dd HH:mm:ss layout.
	 */
	static SimpleDateFormat DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static void showInfo(Context context, String info) {
		// Reusing one toast makes new text replace the message on screen instead of queuing behind
		// it.
		if (toast == null) {
			toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
		} else {
			toast.setText(info);
		}
		toast.show();
	}

	/**
	 * 手机号码判断
	 * 
	 * @param = phoneNum
	 * @return = boolean
	 * 
	 */
	public static boolean isMobil(String phoneNum) {
		boolean isTel = false;
		// Only the length is checked: any 11-character string, digits or not, passes.
		if (phoneNum.length() == 11) {
			isTel = true;
		}
		return isTel;
	}

	/**
	 * Toast显示方法
	 * 
	 * @param = Context
	 * @param = String
	 * @return = void
	 * 
	 */
	public static void toastShowShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 网络是否连接
	 * 
	 * @param = Context
	 * @return = boolean
	 * 
	 */
	public static boolean isNetworkAvailable(Context appContext) {
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			// Requires both an active network and the CONNECTED state; a connecting or absent
			// network gives false.
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 注册界面信息判断非空
	 * 
	 * @param = name
	 * @param = password
	 * @param = passwordAgain
	 * @return = boolean
	 * 
	 */
	public static boolean isNullRegister(String name, String password,
			String passwordAgain) {
		boolean result = false;
		// Null is tested before trim, so a null field returns true instead of throwing;
		// whitespace-only fields also count as empty.
		if (name == null || password == null || passwordAgain == null
				|| "".equals(name.trim()) || "".equals(password.trim())
				|| "".equals(passwordAgain.trim())) {
			result = true;
		}
		return result;
	}

	/**
	 * list判断非空
	 * 
	 * @param = list
	 * @return = boolean
	 * 
	 */
	public static boolean isNull(ArrayList<String> strs) {
		boolean istrue = false;
		int size = strs.size();
		for (int i = 0; i < size; i++) {
			// Returns true if any element's text is the empty string; the loop never resets the
			// flag.
			if ("".equals(strs.get(i).toString())
					|| strs.get(i).toString() == null) {
				istrue = true;
			}
		}
		return istrue;
	}

	/**
	 * MD5 具体自定义加密规则
	 */
	public static String transformMD5(String msg) {
		String md5 = null;
		// Returns null when StringTool.getMD5 throws, so callers must handle a null digest.
		try {
			md5 = StringTool.getMD5(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5;
	}

	/**
	 * 请求服务器返回结果判断
	 */
	public static String ResultJson(String json) {
		String result = "";
		if (!json.isEmpty()) {
			try {
				JSONObject jsonobj = new JSONObject(json);
				Integer code = jsonobj.getInt("code");
				if (code == 100) {
				} else {
				}
				// Gives the code as text, for example a code of 100 gives the string 100; empty
				// input or a reply without an integer code gives an empty string.
				result = code.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取code
	 */
	public static int getCode(String json) {
		// 0 is also the result for empty input or a missing or non-integer code, so a real code of
		// 0 can't be told apart from failure.
		int code = 0;
		if (!json.isEmpty()) {
			try {
				JSONObject jsonobj = new JSONObject(json);
				code = jsonobj.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return code;
	}

	/**
	 * 返回解析json后的对象
	 */
	public static UserInfo ResultJsonLoginInfo(String json) {
		// Fields are filled in order; the first missing key throws, and the partly filled UserInfo
		// is still returned with later fields at their defaults.
		UserInfo userInfo = new UserInfo();
		try {
			JSONObject jsonobj = new JSONObject(json);
			JSONObject jsondata = jsonobj.getJSONObject("data");
			userInfo.setToken(jsondata.getString("token"));
			JSONObject jsoninfo = jsondata.getJSONObject("expertInfo");
			userInfo.setUuid(jsoninfo.getString("uuid"));
			userInfo.setName(jsoninfo.getString("name"));
			userInfo.setHeadImg(jsoninfo.getString("headImg"));
			userInfo.setLocation(jsoninfo.getString("location"));
			userInfo.setGrade(jsoninfo.getString("grade"));
			userInfo.setImName(jsoninfo.getString("imAccount"));
			userInfo.setImPsd(jsoninfo.getString("imPassword"));
			userInfo.setPhoneNo(jsoninfo.getString("phoneNo"));
			// The login reply names the solved count answerNum, while the register parser reads
			// resolveNum.
			userInfo.setResolveNum(jsoninfo.getString("answerNum"));
			userInfo.setEarnPoint(jsoninfo.getString("earnPoint"));
			userInfo.setLeftPoint(jsoninfo.getString("leftPoint"));
			userInfo.setFansNum(jsoninfo.getString("fansNum"));
			userInfo.setProfessional(jsoninfo.getString("professional")); // 专长
			userInfo.setSpeciesList(jsoninfo.getString("speciesList"));// 物种
			userInfo.setCompany(jsoninfo.getString("company"));
			userInfo.setDepartment(jsoninfo.getString("department"));
			userInfo.setDepartmentTel(jsoninfo.getString("departmentTel"));
			userInfo.setDetailInfo(jsoninfo.getString("detailInfo"));
			userInfo.setAchievements(jsoninfo.getString("achievements"));
			userInfo.setQuestionTypes(jsoninfo.getString("questionTypes"));
			LL.i("登录--" + userInfo.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	/**
	 * 返回注册解析json后的对象
	 */
	public static UserInfo ResultJsonRegisterInfo(String json) {
		// Reads only the core fields; company, department and the other profile texts stay unset.
		UserInfo userInfo = new UserInfo();
		try {
			JSONObject jsonobj = new JSONObject(json);
			JSONObject jsondata = jsonobj.getJSONObject("data");
			userInfo.setToken(jsondata.getString("token"));
			JSONObject jsoninfo = jsondata.getJSONObject("expertInfo");
			userInfo.setUuid(jsoninfo.getString("uuid"));
			userInfo.setName(jsoninfo.getString("name"));
			userInfo.setPhoneNo(jsoninfo.getString("phoneNo"));
			userInfo.setHeadImg(jsoninfo.getString("headImg"));
			userInfo.setLocation(jsoninfo.getString("location"));
			userInfo.setGrade(jsoninfo.getString("grade"));
			userInfo.setImName(jsoninfo.getString("imAccount"));
			userInfo.setImPsd(jsoninfo.getString("imPassword"));
			userInfo.setResolveNum(jsoninfo.getString("resolveNum"));
			userInfo.setEarnPoint(jsoninfo.getString("earnPoint"));
			userInfo.setLeftPoint(jsoninfo.getString("leftPoint"));
			userInfo.setFansNum(jsoninfo.getString("fansNum"));
			userInfo.setProfessional(jsoninfo.getString("professional")); // 专长
			userInfo.setSpeciesList(jsoninfo.getString("speciesList"));// 物种
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userInfo;
	}

	public static String getProfessions(String json) {
		JSONObject jsonobj;
		JSONArray professions;
		StringBuilder builder = new StringBuilder();
		String data2 = "";
		try {
			jsonobj = new JSONObject(json);
			JSONObject jsondata = jsonobj.getJSONObject("data");
			if (jsondata.has("professions")) {
				professions = jsondata.getJSONArray("professions");
				int professionsLength = professions.length();
				for (int i = 0; i < professionsLength; i++) {
					builder.append(professions.get(i) + ",");
				}
			}
			// Dropping the last character removes the trailing comma: professions a and b build
			// a,b, and give a,b. With no professions key or an empty array the builder is empty,
			// substring throws, and the empty default is returned.
			data2 = builder.substring(0, builder.length() - 1);
		} catch (Exception e) {
		}
		return data2;
	}

	/**
	 * 解析asses存储的json文件
	 */
	public static String parsingAssest(String name, Context context) {
		String data = null;
		try {
			// The buffer is sized by available() and filled with one read, then decoded as UTF-8;
			// null is returned if the asset can't be opened.
			InputStream is = context.getResources().getAssets().open(name);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			data = new String(buffer, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 显示图片(option)
	 */
	public static DisplayImageOptions options_h = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).showImageOnFail(R.drawable.ic_touxiang)
			.showImageOnLoading(R.drawable.ic_touxiang).bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Shared loader meant for use with options_h, which shows the avatar placeholder while loading
	 * and on failure, caches in memory and on disk, and decodes in RGB_565.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Both are set together, only in getDataBaseHelper, and kept for the life of the process.
	 */
	private static DataBaseHelper basehelper;
	private static SQLiteDatabase database;

	public static DataBaseHelper getDataBaseHelper(Context context) {
		// The first call fixes the Context and opens the database; later calls return the same
		// helper and ignore their argument.
		if (basehelper == null) {
			basehelper = new DataBaseHelper(context);
			database = basehelper.getReadableDatabase();
		}
		return basehelper;
	}

	/**
	 * 创建数据
	 */
	public static void setSQLite(ChatMessageVO chatmessage, String questionUUID, String uUUID) {
		// _id is left out so SQLite assigns it as the row id; booleans are stored as 1 or 0.
		ContentValues values = new ContentValues();
		values.put("msgStr", chatmessage.getMsgStr());
		values.put("msgTime", chatmessage.getMsgTime());
		values.put("msgPath", chatmessage.getMsgPath());
		values.put("msgUrl", chatmessage.getMsgUrl());
		values.put("voiceLength", chatmessage.getVoiceLength());
		values.put("name", chatmessage.getName());
		values.put("nameLevel", chatmessage.getNameLevel());
		values.put("picturePath", chatmessage.getPhotoPath());
		values.put("msgType", chatmessage.getMsgType());
		values.put("isVoicePlay", chatmessage.isVoicePlay());
		values.put("isSend", chatmessage.isSend());
		values.put("questionUUID", questionUUID);
		values.put("uUUID", uUUID);
		database.insert(DataBaseHelper.TABLE_NAME, null, values);
		LL.i("SET DATA SUCCESS");
	}

	/**
	 * 数据库获取
	 * 
	 * @param where 查询条件
	 * @param id 条件参数
	 * @return
	 */
	public static ArrayList<ChatMsg> getSQLite(String where, String id) {
		ArrayList<ChatMsg> chatMessages = new ArrayList<ChatMsg>();
		ChatMsg charMsg = null;
		// where is a selection with one ? placeholder, which id fills, for example questionUUID=?.
		Cursor cursor = database.query(DataBaseHelper.TABLE_NAME, new String[] {}, where,
				new String[] { id }, null, null, null);
		while (cursor.moveToNext()) {
			charMsg = new ChatMsg();
			charMsg.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			charMsg.setMsgPath(cursor.getString(cursor.getColumnIndex("msgPath")));
			charMsg.setMsgStr(cursor.getString(cursor.getColumnIndex("msgStr")));
			charMsg.setMsgTime(cursor.getString(cursor.getColumnIndex("msgTime")));
			charMsg.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
			charMsg.setMsgUrl(cursor.getString(cursor.getColumnIndex("msgUrl")));
			charMsg.setName(cursor.getString(cursor.getColumnIndex("name")));
			charMsg.setNameLevel(cursor.getString(cursor.getColumnIndex("nameLevel")));
			charMsg.setPhotoPath(cursor.getString(cursor.getColumnIndex("picturePath")));
			// Boolean columns come back as 1 or 0, which getBoolean maps to true or false.
			charMsg.setSend(getBoolean(cursor.getInt(cursor.getColumnIndex("isSend"))));
			charMsg.setVoicePlay(getBoolean(cursor.getInt(cursor.getColumnIndex("isVoicePlay"))));
			// voiceLength is stored as text and parsed back, so each matching row needs a numeric
			// value here or the parse throws.
			charMsg.setVoiceLength(Integer.valueOf(cursor.getString(cursor.getColumnIndex("voiceLength"))));
			chatMessages.add(charMsg);
		}
		cursor.close();
		return chatMessages;
	}

	/**
	 * 获取
	 * 
	 * @param toBoolean
	 * @return
	 */
	public static boolean getBoolean(int toBoolean) {
		boolean toB = false;
		// Only exactly 1 gives true; 0, 2 or -1 give false.
		if (1 == toBoolean) {
			toB = true;
		}
		return toB;
	}

	/**
	 * 清空数据库
	 */
	public static void clearSQLiteData() {
		// Removes every row of every conversation but keeps the table itself.
		database.execSQL("delete from  " + DataBaseHelper.TABLE_NAME);
	}

	/**
	 * 获取系统时间为号数
	 */
	public static String systemDay() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// The third part of yyyy-MM-dd is the day of the month, two digits with a leading zero
		// below 10.
		String[] split = str.split("-");
		return split[2];

	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return true代表有值 false代表没值
	 */
	public static boolean isNotEmptyString(String str) {
		boolean is = false;
		if (str != null) {
			// All whitespace is removed first, so blank text and a spaced-out null both give
			// false; the literal text null counts as empty.
			str = str.replaceAll("\\s*", "");
			if (!"".equals(str) && !"null".equals(str)) {
				is = true;
			}
		}
		return is;

	}

	/**
	 * 返回非空字符串
	 */
	public static String getNullcharacterStr(String text) {
		String str = "";
		if (text != null) {
			// Removes every whitespace character, inner ones included, so a b becomes ab; null
			// gives an empty string.
			str = text.replaceAll("\\s*", "");
		}
		return str;
	}

	/**
	 * 返回对应的时间格式 ：yyyy-MM-dd HH:mm:ss
	 */
	public static String date() {
		Date date = new Date();
		String format = DateFormat.format(date);
		return format;
	}

	/**
	 * 返回对应的时间格式 ：yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime(String timeString) {
		String str = "";
		if (isNotEmptyString(timeString)) {
			// timeString holds epoch milliseconds; blank text or null gives an empty result, but
			// other non-numeric text throws NumberFormatException.
			long longValue = Long.parseLong(timeString);
			Date date = new Date(longValue);
			str = DateFormat.format(date);
		}
		return str;
	}

	/**
	 * 返回经过try-catch的问题状态吗
	 */
	public static String JsonStep(String json) {
		String data = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			JSONObject jsondata = jsonObject.getJSONObject("data");
			// Reads data.step; a missing level leaves the result empty.
			data = jsondata.getString("step");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 返回经过try-catch的问题状态吗
	 */
	public static String JsonStepAndStatus(String json) {
		String data = "";
		String status = "";
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			JSONObject jsondata = jsonObject.getJSONObject("data");
			JSONObject jsoninfo = jsondata.getJSONObject("expertInfo");
			data = jsoninfo.getString("step");
			status = jsoninfo.getString("status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Always joined with a comma: success gives step,status; a failure before either read
		// gives a lone comma; a missing status leaves the step followed by a comma.
		return data + "," + status;
	}

	public static SharedInfo getShareInfo(String json) {
		SharedInfo shareInfo = new SharedInfo();
		JSONObject jsonObject;
		try {
			// An empty string skips parsing and returns a blank SharedInfo; otherwise fields are
			// set in order until the first missing key.
			if (json.length() > 0) {
				jsonObject = new JSONObject(json);
				JSONObject jsondata = jsonObject.getJSONObject("data");
				shareInfo.setContent(jsondata.getString("content"));
				shareInfo.setTarget(jsondata.getString("target"));
				shareInfo.setTitle(jsondata.getString("title"));
				shareInfo.setPic(jsondata.getString("pic"));
				shareInfo.setCode(jsondata.getString("code"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shareInfo;
	}

	/**
	 * 获取时间字符串
	 * 
	 * @return
	 */
	public static String getStringToday(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// time is epoch milliseconds as text; the result is 14 digits from year to second with no
		// separators, and non-numeric input throws.
		String dateString = formatter.format(new Date(Long.parseLong(time)));
		return dateString;
	}

	public static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also finds packages that were removed but kept their data,
			// so those count as present.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			System.out.println("info----" + info.toString());
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// lastClickTime starts at 0, so the first call sees a huge gap and returns false. A click
		// 400 ms later returns true and leaves lastClickTime unchanged, so the window runs from
		// the last accepted click. A click 1100 ms after that accepted one returns false and is
		// recorded. A gap of 0 or less also counts as a new click.
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
