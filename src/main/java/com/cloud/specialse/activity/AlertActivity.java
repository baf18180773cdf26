/*
 * Lets the user switch two notification preferences on or off. setupViews loads both toggles from
 * the user preferences before attaching the shared listener, so restoring the saved state does not
 * write it back. Each later change is saved at once by that listener, which picks the preference
 * by the button's id.
 */
package com.cloud.specialse.activity;

import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cloud.app.activity.BaseHandlerActivity;
import com.cloud.specialse.app.control.GrowApplication;
import com.quatabex.expert.R;

import leaf.mo.extend.view.annotation.ViewInject;

public class AlertActivity extends BaseHandlerActivity {
	@ViewInject(id = R.id.headText)
	private TextView headText;
	@ViewInject(click = "click", id = R.id.togBtn_expertsRespond)
	private ToggleButton expertsRespond;
	@ViewInject(click = "click", id = R.id.togBtn_messageNotice)
	private ToggleButton systemRespond;

	@Override
	protected int getLayoutID() {
		return R.layout.activity_alerts;
	}

	@Override
	protected void setupViews() {
		expertsRespond.setChecked(((GrowApplication) appContext)
				.getUserPreferencesInstance().getExpertsRespond());
		systemRespond.setChecked(((GrowApplication) appContext)
				.getUserPreferencesInstance().getSystemRespond());
		expertsRespond.setOnCheckedChangeListener(checkedChangeListener);
		systemRespond.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	protected void initialized() {
		super.initialized();
		headText.setText("消息通知");
	}

	@Override
	protected void bindingData() {

	}

	@Override
	protected void receptionMessage(Message msg) {

	}

	public void back(View v) {
		this.finish();
	}

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// togBtn_messageNotice writes the system respond preference, not an expert one; a
			// button id not listed here is ignored.
			switch (buttonView.getId()) {
			case R.id.togBtn_expertsRespond:
				((GrowApplication) appContext).getUserPreferencesInstance()
						.setExpertsRespond(isChecked);
				break;
			case R.id.togBtn_messageNotice:
				((GrowApplication) appContext).getUserPreferencesInstance()
						.setSystemRespond(isChecked);
				break;

			}

		}
	};
}
