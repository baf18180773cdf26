/*
 * Abstract parser for server JSON replies. signIn reads the login reply, records whether later
 * payloads are compressed or encrypted and the key for them, and stores species, question types,
 * user info with token and any update info through the application's user preferences object.
 * initJsonState is the per-request path: it checks the reply code and either returns the data
 * field after initJSONData undoes compression and then encryption using the flags signIn set, or
 * throws for a timed-out login or a server error. Those flags live in this instance, so payloads
 * read before a successful signIn are treated as plain text.
 */
package com.cloud.app.assist;

import android.text.TextUtils;

import com.cloud.app.control.CloudApplication;
import com.cloud.app.exception.LoginTimeOutException;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.app.vo.CloudUserInfo;
import com.cloud.app.vo.SpeciesVO;
import com.cloud.app.vo.UpdateVersion;
import com.selrabex.data.GrowEncrypt;
import com.selrabex.data.GzipUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @word 数据层-数据解析类
 */
public abstract class CloudAnalysisSeversMessages {

	protected CloudApplication appContext;

	public CloudAnalysisSeversMessages(CloudApplication appContext) {
		this.appContext = appContext;
	}

	/** 服务器数据判断：状态1：是否压缩 */
	protected boolean isCompress = false;

	/** 服务器数据判断：状态2：是否加密 */
	protected boolean isEncryption = false;

	/** 解密：密钥key */
	protected String encryptKey;

	/**
	 * @word 登录信息
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public void signIn(String json) throws JSONException {
		JSONObject jO = new JSONObject(json);

		// Only 102 and 100 are acted on: 102 throws LoginTimeOutException, 100 stores everything,
		// and any other code only reaches LL.i, leaving earlier flags and stored data unchanged.
		int code = jO.getInt("code");
		if (code == 102)
			throw new LoginTimeOutException();
		
		if (code == 100) {
			// compressed is read from the top level, every other field from the data object.
			isCompress = jO.getBoolean("compressed");

			jO = jO.getJSONObject("data");
			int useEncrypt = jO.getInt("useEncrypt");
			// Only the value 1 turns decryption on; when it is off, encryptKey keeps whatever an
			// earlier sign-in stored.
			isEncryption = (1 == useEncrypt) ? true : false;

			if (isEncryption)
				encryptKey = jO.getString("decryptKey");

			// A missing key among the reads below throws JSONException partway through, and
			// anything saved before that read stays saved; species are saved first, then question
			// types, then user info with token.
			JSONObject tempJO = jO.getJSONObject("species");
			appContext
					.getUserPreferencesInstance()
					.saveSpecies(
							getSpeciesData(jO.getJSONArray("mySpecies"),
									tempJO.getJSONArray("plants"),
									tempJO.getJSONArray("animals")));

			HashMap<String, String> questionMap = StringTool
					.json2HashMap(jO.getString("questionTypes"));
			appContext.getUserPreferencesInstance().saveQuestionType(
					questionMap, questionMap.keySet());

			appContext
					.getUserPreferencesInstance()
					.saveSignIn(getUserInfo(jO.getJSONObject("userInfo")),
							jO.getString("token"));

			// update may be absent, empty or the literal text null; only other values are parsed
			// and saved.
			if (jO.has("update")) {
				String jsonUpdate = jO.getString("update");
				if (!TextUtils.isEmpty(jsonUpdate) && !"null".equals(jsonUpdate))
					appContext.getUserPreferencesInstance().saveVersion(
							getVersionInfo(new JSONObject(jsonUpdate)));
			}
		} else
			LL.i("Analysis-->JSON-->Sign_" + "code:" + code);
	}

	/**
	 * @info 信息
	 */
	protected CloudUserInfo getUserInfo(JSONObject jO) throws JSONException {
		// Every field except headImg and groupNo is required and throws JSONException when
		// missing; a missing or unreadable groupNo becomes "0".
		CloudUserInfo userInfo = new CloudUserInfo();
		userInfo.setUuid(jO.getString("uuid"));
		userInfo.setName(jO.getString("name"));
		userInfo.setLocation(jO.getString("location"));
		if (jO.has("headImg"))
			userInfo.setHeadImg(jO.getString("headImg"));
		userInfo.setDeviceNo(jO.getString("deviceNo"));
		userInfo.setPhoneNo(jO.getString("phoneNo"));
		userInfo.setGrade(jO.getString("grade"));
		userInfo.setImName(jO.getString("imAccount"));
		userInfo.setImPsd(jO.getString("imPassword"));
		try {
			userInfo.setGroupNo(jO.getString("groupNo"));
		} catch (Exception e) {
			userInfo.setGroupNo("0");
		}
		return userInfo;
	}

	/**
	 * @info 更新信息
	 */
	protected UpdateVersion getVersionInfo(JSONObject jO) throws JSONException {
		// All seven fields are required; a missing one throws JSONException and no version is
		// saved.
		UpdateVersion updateVersion = new UpdateVersion();
		updateVersion.setVersionId(jO.getString("versionId"));
		updateVersion.setCurrentVersionInside(jO
				.getString("currentVersionInside"));
		updateVersion.setReleaseDate(jO.getString("releaseDate"));
		updateVersion.setDownloadURL(jO.getString("downloadURL"));
		updateVersion.setCurrentVersionOutside(jO
				.getString("currentVersionOutside"));
		updateVersion.setForceUpdate(jO.getString("forceUpdate"));
		updateVersion.setUpdateDesc(jO.getString("updateDesc"));
		return updateVersion;
	}

	/**
	 * @info 数据类型：物种信息
	 */
	protected HashMap<String, ArrayList<SpeciesVO>> getSpeciesData(
			JSONArray jA_My, JSONArray jA_P, JSONArray jA_A)
			throws JSONException {
		HashMap<String, ArrayList<SpeciesVO>> result = new HashMap<String, ArrayList<SpeciesVO>>();
		SpeciesVO sO;

		// 我的物种
		int length = jA_My.length();
		// Entries with type_id 1 go to the plant list and every other value to animals; both keys
		// are put, even when one list is empty, but only when mySpecies has entries.
		if (length > 0) {
			ArrayList<SpeciesVO> pList = new ArrayList<SpeciesVO>();
			ArrayList<SpeciesVO> aList = new ArrayList<SpeciesVO>();
			for (int i = 0; i < length; i++) {
				JSONObject tempJO = jA_My.getJSONObject(i);
				sO = new SpeciesVO();
				sO.setId(tempJO.getString("specieId"));
				sO.setName(tempJO.getString("specie"));
				if (tempJO.getString("specie").contains(""))
					sO.setQuantifier(" ");
				else
					sO.setQuantifier(tempJO.getString("quantifier"));
				if (1 == tempJO.getInt("type_id"))
					pList.add(sO);
				else
					aList.add(sO);
			}
			result.put(CloudStaticStr.MY_SPECIES_PLANTS, pList);
			result.put(CloudStaticStr.MY_SPECIES_ANIMALS, aList);
		}

		ArrayList<SpeciesVO> plantsList = getSpeciesList(jA_P);
		ArrayList<SpeciesVO> animalsList = getSpeciesList(jA_A);

		// Full catalogues are put only when non-empty, so readers of the map must allow for
		// missing keys.
		if (plantsList != null && plantsList.size() > 0)
			result.put(CloudStaticStr.SPECIES_PLANTS, plantsList);
		if (animalsList != null && animalsList.size() > 0)
			result.put(CloudStaticStr.SPECIES_ANIMALS, animalsList);

		return result;
	}

	/**
	 * @word 分装：物种信息分解
	 * 
	 * @param jA
	 * @throws JSONException
	 */
	protected ArrayList<SpeciesVO> getSpeciesList(JSONArray jA)
			throws JSONException {
		// Reads two levels: each top-level entry keeps its id and name, and its subList becomes a
		// list of child entries, or null when the server array is empty.
		ArrayList<SpeciesVO> ssList = new ArrayList<SpeciesVO>();

		int length = jA.length();
		for (int i = 0; i < length; i++) {
			JSONObject tempJO = jA.getJSONObject(i);
			SpeciesVO ssO = new SpeciesVO();
			ssO.setId(tempJO.getString("id"));
			ssO.setName(tempJO.getString("name"));

			// subList is required on every entry; getJSONArray throws JSONException when it is
			// missing.
			JSONArray tempJA = tempJO.getJSONArray("subList");
			int tempLength = tempJA.length();
			if (tempLength > 0) {
				ArrayList<SpeciesVO> subList = new ArrayList<SpeciesVO>();
				for (int j = 0; j < tempLength; j++) {
					tempJO = tempJA.getJSONObject(j);
					SpeciesVO sO = new SpeciesVO();
					sO.setId(tempJO.getString("id"));
					sO.setName(tempJO.getString("name"));
					if (tempJO.getString("name").contains(""))
						sO.setQuantifier(" ");
					else
						sO.setQuantifier(tempJO.getString("quantifier"));
					subList.add(sO);
				}
				ssO.setSubList(subList);
			} else
				ssO.setSubList(null);
			ssList.add(ssO);
		}
		return ssList;
	}

	/**
	 * @info 压缩/加密数据转正常
	 */
	protected String initJSONData(String json) throws IOException {
		// Decompression runs before decryption, undoing a payload that was encrypted and then
		// compressed; each step runs only if its flag is set.
		if (isCompress)
			json = GzipUtil.unCompress(json);
		if (isEncryption) {
			GrowEncrypt encrypt = new GrowEncrypt(encryptKey);
			json = encrypt.decode(json);
		}
		return json;
	}

	/**
	 * @word 数据返回分析
	 * 
	 * @param json
	 * @throws JSONException
	 * @throws IOException
	 * @throws NetCodeCloudException
	 * @throws LoginTimeOutException
	 */
	protected String initJsonState(String json) throws JSONException,
			IOException, NetCodeCloudException, LoginTimeOutException {
		JSONObject jO = new JSONObject(json);

		int code = jO.getInt("code");
		// Code 100 returns the decoded data string and 102 throws LoginTimeOutException; any other
		// code decodes data as well and throws NetCodeCloudException with its msg, replaced by a
		// fixed network-error text when msg is empty.
		if (code == 100)
			return initJSONData(jO.getString("data"));
		else if (code == 102)
			throw new LoginTimeOutException();
		else {
			LL.i("Analysis-->JSON-->" + "Code:" + code);

			// On an error code, data must still decode to JSON with a msg key, or a JSONException
			// or IOException escapes instead of NetCodeCloudException.
			String msg = new JSONObject(initJSONData(jO.getString("data")))
					.getString("msg");
			if ("".equals(msg))
				msg = "当前网络异常，请稍侯再试";
			throw new NetCodeCloudException(msg);
		}
	}

}
