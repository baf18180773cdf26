/*
 * Posts the user's uuid, token and userType 2 to the expert dynamic endpoint on a background
 * thread. The raw reply goes to the caller's Handler as message what 1. Credentials come from
 * SignInPreferences through GrowApplication, so the app's Application class must be
 * GrowApplication. If the request throws, no message is sent and the task returns an empty string.
 */
package com.cloud.specialse.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cloud.app.assist.CloudSendHttpRequest;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;

import java.util.HashMap;

import leaf.mo.utils.LL;

public class GetPersonTask extends AsyncTask<String, String, String> {

	private Context appContext;
	private CloudSendHttpRequest sTool = new CloudSendHttpRequest();
	SignInPreferences userPreferencesInstance;
	private Handler mhandler;

	public GetPersonTask(Context context, Handler handler) {
		appContext = context.getApplicationContext();
		mhandler = handler;
		this.userPreferencesInstance = ((GrowApplication) appContext)
				.getUserPreferencesInstance();
	}

	@Override
	protected String doInBackground(String... params) {
		String senPostRequest = "";
		userPreferencesInstance.getUserUuid();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uuid", userPreferencesInstance.getUserUuid());
		map.put("userType", "2");
		map.put("token", userPreferencesInstance.getToken());
		LL.i("个人信息页面url-----" + "http://api.server.example/v1/expert/dynamic"
				+ "?uuid=" + userPreferencesInstance.getUserUuid()
				+ "&userType+2");
		try {
			String url = "http://api.server.example/v1/expert/dynamic";

			senPostRequest = sTool.sendPOSTRequest(url, map, "UTF-8");

			LL.i("个人信息页面" + senPostRequest);

			// obj carries the unparsed body; the handler runs it on its own looper thread.
			final Message message = new Message();
			message.what = 1;
			message.obj = senPostRequest;
			mhandler.sendMessage(message);

		} catch (final Exception e) {

		}

		return senPostRequest;
	}

}
