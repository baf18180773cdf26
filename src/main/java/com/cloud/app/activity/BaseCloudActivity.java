/*
 * Base activity that registers each screen with the application object during setup and removes it
 * on destroy, and points the application's hint dialog context at itself on each resume. It also
 * handles a login made on another device: loginOutT posts an empty message from a new thread to
 * mHandler, whose handleMessage runs HXloginTimeOut on the looper of the thread that built the
 * activity. HXloginTimeOut then shows a dialog that clears the registered screens and finishes
 * this one.
 */
package com.cloud.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.cloud.app.control.CloudApplication;
import com.quatabex.expert.R;

import leaf.mo.extend.base.ExtendActivity;

/**
 * 
 * @work 基础父类函数
 *
 */
public abstract class BaseCloudActivity extends ExtendActivity {
	
	protected CloudApplication appContext;		// 全局参数对象
	
	@Override
	protected void preliminary(){
		// The cast holds only when the running application class is CloudApplication; onResume and
		// onDestroy use appContext, which is first set here.
		appContext = (CloudApplication) getApplicationContext();
		appContext.addAty(this);
		super.preliminary();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		appContext.setAPPHintDialogContext(this, false);
		super.onResume();
	}

	/**
	 * @info 销毁窗口,全局参数清理指定aty
	 * 
	 * @return void
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		appContext.delAty(this);
	}
	
	/**
	 * @info 异地登录-登出操作
	 */
	Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			HXloginTimeOut();
		}
	};
	
	public void loginOutT(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				mHandler.sendMessage(new Message());
			}
		}).start();
	}
	
	/**
	 * @info 讯信环信，登录超时
	 */
	public void HXloginTimeOut(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("").setMessage("帐号在其他设备上登录,请重新登录").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons clear the registered screens and finish this activity; only the
				// positive button opens the login screen first.
				appContext.clearAty();
				appContext.startLoginAty(BaseCloudActivity.this);
				defaultFinish();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				appContext.clearAty();
				defaultFinish();
			}
		}).setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the back key, together with setCancelable(false), keeps the dialog
				// open until one of its two buttons is pressed.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		}).create();
		builder.setCancelable(false);
		builder.show();
	}
	
}
