/*
 * Lets a user who arrived through a third-party login either register a new account or link an
 * existing one, forwarding the userId and account_type extras read in initialized. Both choices
 * start a child screen for a result with third=1. onActivityResult translates the child's result
 * code into this screen's own result and then closes.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.quatabex.expert.R;

import leaf.mo.extend.view.annotation.ViewInject;

public class ThridLoginSucActivity extends BaseHandlerActivity {

	@ViewInject(click = "click", id = R.id.ib_thirdloginsuc_topBack)
	private TextView ib_thirdloginsuc_topBack;
	@ViewInject(click = "click", id = R.id.register)
	private Button register;
	@ViewInject(click = "click", id = R.id.relevance)
	private Button relevance;
	private static final int FIND_WIN = 2455;
	private String userid;
	private String  account_type;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_thridloginsuc;
	}

	@Override
	protected void setupViews() {
	}

	@Override
	protected void initialized() {
		// Read once; if the caller left these extras out they are null and are forwarded as null.
		userid = getIntent().getStringExtra("userId");
		account_type = getIntent().getStringExtra("account_type");
	}

	@Override
	protected void bindingData() {

	}


	public void click(View v) {
		switch (v.getId()) {
		case R.id.ib_thirdloginsuc_topBack:
			defaultFinish();
			break;
		case R.id.register:
			// Both buttons send the same three extras; only the target screen and the request code
			// (264 or 0x108) differ.
			Intent intent = new Intent(ThridLoginSucActivity.this, RegisterActivity.class);
			intent.putExtra("third",1);
			intent.putExtra("userId",userid);
			intent.putExtra("account_type", account_type);
			startActivityForResult(intent,264);
			break;
		case R.id.relevance:
			Intent intentregeter = new Intent(ThridLoginSucActivity.this,
					FastRegesterActivity.class);
			intentregeter.putExtra("third",1);
			intentregeter.putExtra("userId",userid);
			intentregeter.putExtra("account_type", account_type);
			startActivityForResult(intentregeter, 0x108);
			break;
		}

	}

	// 将子页面的结果码转换后回传给上一个页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0x106 is passed through unchanged, 0x119 becomes 0x109 and 0x120 becomes 0x110; any
		// other result code keeps this screen open.
		if(resultCode == 0x106){
			setResult(0x106);
			defaultFinish();
		}
		if(resultCode == 0x119){
			setResult(0x109);
			defaultFinish();
		}
		if(resultCode == 0x120){
			setResult(0x110);
			defaultFinish();
		}
	}

	@Override
	protected void receptionMessage(Message msg) {
		switch (msg.what) {
		// Nothing in this screen posts messages, so this only reports a missing connection if the
		// base class sends one.
		case NETWORK_NULL:
			showShortToast("网络没有连接,请连接后重试");
		default:
			break;
		}
	}
}
