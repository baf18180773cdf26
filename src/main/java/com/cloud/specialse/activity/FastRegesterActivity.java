/*
 * Binds an account given by the userId and account_type extras to a phone number and password. The
 * login button requires both fields to be non-empty and the phone to pass StringTool.isPhone2.
 * sendLogin then calls sendBindLogin on a worker thread, keeps the response in result and signals
 * uIHandler. receptionMessage branches on the response code: it saves the login and finishes,
 * shows an error, or resumes certification in ConfirmOneActvitity or ConfirmTwoActivity. Whatever
 * those screens return, onActivityResult finishes this screen too.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.UserInfo;
import com.quatabex.expert.R;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

import org.json.JSONException;
import org.json.JSONObject;

public class FastRegesterActivity extends BaseHandlerActivity {

	private static final int FIND_WIN = 2455;

	@ViewInject(click = "click", id = R.id.loginfast_main)
	private LinearLayout main;

	@ViewInject(click = "click", id = R.id.ib_fastlogin_topBack)
	private TextView ib_fastlogin_topBack;

	@ViewInject(id = R.id.ed_username)
	private EditText usernameEditText;
	@ViewInject(id = R.id.ed_password)
	private EditText passwordEditText;
	@ViewInject(click = "click", id = R.id.btn_login)
	private Button loginButton;


	/**
	 * Read from the launching Intent in initialized and sent unchanged with each bind request;
	 * null when the extra is absent.
	 */
	private String userid;
	private String account_type;
	SignInPreferences userPreferencesInstance;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_loginfast;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void initialized() {
		userid=getIntent().getStringExtra("userId");
		account_type=getIntent().getStringExtra("account_type");

		userPreferencesInstance = ((GrowApplication) appContext)
				.getUserPreferencesInstance();
	}

	@Override
	protected void bindingData() {

	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// 登录
			ViewTool.closeSoftInput(FastRegesterActivity.this);
			String username = usernameEditText.getText().toString().trim();
			String password = passwordEditText.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				showShortToast("用户名不能为空");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				showShortToast("密码不能为空");
				return;
			}

			if (StringTool.isPhone2(username)) {
				sendLogin(username, password);
			} else {
				showShortToast("请输入正确的手机号");
			}

			break;
		case R.id.loginfast_main:
			ViewTool.closeSoftInput(this);
			break;
		case R.id.ib_fastlogin_topBack:
			ViewTool.closeSoftInput(this);
			finish();
			break;
		}
	}

	/**
	 * 发送登录
	 * 
	 * @param phone
	 * @param password
	 */
	private void sendLogin(final String phone,final String password){
		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {

						// The response is kept in the field result rather than msg.obj;
						// receptionMessage reads it after the handler delivers msg.what 1.
						result= ((ServersMessage) mMesg).sendBindLogin(userid,
								 account_type,phone,password);
						msg.what = 1;
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					} catch (Exception e) {
						strErr = "登录失败！";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					msg.what = NETWORK_NULL;

				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});

	}
	
	/**
	 * Written by the worker thread in sendLogin and read on the UI thread in receptionMessage.
	 */
	private String result;
	
	@Override
	protected void onActivityResult(int requestCode,  int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Result codes 262, 275 and 278 are all reported upward as 281. Any other code, such as
        // ConfirmOneActvitity's back code 276, leaves this screen's result unset, and the screen
        // finishes in every case.
        if(resultCode==262){
        	setResult(281);
        }	
        if(resultCode==275){
			setResult(281);
		}
        if(resultCode==278){
        	setResult(281);
        }
		 defaultFinish();//直接finish掉啊  
		
	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		case 1:
			LL.i(result+"");
			// For code "100", the user and profession list are saved, the login state is set to
			// true, and 288 is returned to the caller.
			if ("100".equals(PubUtils.ResultJson(result))) {

				UserInfo user = PubUtils.ResultJsonLoginInfo(result);
				userPreferencesInstance.saveLogin(user);
				String strPro=PubUtils.getProfessions(result);
				userPreferencesInstance.setProfession(strPro);
				
				appContext.getUserPreferencesInstance().setLoginState(true);
				setResult(288);// 带回页面设置
				defaultFinish();
			} else if ("102"
					.equals(PubUtils.ResultJson(result))) {
				showShortToast("您输入的账号密码有误");
			} else if ("300"
					.equals(PubUtils.ResultJson(result))) {
				UserInfo user = PubUtils.ResultJsonLoginInfo(result);
				userPreferencesInstance.saveLogin(user);
				String strPro=PubUtils.getProfessions(result);
				userPreferencesInstance.setProfession(strPro);
				// For code "300" the login is still saved. The first comma-separated part of
				// JsonStepAndStatus then picks where to resume: "0" opens the first certification
				// form, "1" the second, and "11" returns 281 and closes. For example "1,0" gives
				// step "1". Any other step leaves this screen open with no message.
				String step=PubUtils.JsonStepAndStatus(result).split(",")[0];
				if("0".equals(step)){
					showShortToast("请您继续认证");
					startActivityForResult(ConfirmOneActvitity.class, 280);
				}else if("1".equals(step)){
					showShortToast("请您继续认证");
					startActivityForResult(ConfirmTwoActivity.class, 280);
				}else if("11".equals(step)){
					showShortToast("您已认证完成，请耐心等待结果");
					setResult(281);// 带回页面设置
					defaultFinish();
				}

			} else {
				// Other codes show data.msg from the response JSON; if result lacks that
				// structure, a generic login-failed toast is shown instead.
				try {
					JSONObject data=new JSONObject(result).getJSONObject("data");
					LL.i("aa---"+data.getString("msg"));
					showShortToast(data.getString("msg"));
				} catch (JSONException e) {
					showShortToast("登录失败");
				}
				
			}
			break;
		case 3:
			// strErr holds the server's error text or a generic failure text, set by the worker
			// thread before it sends msg.what 3.
			showShortToast(strErr);
			break;
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		}

	}
}
