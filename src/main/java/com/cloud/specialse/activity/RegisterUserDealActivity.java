/*
 * Shows the user-agreement screen opened from the registration form. setupViews makes the back
 * control visible, and tapping it finishes the activity.
 */
package com.cloud.specialse.activity;

import android.view.View;
import android.widget.TextView;

import com.quatabex.expert.R;

import leaf.mo.extend.base.ExtendActivity;
import leaf.mo.extend.view.annotation.ViewInject;

/**
 * 类  名：RegisterUserDealActivity<br>
 */
public class RegisterUserDealActivity extends ExtendActivity {

	@ViewInject(click="click",id=R.id.backImg)
	private TextView topLeaf;
	@ViewInject(id=R.id.headText)
	private TextView headText;
	@Override
	protected int getLayoutID() {
		return R.layout.activity_register_user_deal;
	}
	@Override
	protected void setupViews() {
		topLeaf.setVisibility(View.VISIBLE);
	}
	@Override
	protected void initialized() {
		headText.setText("");
	}
	/**
	 * Only the back control is bound to this handler through ViewInject; any other id falls
	 * through.
	 */
	public void click(View v){
		switch (v.getId()) {
		case R.id.backImg:
			defaultFinish();
			break;

		default:
			break;
		}
	}
}
