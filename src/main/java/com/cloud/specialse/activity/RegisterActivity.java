/*
 * Drives phone-number registration. The user requests an SMS verification code, then fills in the
 * phone, the password twice and the code, and ticks the agreement box. The form is validated on
 * the UI thread before a worker thread calls ServersMessage. Each worker builds a Message with a
 * what code (SEND_CODE, CODE_ERR, 1, 3 or NETWORK_NULL) and posts it to uIHandler.
 * receptionMessage switches on those same codes to update the screen. The fields username, strErr
 * and mMesg are written by worker threads and read afterwards on the UI side. initialized must run
 * before any code is sent, because it creates the countdown timer and the preferences store that
 * the reply branches use.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.UserInfo;
import com.quatabex.expert.R;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.ViewTool;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseHandlerActivity {

	/**
	 * These are the what codes posted by sendCode's worker: success starts the countdown, and
	 * failure shows a toast.
	 */
	protected static final short SEND_CODE = 0x04;
	protected static final short CODE_ERR = 0x12;

	@ViewInject(click = "click", id = R.id.register_main)
	private LinearLayout main;
	@ViewInject(id = R.id.headText)
	TextView headText;
	@ViewInject(click = "click", id = R.id.register_next)
	private LinearLayout registerNext;
	@ViewInject(id = R.id.phoneNum)
	private EditText phoneNumEditText;
	@ViewInject(id = R.id.passwrod)
	private EditText passwrodEditText;
	@ViewInject(id = R.id.password2)
	private EditText password2EditText;
	@ViewInject(id = R.id.emailNum)
	private EditText codeEditText;
	@ViewInject(click = "click", id = R.id.sendMessage)
	private TextView sendMessage;

	String resultStr;
	@ViewInject(id = R.id.check_tiaokuan)
	private CheckBox cbTiaokuan;
	@ViewInject(click = "click", id = R.id.txt_tiaokuan)
	private TextView tvTiaokuan;

	private String username;
	private String password;
	private String passwordAgain;
	/**
	 * Countdown that keeps the send-code button disabled; it is built in initialized with 120000
	 * ms in total and 1000 ms steps.
	 */
	private TimeClock time;
	/**
	 * Optional extras copied from the launching Intent in initialized and passed unchanged to
	 * sendRegister; each stays an empty string when its extra is absent.
	 */
	private String userId = "";
	private String account_type = "";
	SignInPreferences userPreferencesInstance;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_register;
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {
		// Every reply dismisses the loading dialog first, whichever branch follows.
		this.dismissLoadingProgress();
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("");
			break;
		case SEND_CODE:
			sendMessage.setClickable(false);// 将验证码按钮禁用，使之不可点击
			time.start();// 启动计时器
			showShortToast("验证码已下发");
			break;
		case 1:
			resultStr = (String) msg.obj;
			// Status "100" stores the registration response as the login and saves its
			// professions, then opens InviteCodeActivity with request 0X105. This screen stays
			// open and waits for onActivityResult to finish it.
			if (PubUtils.ResultJson(resultStr).equals("100")) {
				UserInfo userInfo = PubUtils.ResultJsonRegisterInfo(resultStr);
				userPreferencesInstance.saveLogin(userInfo);

				String professionCategories = PubUtils
						.getProfessions(resultStr);
				// 保存到Preference中
				userPreferencesInstance.setProfession(professionCategories);
				Intent it = new Intent(RegisterActivity.this,
						InviteCodeActivity.class);
				startActivityForResult(it, 0X105);
			} else if (PubUtils.ResultJson(resultStr).equals("300")) {
				// Status "300" also saves the login and professions, then routes on the first
				// comma-separated field of JsonStepAndStatus; for example "1,2" gives step "1".
				UserInfo userInfo = PubUtils.ResultJsonRegisterInfo(resultStr);
				userPreferencesInstance.saveLogin(userInfo);
				userPreferencesInstance.setProfession(PubUtils.getProfessions(resultStr));

				String stepAndStatus = PubUtils.JsonStepAndStatus(resultStr);
				String[] strings = stepAndStatus.split(",");
				String step = strings[0];// 获取用户认证步骤
				// Steps 0 and 1 open the matching confirmation screen and finish. Step 11 only
				// toasts and finishes. Any other step leaves this screen open with nothing shown.
				if ("0".equals(step)) {
					startActivityForResult(ConfirmOneActvitity.class, 0X105);
					defaultFinish();
				} else if ("1".equals(step)) {
					Intent intent = new Intent(RegisterActivity.this,
							ConfirmTwoActivity.class);
					intent.putExtra("isFromRegister", true);
					startActivityForResult(intent, 0X105);
					defaultFinish();
				} else {
					if ("11".equals(step)) {
						showShortToast("您的账户已认证，请您等待审核结果");
						defaultFinish();
					}
				}
			} else {// 注册失败
				// For any other status the toast text comes from data.msg, and an empty msg shows
				// a network-retry message. A body without that path lands in the JSONException
				// branch.
				try {
					String resultMessage = new JSONObject(resultStr)
							.getJSONObject("data").getString("msg");
					String jsonRtn;
					if ("".equals(resultMessage)) {
						jsonRtn = "当前网络异常，请稍侯再试";
					} else {
						if (resultMessage.contains("")) {
							jsonRtn = "";
						} else {
							jsonRtn = resultMessage;
						}
					}
					showShortToast(jsonRtn);
				} catch (JSONException e) {
					showShortToast("");
				}
			}

			break;
		case CODE_ERR:
			showShortToast("");
			break;
		case 3:
			showShortToast(strErr);
			break;
		default:
			break;
		}
	}

	/**
	 * 返回按钮
	 */
	public void back(View view) {
		// Reports 0X107 to the caller, which differs from the 0X106 sent when onActivityResult
		// closes this screen.
		ViewTool.closeSoftInput(this);
		setResult(0X107);
		defaultFinish();
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void initialized() {
		if (getIntent().hasExtra("userId")) {
			this.userId = getIntent().getStringExtra("userId");
		}
		if (getIntent().hasExtra("account_type")) {
			this.account_type = getIntent().getStringExtra("account_type");
		}
		headText.setText("");
		// 120000 ms at 1000 ms ticks gives a 120-second lock on the send-code button.
		time = new TimeClock(120000, 1000);
		// The cast requires the application object to be a GrowApplication, and both reply
		// branches that save login data depend on this field.
		userPreferencesInstance = ((GrowApplication) appContext)
				.getUserPreferencesInstance();
	}

	/**
	 * 自定义监听事件
	 */
	public void click(View v) {
		switch (v.getId()) {
		case R.id.register_main:
			ViewTool.closeSoftInput(this);
			break;
		case R.id.sendMessage:
			ViewTool.closeSoftInput(this);
			sendMessageCode();
			break;
		case R.id.txt_tiaokuan:
			startActivity(RegisterUserDealActivity.class);
			break;
		case R.id.register_next:
			ViewTool.closeSoftInput(this);
			// Checks run in a fixed order and stop at the first failure: empty fields, phone
			// format, password length, password match, code present, agreement ticked. Only when
			// all pass is register called.
			username = phoneNumEditText.getText().toString().trim();
			password = passwrodEditText.getText().toString().trim();
			passwordAgain = password2EditText.getText().toString().trim();
			if (PubUtils.isNullRegister(username, password, passwordAgain)) {
				PubUtils.toastShowShort(getApplicationContext(), "");
				return;
			}

			else {
				if (!PubUtils.isMobil(username)) {
					PubUtils.toastShowShort(getApplicationContext(), "请输入正确的手机号");
					return;
				} else {
					// Length counts the trimmed text: 5 characters is rejected, 6 and 16 pass, and
					// 17 is rejected.
					if (password.length() < 6 || password.length() > 16) {
						PubUtils.toastShowShort(getApplicationContext(),
								"请输入6到16位的有效密码");
						return;
					} else {
						if (!password.equals(passwordAgain)) {
							PubUtils.toastShowShort(getApplicationContext(),
									"两次的密码输入不一致");
							return;
						} else {
							if (codeEditText.getText().toString().trim() == null
									|| "".equals(codeEditText.getText()
											.toString().trim())) {
								PubUtils.toastShowShort(getApplicationContext(),
										"");
								return;
							} else {
								if (cbTiaokuan.isChecked()) {
									register(
											username,
											password,
											codeEditText.getText().toString()
													.trim());
								} else {
									showShortToast("请阅读协议,并同意!");
									return;
								}

							}
						}
					}
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证码按钮监听
	 */
	public void sendMessageCode() {
		// Stores the phone in the username field, which sendCode's worker reads, so this
		// assignment must happen before sendCode runs.
		username = phoneNumEditText.getText().toString().trim();
		if ("".equals(username) || username == null) {
			PubUtils.toastShowShort(getApplicationContext(), "请输入手机号");
			return;
		} else {
			if (PubUtils.isMobil(username) == false) {
				PubUtils.toastShowShort(getApplicationContext(), "请输入正确的手机号");
				return;
			} else {
				sendCode();
			}
		}
	}

	/**
	 * 注册
	 */
	public void register(final String username, final String password,
			final String codeStr) {
		// The worker calls sendRegister with the form values plus the intent extras. Success posts
		// what 1 with the raw response in obj. An exception posts 3, whose branch toasts strErr.
		// No server instance posts NETWORK_NULL.
		showLoadingProgress("正在注册，请稍后", 1);
		this.startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						msg.obj = ((ServersMessage) mMesg).sendRegister(
								username, password, codeStr, userId,
								account_type);
						msg.what = 1;
					} catch (Exception e) {
						strErr = "";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					msg.what = NETWORK_NULL;
				}
				// Nothing is posted when uIHandler is null, so receptionMessage does not run for
				// this attempt.
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 发送验证码
	 */
	public void sendCode() {
		// Only the phone number is sent here; the code the user later types goes to sendRegister.
		showLoadingProgress("正在发送验证码", 1);
		this.startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						((ServersMessage) mMesg).sendCode(username);
						msg.what = SEND_CODE;
					} catch (Exception e) {
						msg.what = CODE_ERR;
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
	 * 重写 onActivityResult 方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 接受下一页发送的返回码
		if (resultCode == 0X113) {
			// Either result 0X113 or 0x116 from a screen opened here closes registration with
			// 0X106 for the caller.
			setResult(0X106);
			defaultFinish();
		}
		if (resultCode == 0x116) {
			setResult(0X106);
			defaultFinish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 验证码倒计时
	 */
	public class TimeClock extends CountDownTimer {
		/**
		 * Each tick disables the button again and shows the whole seconds left, for example 119500
		 * ms shows 119. onFinish makes the button clickable again once the 120 seconds run out.
		 */
		public TimeClock(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			sendMessage.setText("");
			sendMessage.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			sendMessage.setClickable(false);
			sendMessage.setText(millisUntilFinished / 1000 + "");
		}
	}
}
