/*
 * Lets a logged-in user change the password. The confirm button checks the three fields locally
 * and, only if they pass, calls ChangePassword. That method sends the old and new password on a
 * worker thread and turns the server's JSON code into a message code. receptionMessage shows the
 * matching toast on the UI thread and closes the screen on success.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.quatabex.expert.R;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;
import leaf.mo.utils.ViewTool;

import org.json.JSONObject;

public class ChangePasswordAcitivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.headText)
	private TextView headText;
	@ViewInject(id = R.id.oldPwd)
	private EditText oldPwdEditText;
	@ViewInject(id = R.id.newPwd)
	private EditText newPwdEditText;
	@ViewInject(id = R.id.newPwdAgain)
	private EditText newPwdAgainEditText;
	@ViewInject(click = "click", id = R.id.btn_confirmPwd)
	private TextView btn_confirmPwd;
	private String oldPwd;
	private String newPwd;
	private String newPwdAgain;
	private String phone;
	/**
	 * Message code for a rejected old password; it only has to differ from the codes 1, 2 and 3
	 * handled in receptionMessage.
	 */
	protected static final short OLD_PW_ERR = 0x25;
	SignInPreferences userPreferencesInstance;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_changepassword;
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void initialized() {
		userPreferencesInstance = ((GrowApplication) appContext)
				.getUserPreferencesInstance();
		headText.setText("修改密码");
		phone = userPreferencesInstance.getPhoneNo();
	}

	@Override
	protected void setupViews() {

	}

	public void back(View v) {
		this.finish();
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btn_confirmPwd:
			ViewTool.closeSoftInput(this);
			oldPwd = PubUtils.getNullcharacterStr(oldPwdEditText.getText()
					.toString());
			newPwd = PubUtils.getNullcharacterStr(newPwdEditText.getText()
					.toString());
			newPwdAgain = PubUtils.getNullcharacterStr(newPwdAgainEditText
					.getText().toString());
			// Checks run in order and stop at the first failure: missing field, length, mismatch,
			// then same as old. For example, new "abc123" with repeat "abc124" passes the
			// 6-character length check and fails on the mismatch, clearing both new fields.
			if (!PubUtils.isNotEmptyString(oldPwd)
					|| !PubUtils.isNotEmptyString(newPwd)
					|| !PubUtils.isNotEmptyString(newPwdAgain)) {
				showShortToast("请完整填写信息");
			} else if (newPwd.length() < 6 || newPwd.length() > 16) {
				PubUtils.toastShowShort(getApplicationContext(), "请输入6到16位的有效密码");
			} else if (!newPwd.equals(newPwdAgain)) {
				setEmpty();
				showShortToast("2次输入的新密码不一致,请重新输入");
			} else if (oldPwd.equals(newPwd)) {
				setEmpty();
				showToast("原密码和新密码相同，请重新输入新密码");
			} else {
				ChangePassword(oldPwd, newPwd);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only the two new-password fields are cleared; the old password field keeps its text.
	 */
	private void setEmpty() {
		newPwdEditText.setText("");
		newPwdAgainEditText.setText("");
		newPwd = "";
		newPwdAgain = "";
	}

	// 修改密码
	protected void ChangePassword(final String oldPwd, final String newPwd) {

		showLoadingProgress("正在密码修改，请稍后", 1);
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						// 发送消息
						msg.obj = ((ServersMessage) mMesg).sendChangePwd(
								oldPwd, newPwd);
						LL.i("修改——————" + msg.obj.toString());
						// The response is parsed as a JSON object; text that is not JSON throws
						// and falls into the generic catch with the failure text.
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						if (jsonObject.has("code")) {
							// Code "100" means success and "101" a wrong old password; a body with
							// no code field becomes what 3.
							if ("100".equals(jsonObject.getString("code"))) {
								msg.what = 1;
							} else if ("101".equals(jsonObject
									.getString("code"))) {
								msg.what = OLD_PW_ERR;
							}
						} else {
							msg.what = 3;
						}
					} catch (NetCodeCloudException e) {
						strErr = e.strErr;
						msg.what = 3;
						ERR.printStackTrace(e);
					} catch (Exception e) {
						strErr = "修改失败！";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else {
					// NETWORK_NULL means there is no server message instance and is shown as a network
					// error.
					msg.what = NETWORK_NULL;
				}
				if (uIHandler != null) {
					uIHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void receptionMessage(Message msg) {
		// The progress dialog is dismissed first for every result, including codes the switch does
		// not list.
		dismissLoadingProgress();
		switch (msg.what) {
		case 1:
			showShortToast("修改成功");
			defaultFinish();
			break;
		case 2:
			showShortToast("修改失败");
			break;
		case 3:
			showShortToast(strErr);
			break;
		case OLD_PW_ERR:
			showShortToast("原密码错误，请重新修改");
			break;

		case NETWORK_NULL:
			showShortToast("网络连接异常");
			break;
		}
	}
}
