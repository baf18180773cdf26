/*
 * Shows the about screen: setupViews fills the version label from the installed package info and
 * makes the phone text start a call, while the base activity's data and message hooks are left
 * empty.
 */
package com.cloud.specialse.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cloud.app.activity.BaseHandlerActivity;
import com.quatabex.expert.R;

import leaf.mo.extend.view.annotation.ViewInject;
import leaf.mo.utils.AppTool;

public class AboutActivity extends BaseHandlerActivity{
	@ViewInject(id = R.id.about_version)
	private TextView tvVersion;
	@ViewInject(id=R.id.headText)
	private TextView headText;
	@ViewInject(id=R.id.tv_phone)
	private TextView tv_phone;
	@Override
	protected int getLayoutID() {
		return R.layout.activity_about;
	}
	@Override
	protected void bindingData() {
		
	}
	@Override
	protected void receptionMessage(Message msg) {
		
	}
	@Override
	protected void setupViews() {
		// versionName is read from the package info at runtime, so the label follows the installed
		// build.
		tvVersion.setText("版本V " + AppTool.getPackageInfo(appContext).versionName);
		
		tv_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// ACTION_CALL dials the tel: number directly instead of only opening the dialer.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + "400-000-0000"));
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void initialized() {
	}
	public void back(View v) {
		this.defaultFinish();
	}
}
