/*
 * Signs the user in by phone and password, by WeChat through the SDK's Platform flow, or by QQ and
 * Weibo through helper classes. It also offers password recovery from a dialog. Each server call
 * runs on a worker via startThread and posts a Message to uIHandler, and receptionMessage
 * dispatches on what. JSON replies carry a string code. "100" stores the user and opens
 * MainActivity. "300" stores the user and opens the confirmation screen picked by a step value.
 * "102" means a wrong password for phone login, or an unbound account for third-party login. A
 * saved login state skips this screen, and result code 272 from a child screen completes the
 * login.
 */
package com.cloud.specialse.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.activity.third.QQs;
import com.cloud.specialse.activity.third.SinaWeibos;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.UserInfo;
import com.mob.tools.utils.UIHandler;
import com.quatabex.expert.R;

import java.util.HashMap;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ViewTool;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseHandlerActivity implements
		Handler.Callback, PlatformActionListener {
	/**
	 * Shares the value 5 with MSG_AUTH_COMPLETE without clashing. FIND_PASSWORD goes through
	 * uIHandler to receptionMessage, while the MSG_AUTH_* codes go through UIHandler to
	 * handleMessage.
	 */
	protected static final short FIND_PASSWORD = 5;
	@ViewInject(click = "click", id = R.id.btn_wechat)
	private Button btn_wechat;
	@ViewInject(click = "click", id = R.id.btn_QQ)
	private Button btn_QQ;
	@ViewInject(click = "click", id = R.id.btn_WeiBo)
	private Button btn_WeiBo;
	@ViewInject(click = "click", id = R.id.login)
	private Button login;
	@ViewInject(click = "click", id = R.id.forget_password)
	private TextView forgetPassword;
	@ViewInject(click = "click", id = R.id.qucik_register)
	private Button qucikRegister;
	@ViewInject(click = "click", id = R.id.login_main)
	private LinearLayout main;
	@ViewInject(click = "click", id = R.id.phoneNum)
	private EditText phoneNumEditText;
	@ViewInject(click = "click", id = R.id.passwordNum)
	private EditText passwordNumEditText;
	private String username;
	private String password;
	// 监听消息
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	/**
	 * These third-party result codes are kept well away from the small codes 1, 2, 3, 5 and -5
	 * that also reach receptionMessage.
	 */
	private static final int THIRD_WIN300 = 2455;
	private static final int THIRD_WIN100 = 2456;
	private static final int THIRD_WIN102 = 2457;
	// 用户
	SignInPreferences userPreferencesInstance;
	String loginResult;
	private Dialog dialog;
	/**
	 * Third-party user id recorded by authorize or onComplete, so the THIRD_WIN102 branch can pass
	 * it to the binding screen.
	 */
	private String id;
	/**
	 * First comma-separated field of the server's step/status string, used to pick the next
	 * confirmation screen.
	 */
	String step;
	String phoneNumString;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_login;
	}

	@Override
	protected void bindingData() {
	}

	@Override
	protected void initialized() {
		userPreferencesInstance = ((GrowApplication) appContext)
				.getUserPreferencesInstance();
		// The SDK is initialised before any platform object is built in click.
		ShareSDK.initSDK(this);

		// A login state that is already saved jumps straight to MainActivity, so this screen is
		// never shown.
		if (appContext.getUserPreferencesInstance()
				.getLoginState()) {
			startMain();
		}
	}

	private void startMain() {
		startActivity(MainActivity.class);
		defaultFinish();
	}

	/**
	 * 点击back功能
	 */
	@Override
	protected boolean backKeyDown() {
		defaultFinish();
		return true;
	}

	@Override
	protected void receptionMessage(Message msg) {
		// Every message first hides the progress and re-enables the login button, including
		// third-party and recovery results.
		dismissLoadingProgress();
		login.setEnabled(true);
		switch (msg.what) {
		// -5 comes from findPassword failures and 3 from login or third-party failures; both show
		// the text left in strErr.
		case -5:
		case 3:
			showShortToast(strErr);
			break;
		case NETWORK_NULL:
			showShortToast("");
			break;
		case 1:
			// Case 1 carries the raw reply string from sendLogin. All parsing of it happens here
			// on the UI side.
			loginResult = (String) msg.obj;
			if (PubUtils.ResultJson(loginResult).equals("100")) {

				UserInfo info = PubUtils.ResultJsonLoginInfo(loginResult);
				userPreferencesInstance.saveLogin(info);
				// 保存用户擅长领域
				String professions = PubUtils.getProfessions(loginResult);
				userPreferencesInstance.setProfession(professions);

				appContext.getUserPreferencesInstance().setLoginState(true);
				appContext.loginOutHX(true);

				startMain();
			} else if (PubUtils.ResultJson(loginResult).equals("300")) {
				UserInfo info = PubUtils.ResultJsonLoginInfo(loginResult);
				userPreferencesInstance.saveLogin(info);
				// 保存用户擅长领域
				String professions = PubUtils.getProfessions(loginResult);
				userPreferencesInstance.setProfession(professions);
				// For example, a step/status string such as "1,0" gives step "1", which opens
				// ConfirmTwoActivity. Step "11" only shows a toast, and any other step does
				// nothing further.
				step = PubUtils.JsonStepAndStatus(loginResult).split(",")[0];
				if ("0".equals(step)) {
					showShortToast("");
					startActivity(ConfirmOneActvitity.class);

				} else if ("1".equals(step)) {
					showShortToast("");
					startActivity(ConfirmTwoActivity.class);
				} else if ("11".equals(step)) {
					showShortToast("您已认证完成，请耐心等待结果");
				}
			} else if (PubUtils.ResultJson(loginResult).equals("102")) {
				showShortToast("您输入的账号密码有误");
			} else {
				// For any other code the server's data.msg is shown, with a fixed network message
				// when that text is empty.
				try {
					JSONObject jsons = new JSONObject(loginResult);
					String data = jsons.getJSONObject("data").getString("msg");
					if ("".equals(data)) {
						data = "当前网络异常，请稍侯再试";
					}
					showShortToast(data);
				} catch (JSONException e) {
					showShortToast("");
				}
			}
			break;
		case 2:
			showShortToast("");
			break;
		// 第三方登录返回信息Activity直接跳转
		case THIRD_WIN300:
			String result = msg.obj.toString();
			UserInfo info = PubUtils.ResultJsonLoginInfo(result);
			String professions = PubUtils.getProfessions(result);

			saveInfo(info);
			saveProfession(professions);

			// Same step rule as the password-login "300" branch, but started for a result with
			// code 258, so a 272 result from the child reaches onActivityResult.
			step = PubUtils.JsonStepAndStatus(result).split(",")[0];
			if ("0".equals(step)) {
				showToast("");
				Intent intent = new Intent(appContext, ConfirmOneActvitity.class);
				startActivityForResult(intent, 258);
			} else if ("1".equals(step)) {
				showToast("");
				Intent intent = new Intent(appContext, ConfirmTwoActivity.class);
				startActivityForResult(intent, 258);
			} else if ("11".equals(step)) {
				showToast("您已认证完成，请耐心等待结果");
			}
			break;
		// 第三方登录成功之后直接跳转到MainActivity
		case THIRD_WIN100:
			((GrowApplication) appContext.getApplicationContext())
					.loginOutHX(true);
			// The "100" third-party reply is stored like a password login before the login state
			// is set and MainActivity opens.
			UserInfo userInfo = PubUtils.ResultJsonLoginInfo(msg.obj.toString());
			String strPro = PubUtils.getProfessions(msg.obj.toString());

			userPreferencesInstance.setProfession(strPro);
			saveInfo(userInfo);
			userPreferencesInstance.setLoginState(true);
			startMain();
			break;
		// 第三方登录没有注册跳转绑定手机号
		case THIRD_WIN102:
			// "account_type" "3" matches the account type that ThirdLogin sent to the server, and
			// userId is the id field recorded earlier.
			Intent intent = new Intent(appContext, ThridLoginSucActivity.class);
			intent.putExtra("third", 1);
			intent.putExtra("userId", id);
			intent.putExtra("account_type", "3");
			startActivityForResult(intent, 258);
			break;
		case FIND_PASSWORD:
			showShortToast("新密码已经发送到您的手机");
			// Closes the dialog built by showDialog, which must have run before any recovery
			// request.
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void setupViews() {
	}
	
	public void click(View v) {
		switch (v.getId()) {
		case R.id.login_main:
			ViewTool.closeSoftInput(this);
			break;
		case R.id.login:
			ViewTool.closeSoftInput(this);
			username = phoneNumEditText.getText().toString().trim();
			password = passwordNumEditText.getText().toString().trim();
			loginFunction(username, password);
			break;
		case R.id.qucik_register:
			// Request code 258 routes a 272 result from registration into onActivityResult.
			startActivityForResult(RegisterActivity.class, 258);
			break;
		case R.id.forget_password:
			showDialog();
			break;
		case R.id.btn_wechat:
			// WeChat goes through authorize in this activity, while QQ and Weibo run their own
			// login with this activity passed in.
			Wechat wechat = new Wechat(this);
			authorize(wechat);
			break;
		case R.id.btn_QQ:
			QQs qqs = new QQs(this);
			qqs.loginPartyThree();
			break;
		case R.id.btn_WeiBo:
			SinaWeibos weibos = new SinaWeibos(this);
			weibos.loginPartyThree();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // A child screen returning 272 is treated as a completed login: the state is saved and
		 // MainActivity opens.
		 if (resultCode == 272) {
		 appContext.getUserPreferencesInstance().setLoginState(true);
		 appContext.loginOutHX(true);
		 startMain();
		 }
	}

	public void showDialog() {
		View viewDl = LayoutInflater.from(this).inflate(
				R.layout.dialog_findpassword, null);
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The custom layout is placed into the dialog window after show(), replacing the default
		// dialog content.
		dialog.getWindow().setContentView(viewDl);
		final EditText forget_phoneNum = (EditText) viewDl
				.findViewById(R.id.findpw_ed_phonenum);
		forget_phoneNum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing FLAG_ALT_FOCUSABLE_IM on tap lets the input method open for the phone
				// field inside the dialog.
				dialog.getWindow().clearFlags(
						(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM));
			}
		});
		Button btnCancle = (Button) viewDl.findViewById(R.id.findpw_cancle);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colseKeyBoard();
				dialog.dismiss();
				forget_phoneNum.setText("");
			}
		});
		Button btnSend = (Button) viewDl.findViewById(R.id.findpw_send);
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				colseKeyBoard();
				// An empty field shows one toast, and a field that fails PubUtils.isMobil shows
				// another. Only a number that passes both checks is sent to findPassword.
				if (forget_phoneNum.getText().toString().trim().equals("")
						|| forget_phoneNum.getText().toString().trim() == null) {
					PubUtils.toastShowShort(getApplicationContext(), "手机号不能为空!");
				} else {
					if (PubUtils.isMobil(forget_phoneNum.getText().toString()
							.trim())) {
						findPassword(forget_phoneNum.getText().toString()
								.trim());
						phoneNumString = forget_phoneNum.getText().toString();
					} else {
						PubUtils.toastShowShort(getApplicationContext(),
								"请输入正确的手机号后再找回\t!");
					}
				}
			}
		});
	}

	private void colseKeyBoard() {
		ViewTool.closeSoftInput(this);
	}

	public void loginFunction(String username, String password) {
		// Both fields must be non-empty after trimming, and the password must be 6 to 16
		// characters long. For example, a 5-character password is rejected and a 16-character one
		// is sent.
		if (!"".equals(username) && username != null && !"".equals(password)
				&& password != null) {
			if (password.length() >= 6 && password.length() <= 16) {
				sendLogin();
			} else
				PubUtils.toastShowShort(getApplicationContext(), "请输入6到16位的有效密码");
		} else
			PubUtils.toastShowShort(getApplicationContext(), "");
	}

	public void sendLogin() {

		// The progress indicator and the disabled button are both undone in receptionMessage once
		// the worker posts its message.
		showLoadingProgress("", 1);
		login.setEnabled(false);

		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						// Reads the username and password fields that click set just before
						// calling loginFunction.
						msg.obj = ((ServersMessage) mMesg).sendLogin(username,
								password);
						msg.what = 1;
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					} catch (Exception e) {
						strErr = "";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else
					msg.what = NETWORK_NULL;
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Any reply that raises no exception is reported as FIND_PASSWORD; the reply content is not
	 * inspected here.
	 */
	protected void findPassword(final String phone) {
		showLoadingProgress("正在帮您找回密码，请稍后", 1);
		startThread(new Runnable() {

			@Override
			public void run() {

				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						msg.obj = ((ServersMessage) mMesg)
								.sendFindPwd(phone);
						msg.what = FIND_PASSWORD;
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = -5;
						ERR.printStackTrace(e);
					} catch (Exception e) {
						strErr = "";
						msg.what = -5;
						ERR.printStackTrace(e);
					}
				} else
					msg.what = NETWORK_NULL;
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	public void saveInfo(UserInfo info) {
		userPreferencesInstance.saveLogin(info);
	}

	public void saveProfession(String profession) {
		userPreferencesInstance.setProfession(profession);
	}

	@Override
	public void showToast(String str) {
		showShortToast(str);
	}

	public void closeProgress() {
		dismissLoadingProgress();
	}

	// 下面代码是调用集成所需的接口
	private void authorize(Platform plat) {
		// If the platform already holds a valid session with a user id, the server login is called
		// directly. Otherwise this activity is registered as the listener, SSO is enabled, and
		// showUser fetches the profile, which arrives in onComplete.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				String gender = plat.getDb().getUserGender();
				String nickname = plat.getDb().getUserName();
				id = userId;
				ThirdLogin(userId, nickname, gender);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		// Only the user-info action starts the server login; other actions are only printed.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			String gender = platform.getDb().getUserGender();
			String nickname = platform.getDb().getUserName();
			String userId = platform.getDb().getUserId();
			id = userId;
			ThirdLogin(userId, nickname, gender);
		}
		System.out.println(res);
		System.out.println("------User Name ---------"
				+ platform.getDb().getUserName());
		System.out.println("------User ID ---------"
				+ platform.getDb().getUserId());
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Auth errors and cancels only show a toast through handleMessage; no server call follows.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	/***
	 * 第三方登录验证手机号传入第三方唯一标识
	 * 
	 * @param userId
	 * @param nickname
	 * @param gender
	 */
	private void ThirdLogin(String userId, String nickname, String gender) {
		// Runs on a worker thread. A reply without a code key leaves what at 0, which
		// receptionMessage ignores after hiding the progress.
		startThread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						// 此获取字符串内字符串传入第三方的唯一标识id
						String result = ((ServersMessage) mMesg)
								.sendThridLogin(userId, "3", nickname, gender);
						JSONObject jsonObject;
						jsonObject = new JSONObject(result);
						if (jsonObject.has("code")) {
							if ("100".equals(jsonObject.getString("code"))) {
								msg.obj = result;

								msg.what = THIRD_WIN100;
							} else if ("102".equals(jsonObject.getString("code"))) {
								msg.what = THIRD_WIN102;
							} else if ("300".equals(jsonObject.getString("code"))) {
								msg.obj = result;
								msg.what = THIRD_WIN300;
							} else {
								strErr = "第三方登录失败";
								msg.what = 3;
							}
						}
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					} catch (Exception e) {

						strErr = "第三方登录失败";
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

	@Override
	public boolean handleMessage(Message msg) {
		// Handles only the SDK's auth status codes posted through UIHandler, each of which shows a
		// short string-resource toast.
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_LOGIN: {
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();

		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
			System.out.println("-------MSG_AUTH_CANCEL--------");
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
			System.out.println("-------MSG_AUTH_ERROR--------");
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
			System.out.println("--------MSG_AUTH_COMPLETE-------");
		}
			break;
		}
		return false;
	}

}
