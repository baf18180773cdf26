/*
 * Sends a GET to the comment/chose endpoint and reports the outcome to the caller's Handler as an
 * empty message. The query string carries the logged-in user's uuid, URL-encoded name, userType 2
 * and token. A 200 reply whose JSON code is 100 yields what 1 when its data array has entries and
 * what 2 when it is empty. Every other outcome yields 3, so each run that finishes sends exactly
 * one message.
 */
package com.cloud.specialse.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.severs.assist.AnalysisSeversMessages;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStartReviewTask extends AsyncTask<String, String, String> {

	private Context appContext;
	SignInPreferences userPreferencesInstance;
	private Handler mhandler;
	private String commonParam = "";
	AnalysisSeversMessages aSM;

	public GetStartReviewTask(Context context, Handler handler) {
		appContext = context.getApplicationContext();
		mhandler = handler;
		this.userPreferencesInstance = ((GrowApplication) appContext)
				.getUserPreferencesInstance();
		aSM= new AnalysisSeversMessages(((GrowApplication) appContext));
	}

	@Override
	protected String doInBackground(String... params) {
		String strResult = "";
		boolean answered = false;
		// Only the username is URL-encoded; uuid and token are trimmed and inserted as they are.
		// Each getter must return non-null, or trim throws before any request is made.
		String username = URLEncoder.encode(userPreferencesInstance.getUserName().trim());
		commonParam = "?uuid=" + userPreferencesInstance.getUserUuid().trim() + "&username=" + username
				+ "&userType=2&token=" + userPreferencesInstance.getToken().trim();
		String url = "http://api.server.example/v1/expert/comment/chose" + commonParam;
		url = url.trim();
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode()== HttpStatus.SC_OK){
				 strResult=EntityUtils.toString( httpResponse.getEntity());
				   JSONObject jsonObject = new JSONObject(strResult);  
				   if(jsonObject.has("code")){
					   // getString also turns a numeric 100 into the text 100, so either JSON form
					   // matches.
					   if("100".equals(jsonObject.getString("code"))){
						   // data must be JSON array text; if parsing fails, the JSONException
						   // skips both messages and the fallback below sends 3.
						   JSONArray item = new JSONArray(jsonObject.getString("data"));
						   if(item.length()>0){
							   Message message = new Message();
							   message.what = 1;
							   mhandler.sendMessage(message);
						   }else{
							   Message message = new Message();
							   message.what = 2;
							   mhandler.sendMessage(message);
						   }
						   // Set only after 1 or 2 has been sent, which keeps the fallback from
						   // sending a second message.
						   answered = true;
					   }
				   }
		 
			  }
			  
		   
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		} catch (NetCodeCloudException e) {
			e.printStackTrace();
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		// A failed request or a code other than 100 is reported as 3.
		if (!answered) {
			mhandler.sendEmptyMessage(3);
		}
		// Holds the body whenever a 200 response was read, even when 3 was sent; otherwise it is
		// empty.
		return strResult;
	}

}
