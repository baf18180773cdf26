/*
 * Posts the expert's step, reply and page values to the answerQuestion endpoint on a background
 * thread and hands the raw reply to the caller's Handler. The constructor stores the handler and
 * those three values. doInBackground then adds uuid, username, token and userType 2 from
 * SignInPreferences when it runs. The body is delivered as message what 1 with the text as obj. If
 * the request throws, nothing is sent and the task's result is an empty string.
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

public class GetMyQuestionTask extends AsyncTask<String, String, String> {

	private Context appContext;
	private CloudSendHttpRequest sTool = new CloudSendHttpRequest();
	SignInPreferences userPreferencesInstance;
	private Handler mhandler;
	private String stepstr;
	private String replystr;
	private String pageNum;
	public GetMyQuestionTask(Context context, Handler handler, String stepstr,
			String replystr,String pagenum) {
		appContext = context.getApplicationContext();
		mhandler = handler;
		this.stepstr = stepstr;
		this.replystr = replystr;
		this.pageNum=pagenum;
		// The cast requires the app's Application object to be GrowApplication, or construction
		// fails with ClassCastException.
		this.userPreferencesInstance = ((GrowApplication) appContext)
				.getUserPreferencesInstance();
	}

	@Override
	protected String doInBackground(String... params) {
		String senPostRequest = "";
		userPreferencesInstance.getUserUuid();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uuid", userPreferencesInstance.getUserUuid());
		map.put("username", userPreferencesInstance.getUserName());
		map.put("userType", "2");
		map.put("token", userPreferencesInstance.getToken());
		map.put("step", stepstr);
		map.put("reply", replystr);
		map.put("pageNum", pageNum);
		
		try {
			String url = "http://api.server.example/v1/expert/answerQuestion";

			senPostRequest = sTool.sendPOSTRequest(url, map, "UTF-8");

			LL.i("我的问答url-----" + "http://api.server.example/v1/expert/answerQuestion"
					+ "?uuid=" + userPreferencesInstance.getUserUuid()
					+ "&step+" + stepstr + "&reply+" + replystr + "&pageNum="+pageNum);
			LL.i("我的问答" + senPostRequest);

			// The handler processes this on its own looper thread, not on the worker thread
			// running this method.
			final Message message = new Message();
			message.what = 1;
			message.obj = senPostRequest;
			mhandler.sendMessage(message);

		} catch (final Exception e) {

		}

		return senPostRequest;
	}
}
