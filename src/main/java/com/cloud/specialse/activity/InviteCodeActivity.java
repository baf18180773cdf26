/*
 * Lets the user submit an invite code or skip that step, both of which lead to
 * ConfirmOneActvitity. Submission runs on a worker started by startThread. The worker parses the
 * server's JSON reply and posts a Message whose what is 1 (success), 3 (error text in strErr) or
 * NETWORK_NULL to uIHandler, and receptionMessage acts on it. A result code of 275 from the
 * confirmation screen is passed back to this activity's caller, and this activity then finishes.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.app.exception.NetCodeCloudException;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.utils.PubUtils;
import com.quatabex.expert.R;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.ERR;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteCodeActivity extends BaseHandlerActivity {
	@ViewInject(click = "click", id = R.id.ib_invitecode_topBack)
	private TextView back;
	@ViewInject(click = "click", id = R.id.edt_invitecode)
	private EditText edtInvitecode;
	@ViewInject(click = "click", id = R.id.btnNext)
	private Button btnNext;
	@ViewInject(click = "click", id = R.id.skip)
	private TextView skip;
	@Override
	protected int getLayoutID() {
		return R.layout.activity_invitecode;
	}

	public void click(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.ib_invitecode_topBack:
			defaultFinish();
			break;
		case R.id.skip:
			Intent intent = new Intent(InviteCodeActivity.this, ConfirmOneActvitity.class);
			// Uses the same request code as the success path in receptionMessage, so
			// onActivityResult handles skipped and submitted flows the same way.
			startActivityForResult(intent, 261);
			break;
		case R.id.btnNext:
			if (PubUtils.isNotEmptyString(edtInvitecode.getText()
					.toString())) {
				// Blocks repeated taps while a submission is in flight; receptionMessage makes the
				// button clickable again whatever message arrives.
				btnNext.setClickable(false);
				sendCode();
			} else {
				showShortToast("请输入邀请码");
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void setupViews() {

	}

	private void sendCode() {
		startThread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				mMesg = appContext.getServersMsgInstance();
				if (mMesg != null) {
					try {
						String result = ((ServersMessage) mMesg)
								.sendInviteCode(edtInvitecode
										.getText().toString());
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							// Only the string code "100" counts as success. Any other code takes
							// its text from data.msg. A reply with no code, or one that fails to
							// parse, falls back to a fixed failure text.
							if (jsonObject.has("code")) {
								if (jsonObject.getString("code").equals("100"))
									msg.what = 1;
								else {
									strErr = jsonObject.getJSONObject("data").getString("msg");
									msg.what = 3;
								}
							} else {
								strErr = "邀请码提交失败";
								msg.what = 3;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							strErr = "邀请码提交失败";
							msg.what = 3;
						}
					} catch (NetCodeCloudException e) {
						msg.what = 3;
						// Server-side failures carry their own message in the exception's strErr
						// field, which is shown as is.
						strErr = e.strErr;
						ERR.printStackTrace(e);
					} catch (Exception e) {
						strErr = "当前网络异常，请稍侯再试";
						msg.what = 3;
						ERR.printStackTrace(e);
					}
				} else
					msg.what = NETWORK_NULL;
				if (uIHandler != null)
					uIHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {
		btnNext.setClickable(true);
		switch (msg.what) {
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
			break;
		case 1:
			Intent intent=new Intent(InviteCodeActivity.this,ConfirmOneActvitity.class);
			startActivityForResult(intent, 261);
			break;
		case 3:
			showShortToast(strErr);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 275 is forwarded unchanged with setResult before finishing, so the whole chain of
		// screens can close together.
		if(resultCode==275){
			setResult(275);
			defaultFinish();
		}
	}
}
