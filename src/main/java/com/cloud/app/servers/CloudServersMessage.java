/*
 * Base for server-message helpers. Each subclass supplies a user type through setUserType, which
 * the constructor calls once and caches. The shared user preferences provide uuid, user name and
 * token, which are packed either as a map for multipart posts or as an encoded query-string
 * fragment. submitCrashFile sends that map with one file through the shared request helper.
 */
package com.cloud.app.servers;

import com.cloud.app.assist.CloudSendHttpRequest;
import com.cloud.app.control.CloudApplication;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;

import leaf.mo.utils.LL;

public abstract class CloudServersMessage {
	protected int userType;
	protected CloudApplication appContext;
	protected CloudSendHttpRequest mSend;
	protected String commonParams = "";

	public CloudServersMessage(CloudApplication context) {
		appContext = context;
		mSend = new CloudSendHttpRequest();
		// setUserType runs while the superclass is still being constructed, before subclass field
		// initialisers, so an implementation cannot rely on its own instance fields.
		this.userType = setUserType();
	}

	protected HashMap<String, String> getCommonParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uuid", appContext.getUserPreferencesInstance().getUserUuid());
		map.put("username", appContext.getUserPreferencesInstance()
				.getUserName());
		map.put("userType", this.userType + "");
		map.put("token", appContext.getUserPreferencesInstance().getToken());
		return map;
	}

	protected String getStrCommonParams() {
		commonParams = "";
		// Only the user name is URL-encoded; uuid and token are trimmed and appended as they are.
		// The result starts with '&', e.g. "&uuid=a1&username=b%40c&userType=2&token=t", so it is
		// meant to follow existing query parameters.
		String mobile = URLEncoder.encode(appContext
				.getUserPreferencesInstance().getUserName().trim());
		commonParams = "&uuid="
				+ appContext.getUserPreferencesInstance().getUserUuid().trim()
				+ "&username=" + mobile + "&userType=" + this.userType
				+ "&token="
				+ appContext.getUserPreferencesInstance().getToken().trim();
		return commonParams;
	}

	protected abstract int setUserType();

	/**
	 * 提交异常文件
	 * 
	 * @param file
	 */
	public void submitCrashFile(File file) {
		LL.d("IN-----------submitCrashFile");
		String path = "http://192.168.0.124:8080/grow-server/v1/common/errorUpload";
		HashMap<String, File> filesParams = new HashMap<String, File>();
		// The file's own name serves as the form field key.
		filesParams.put(file.getName(), file);
		String response = mSend.sendPOSTFileRequest(path,
				this.getCommonParams(), filesParams, false);
		LL.d("sendPOSTFileRequest:");
		LL.d("sendPOSTFileRequest:" + response);
	}

}
