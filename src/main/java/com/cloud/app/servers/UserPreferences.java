/*
 * Persists the signed-in user's account fields, settings flags, latest app version data and last
 * location as string and boolean entries in a SharedPreferences store. Species lists and
 * per-species question types go to a SpeciesInfoHelper built over a file. A subclass supplies both
 * the store and the file in initialized(), which the constructor runs before it creates that
 * helper. Every write calls commit(), so the data is written synchronously before the method
 * returns. Every getter falls back to an empty string or false when its key was never written.
 */
package com.cloud.app.servers;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.app.vo.CloudUserInfo;
import com.cloud.app.vo.QuestionTypeVO;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.app.vo.UpdateVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import leaf.mo.utils.LL;

public abstract class UserPreferences {
	protected File file;
	protected SpeciesInfoHelper sH;// 品种问题
	protected SharedPreferences sharedPreferences;

	/**
	 * Must assign sharedPreferences and file, because the constructor calls this first and then
	 * passes file to the helper. It runs from the superclass constructor, before the subclass's
	 * own field initializers and constructor body, so it cannot rely on them.
	 */
	protected abstract void initialized(Context context);

	public UserPreferences(Context context) {

		initialized(context);
		sH = new SpeciesInfoHelper(file);
	}

	/**
	 * Stores the full sign-in record including the token; saveLogin writes the same user fields
	 * but leaves any stored token unchanged.
	 */
	public void saveSignIn(CloudUserInfo info, String token) {
		sharedPreferences.edit().

				putString("uuid", info.getUuid())
				.putString("token", token)
				.putString("name", info.getName())
				.putString("imName", info.getImName())
				.putString("phoneNo", info.getPhoneNo())
				.putString("headImg", info.getHeadImg())
				.putString("imPsd", info.getImPsd())
				.putString("deviceNo", info.getDeviceNo())
				.putString("groupNo", info.getGroupNo())
				.putString("grade", info.getGrade())

				.commit();
	}

	public abstract CloudUserInfo getUserInfo();

	public void saveLogin(CloudUserInfo info) {
		sharedPreferences.edit()
				.putString("uuid", info.getUuid())
				.putString("name", info.getName())
				.putString("imName", info.getImName())
				.putString("imPsd", info.getImPsd())
				.putString("headImg", info.getHeadImg())
				.putString("phoneNo", info.getPhoneNo())
				.putString("deviceNo", info.getDeviceNo())
				.putString("groupNo", info.getGroupNo())
				.putString("grade", info.getGrade())

				.commit();
	}

	public void saveAskFor(boolean state) {
		sharedPreferences.edit().putBoolean("askFor", state).commit();
	}

	public void saveOnlyInGroup(boolean state) {
		sharedPreferences.edit().putBoolean("onlyInGroup", state).commit();
	}

	/**
	 * 最新版本信息
	 */
	public void saveVersion(UpdateVersion updateVersion) {
		// Saves all version fields in one commit; forceUpdate is kept as a string, not a boolean.
		sharedPreferences.edit()
				.putString("versionId", updateVersion.getVersionId())
				.putString("currentVersionInside", updateVersion.getCurrentVersionInside())
				.putString("releaseDate", updateVersion.getReleaseDate())
				.putString("downloadURL", updateVersion.getDownloadURL())
				.putString("currentVersionOutside", updateVersion.getCurrentVersionOutside())
				.putString("forceUpdate", updateVersion.getForceUpdate())
				.putString("updateDesc", updateVersion.getUpdateDesc())
				.commit();
	}

	/**
	 * 保存更改后的昵称
	 */
	public void setUserName(String username) {
		sharedPreferences.edit().putString("name", username).commit();
	}

	/**
	 * 保存头像地址
	 */
	public void setHeadImg(String headImg) {
		sharedPreferences.edit().putString("headImg", headImg).commit();
	}

	public void setUpdateHeadImg(boolean isUpdataHeadImg) {// 重新获取修改后的头像
		sharedPreferences.edit().putBoolean("isUpdataHeadImg", isUpdataHeadImg).commit();
	}

	public boolean getUpdateHeadImgState() {
		return sharedPreferences.getBoolean("isUpdataHeadImg", false);
	}

	/**
	 * 更改登录状态
	 */
	public void setLoginState(boolean isLogin) {
		sharedPreferences.edit().putBoolean("isLogin", isLogin).commit();
	}

	/**
	 * Reading the state has a side effect: on every call where the flag is false or unset, the
	 * stored head image and name are overwritten with empty strings.
	 */
	public boolean getLoginState() {
		boolean isLogin = sharedPreferences.getBoolean("isLogin", false);
		if (!isLogin) {// 未登录时清空头像和昵称
			setHeadImg("");
			setUserName("");
		}
		return isLogin;
	}

	public String getGroupNo() {
		return sharedPreferences.getString("groupNo", "");
	}

	public boolean getAskFor() {
		return sharedPreferences.getBoolean("askFor", false);
	}

	public boolean getOnlyInGroup() {
		return sharedPreferences.getBoolean("onlyInGroup", false);
	}

	/**
	 * 获取用户ID
	 */
	public String getUserUuid() {
		return sharedPreferences.getString("uuid", "");
	}

	/**
	 * 获取用户昵称
	 */
	public String getUserName() {
		return sharedPreferences.getString("name", "");
	}

	/**
	 * 获取token
	 */
	public String getToken() {
		return sharedPreferences.getString("token", "");
	}

	/**
	 * 获取头像
	 */
	public String getHeadImg() {
		return sharedPreferences.getString("headImg", "");
	}

	/**
	 * 获取帐户名
	 */
	public String getImName() {
		return sharedPreferences.getString("imName", "");
	}

	/**
	 * 获取帐户密码
	 */
	public String getImPsd() {
		return sharedPreferences.getString("imPsd", "");
	}

	public void setNowHXUser(String NowHXUser) {
		sharedPreferences.edit().putString("NowHXUser", NowHXUser).commit();
	}

	public String getNowHXUser() {
		return sharedPreferences.getString("NowHXUser", "");
	}

	/**
	 * 获取APP更新下载地址
	 */
	public String getDownloadURL() {
		return sharedPreferences.getString("downloadURL", "");
	}

	/**
	 * 获得版本更新描述
	 */
	public String getUpdateDesc() {
		return sharedPreferences.getString("updateDesc", "");
	}

	/**
	 * 获得版本号（内部版本）
	 */
	public String getCurrentVersionInside() {
		return sharedPreferences.getString("currentVersionInside", "");
	}

	/**
	 * 获得版本号（外部版本）
	 */
	public String getCurrentVersionOutside() {
		return sharedPreferences.getString("currentVersionOutside", "");
	}

	/**
	 * 获得是否强制更新的标识
	 */
	public String getForceUpdate() {
		return sharedPreferences.getString("forceUpdate", "");
	}

	/**
	 * 保存品种
	 */
	public void saveSpecies(HashMap<String, ArrayList<SpeciesVO>> mSpecies) {
		// Logs whatever the helper's save call returns; that result is not passed back to the
		// caller.
		LL.d("------------saveSpecies:" + sH.saveSpecies(mSpecies));
	}

	/**
	 * 读取品种
	 */
	public HashMap<String, ArrayList<SpeciesVO>> loadSpecies() {
		return sH.loadSpecies();
	}

	/**
	 * 保存品种问题
	 */
	public void saveQuestionType(HashMap<String, String> questionMap, Set<String> set) {
		sH.saveSpeciesQuestionType(questionMap, set);
	}

	/**
	 * 读取品种问题
	 */
	public ArrayList<QuestionTypeVO> loadQuestionType(String keyStr) {
		return sH.loadSpeciesQuestionType(keyStr);
	}

	/**
	 * 保存关注品种
	 *
	 * @param s
	 * @param isP(true--
	 *                P;false--A)
	 */
	public void addSpeciesMe(SpeciesVO s, boolean isP) {
		// Loads the P or A list of followed species, adds s, collapses same-name entries into s,
		// and writes the list back to the same slot.
		ArrayList<SpeciesVO> data;
		if (isP) {
			data = sH.loadMeSpeciesP();
		} else {
			data = sH.loadMeSpeciesA();
		}
		// When no list is stored yet, an empty one is used, so the first species is saved as a
		// one-element list.
		if (data == null) {
			data = new ArrayList<>();
		}
		// Appended before the name check; the check then keeps s once, at the old entry's position
		// when the name already exists.
		data.add(s);
		data = inspectSpeciesMe(data, s);
		if (isP) {
			sH.saveMeSpeciesP(data);
		} else {
			sH.saveMeSpeciesA(data);
		}
	}

	/**
	 * 用传入的品种替换同名品种
	 */
	private ArrayList<SpeciesVO> inspectSpeciesMe(ArrayList<SpeciesVO> data, SpeciesVO s) {
		String name = s.getName();
		ArrayList<SpeciesVO> temp = new ArrayList<SpeciesVO>();
		for (SpeciesVO ss : data) {
			if (name.equals(ss.getName())) {
				if (!temp.contains(s)) {
					temp.add(s);
				}
			} else {
				temp.add(ss);
			}
		}

		return temp;
	}

	/**
	 * Does no checking: saves data as the whole P or A list, replacing what was stored.
	 */
	public void inspectSpeciesMe(ArrayList<SpeciesVO> data, boolean isP) {

		if (isP) {
			sH.saveMeSpeciesP(data);
		} else {
			sH.saveMeSpeciesA(data);
		}
	}

	/**
	 * 获取指定关注品种
	 *
	 * @param isP
	 */
	public ArrayList<SpeciesVO> getSpeciesMe(boolean isP) {
		// Returns the loader's result as is; addSpeciesMe guards against null from these same
		// loaders, so callers should too.
		return isP ? sH.loadMeSpeciesP() : sH.loadMeSpeciesA();
	}

	/**
	 * 保存百度地址
	 */
	public void saveBaiDuLoc(String location, String time, String latitudeLongitude) {
		// Stores the location text, the time and the combined latitude/longitude string together
		// in one commit, exactly as given.
		sharedPreferences.edit()
				.putString("baidu_location", location)
				.putString("baidu_time", time)
				.putString("baidu_LatitudeLongitude", latitudeLongitude)
				.commit();
	}

	/**
	 * 得到百度地址
	 */
	public String getBaiDuLocation() {

		return sharedPreferences.getString("baidu_location", "");
	}

	/**
	 * 得到百度时间
	 */
	public String getBaiTime() {
		return sharedPreferences.getString("baidu_time", "");

	}

	/**
	 * 得到经纬度
	 */
	public String getLatitudeLongitude() {

		return sharedPreferences.getString("baidu_LatitudeLongitude", "");

	}

	/**
	 * 新功能标识
	 */
	public void setIsNewApplication(boolean isNew) {
		sharedPreferences.edit().putBoolean("isNewAPP", isNew).commit();
	}

	public boolean getIsNewApplication() {
		return sharedPreferences.getBoolean("isNewAPP", false);
	}

}
