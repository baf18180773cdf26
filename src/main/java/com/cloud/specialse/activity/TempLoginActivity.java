/*
 * Shows a phone-and-password login form, checks the input on the UI thread, and runs the login or
 * password-recovery request on a worker thread via startThread. The worker posts a Message to
 * uIHandler, and receptionMessage acts on its what code. isLodingData is set before each request
 * and cleared in receptionMessage, so taps while a request is pending are ignored. If the stored
 * login state is already true, initialized goes straight to MainActivity. Otherwise it caches the
 * preferences object that analysisData later writes the returned user info into.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.activitys.MainActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.cloud.specialse.vo.UserInfo;
import com.quatabex.expert.R;

import leaf.mo.extend.view.Dialog.LeafDialog;
import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.StringTool;
import leaf.mo.utils.ViewTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 登陆界面
 */
public class TempLoginActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.topText)
	private TextView topText;
	@ViewInject(id = R.id.lyt_temp_login)
	private LinearLayout lytBack;

	@ViewInject(click = "click", id = R.id.btn_login)
	private Button btnLogin;
	@ViewInject(click = "click", id = R.id.quickregister)
	private Button btnRegister;
	@ViewInject(click = "click", id = R.id.findpassword)
	private Button btnFindPassword;
	@ViewInject(id = R.id.ed_username)
	private EditText etName;
	@ViewInject(id = R.id.ed_password)
	private EditText etPassword;
	String phoneNumString;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_login_temp;
	}

	@Override
	protected void setupViews() {
		initTemp2Style();
	}

	/**
	 * Performs the same steps as initTemp2Style but with the z_temp_ resource set, so swapping the
	 * call in setupViews switches the whole look.
	 */
	private void initTempStyle() {
		topText.setText("");
		// 登陆背景图更改
		lytBack.setBackgroundResource(R.drawable.z_temp_login_bg);
		topText.setBackgroundResource(R.color.temp_login_top);
		
		// 输入框
		etName.setBackgroundResource(R.drawable.z_temp_login_username_edit);
		// setCompoundDrawables draws nothing for a drawable without bounds, so each icon is first
		// given its own minimum size.
		Drawable etNameLeaf = getResources().getDrawable(R.drawable.z_temp_ic_mobile);
		etNameLeaf.setBounds(0, 0, etNameLeaf.getMinimumWidth(),
				etNameLeaf.getMinimumHeight());
		etName.setCompoundDrawables(etNameLeaf, null, null, null);
		etPassword.setBackgroundResource(R.drawable.z_temp_login_username_edit);
		Drawable etPasswordLeaf = getResources().getDrawable(R.drawable.z_temp_ic_lock);
		etPasswordLeaf.setBounds(0, 0, etPasswordLeaf.getMinimumWidth(),
				etPasswordLeaf.getMinimumHeight());
		etPassword.setCompoundDrawables(etPasswordLeaf, null, null, null);
		// 登陆按钮
		btnLogin.setBackgroundResource(R.drawable.z_temp_login_login_btn);
		// 快速注册按钮
		btnRegister.setTextColor(getResources().getColor(R.color.temp_login_text));
	}

	private void initTemp2Style(){
		topText.setText("");
		// 登陆背景图更改
		lytBack.setBackgroundResource(R.drawable.z_temp2_login_bg);
		topText.setBackgroundResource(R.color.temp2_login_top);
		
		// 输入框
		etName.setBackgroundResource(R.drawable.z_temp2_login_username_edit);
		Drawable etNameLeaf = getResources().getDrawable(R.drawable.z_temp2_ic_mobile);
		etNameLeaf.setBounds(0, 0, etNameLeaf.getMinimumWidth(),
				etNameLeaf.getMinimumHeight());
		etName.setCompoundDrawables(etNameLeaf, null, null, null);
		etPassword.setBackgroundResource(R.drawable.z_temp2_login_username_edit);
		Drawable etPasswordLeaf = getResources().getDrawable(R.drawable.z_temp2_ic_lock);
		etPasswordLeaf.setBounds(0, 0, etPasswordLeaf.getMinimumWidth(),
				etPasswordLeaf.getMinimumHeight());
		etPassword.setCompoundDrawables(etPasswordLeaf, null, null, null);
		// 登陆按钮
		btnLogin.setBackgroundResource(R.drawable.z_temp2_login_login_btn);
		// 快速注册按钮
		btnRegister.setTextColor(getResources().getColor(R.color.temp2_login_text));
	}
	@Override
	protected void initialized() {
		// A saved login skips the form entirely and leaves through defaultFinish.
		if (appContext.getUserPreferencesInstance().getLoginState()) {
			startActivity(MainActivity.class);
			defaultFinish();
		} else {
			// Set only on the not-logged-in path; analysisData depends on it, and it is reached
			// only after a login sent from this form.
			userPreferencesInstance = ((GrowApplication) appContext)
					.getUserPreferencesInstance();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {
		// Every reply clears the progress and the busy flag first, whatever its code, so a failed
		// request unlocks the next tap.
		dismissLoadingProgress();
		isLodingData = false;
		switch (msg.what) {
		// Code 1 comes only from sendLogin, with the raw response string in msg.obj.
		case 1:
			analysisData((String) msg.obj);
			break;
		// Code 3 is a failure from either request; strErr was filled on the worker thread before
		// the message was posted.
		case 3:
			showShortToast(strErr);
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		// FIND_WIN comes only from findPassword, which is reached only from the dialog's send
		// button, so the dialog exists by then.
		case FIND_WIN:
			showShortToast("新密码已经发送到您的手机");
			dialog.dismiss();
			break;
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
		default:
			break;
		}
	}

	public void click(View v) {
		ViewTool.closeSoftInput(this);
		switch (v.getId()) {
		case R.id.btn_login:
			// The username is trimmed but the password is not, so spaces count toward the length
			// check; "abc12" (5 characters) is rejected and "abc123" passes.
			String username = etName.getText().toString().trim();
			String password = etPassword.getText().toString();
			// Checks run in order and only the first failure is shown; an empty username hides
			// every other problem.
			if (TextUtils.isEmpty(username)) {
				showShortToast("用户名不能为空");
			} else if (TextUtils.isEmpty(password)) {
				showShortToast("密码不能为空");
			} else if (password.length() < 6) {
				showShortToast("请输入6位以上密码");
			} else if (!StringTool.isPhone2(username)) {
				showShortToast("请输入正确的手机号");
			} else {
				sendLogin(username, password);
			}
			break;
		case R.id.quickregister:
			// onActivityResult only forwards to super, so the result for request code 258 is not
			// acted on here.
			startActivityForResult(RegisterActivity.class, 258);
			break;
		case R.id.findpassword:
			initDialog();
			dialog.show();
			break;
		}

	}

	private LeafDialog dialog;

	/**
	 * Builds the dialog once and reuses it, so the same views, including any text typed in the
	 * phone field, survive between openings.
	 */
	private void initDialog() {
		if (dialog == null) {
			View layout = LayoutInflater.from(this).inflate(
					R.layout.dialog_findpassword, null);
			dialog = new LeafDialog(this);
			dialog.setContentView(layout);
			final EditText phoneNum = (EditText) layout
					.findViewById(R.id.findpw_ed_phonenum);
			phoneNum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the alt-focusable-IM flag when the field is tapped so the soft
					// keyboard can attach to the field inside the dialog.
					dialog.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				}
			});
			layout.findViewById(R.id.findpw_cancle).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewTool.closeSoftInput(TempLoginActivity.this);

							dialog.dismiss();
						}
					});
			layout.findViewById(R.id.findpw_send).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewTool.closeSoftInput(TempLoginActivity.this);
							// 发送更改密码的验证码，
							// 判断手机号是否正确。

							String phone = phoneNum.getText().toString().trim();

							// Same order as the login form: an empty phone number is reported
							// before its format is checked.
							if (TextUtils.isEmpty(phone)) {
								showShortToast("手机号不能为空!");
							} else if (!StringTool.isPhone2(phone)) {
								showShortToast("请输入正确的手机号!");
							} else {
								findPassword(phone);
							}
						}
					});

		}
	}

	/**
	 * Kept distinct from the codes 1 and 3 that receptionMessage also handles.
	 */
	private static final int FIND_WIN = 2455;

	protected void findPassword(final String phone) {
		// Reuses the shared busy flag, so a recovery request and a login request cannot run at the
		// same time.
		if (!isLodingData) {
			isLodingData = true;
			showLoadingProgress("正在帮您找回密码，请稍后", 1);
			startThread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					mMesg = appContext.getServersMsgInstance();
					// A null server object means no connection; the reply then carries
					// NETWORK_NULL and no request is made.
					if (mMesg != null) {
						try {
							((ServersMessage) mMesg).sendFindPwd(phone);
							msg.what = FIND_WIN;
						} catch (NetCodeCloudException e) {
							// A NetCodeCloudException supplies its own message text; any other
							// exception gets a fixed message.
							strErr = e.strErr;
							msg.what = 3;
							ERR.printStackTrace(e);
						} catch (Exception e) {
							strErr = "发送验证码失败";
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
	}

	/**
	 * Follows the same worker pattern as findPassword, but success puts the server's response
	 * string in msg.obj for analysisData.
	 */
	private void sendLogin(final String phone, final String password) {
		if (!isLodingData) {
			isLodingData = true;
			showLoadingProgress("", 1);
			startThread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					mMesg = appContext.getServersMsgInstance();
					if (mMesg != null) {
						try {
							msg.obj = ((ServersMessage) mMesg).sendLogin(phone,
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
					} else {
						msg.what = NETWORK_NULL;
					}
					if (uIHandler != null) {
						uIHandler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * Holds the first comma-separated part of the step-and-status value from a code-300 reply.
	 */
	private String step = "";
	private SignInPreferences userPreferencesInstance;

	private void analysisData(String result) {
		// Code 100 saves the user info and professions and sets the login state before leaving, so
		// the next launch skips the form in initialized.
		if (PubUtils.ResultJson(result).equals("100")) {
			UserInfo info = PubUtils.ResultJsonLoginInfo(result);
			userPreferencesInstance.saveLogin(info);
			String professions = PubUtils.getProfessions(result);
			userPreferencesInstance.setProfession(professions);
			appContext.getUserPreferencesInstance().setLoginState(true);
			startActivity(MainActivity.class);
			appContext.loginOutHX(true);
			defaultFinish();
		} else if (PubUtils.ResultJson(result).equals("300")) {
			// Code 300 saves the user info and professions but not the login state, so the next
			// launch shows the form again.
			UserInfo	info = PubUtils.ResultJsonLoginInfo(result);
			userPreferencesInstance.saveLogin(info);
			String professions = PubUtils.getProfessions(result);
			userPreferencesInstance.setProfession(professions);
			
			// 认证步骤决定跳转到哪个认证页面
			step = PubUtils.JsonStepAndStatus(result).split(",")[0];
			if ("0".equals(step)) {
				showShortToast("");
				startActivity(ConfirmOneActvitity.class);
			}else if ("1".equals(step)) {
				showShortToast("");
				startActivity(ConfirmTwoActivity.class);
			}else if ("11".equals(step)) {
				showShortToast("您已认证完成，请耐心等待结果");
			}

		} else if (PubUtils.ResultJson(result).equals("102")) {
			showShortToast("您输入的账号密码有误");
		} else {
			// Any other code shows data.msg from the reply; an empty msg is replaced by a network
			// message, and a missing data or msg key throws a JSONException that is caught below.
			String errorMsg = "";
			try {
				JSONObject json = new JSONObject(result);
				JSONObject data = json.getJSONObject("data");
				errorMsg = data.getString("msg");
				if ("".equals(errorMsg)) {
					errorMsg = "当前网络异常，请稍侯再试";
				}
				showShortToast(errorMsg);
			} catch (JSONException e) {
				showShortToast("");
			}
		}
	}

}
