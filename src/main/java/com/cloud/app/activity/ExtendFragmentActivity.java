/*
 * Base for FragmentActivity screens. onCreate registers the activity with the application object,
 * sets the subclass layout, binds annotated fields from the decor view, and then calls setupViews
 * and initialized in that order. The application keeps a list of open activities: this one is
 * added in preliminary, removed in onDestroy, and the whole list is emptied by clearAty when the
 * account is logged in elsewhere. loginOutT only posts a message, so the dialog in HXloginTimeOut
 * is built on the thread the handler was created on, which is the thread that constructed the
 * activity.
 */
package com.cloud.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.cloud.app.control.CloudApplication;

import leaf.mo.extend.view.assist.ViewInjector;

/**
 * 
 * @work 基础父类函数（FragmentActivity版，与BaseCloudActivity相同）
 *
 */
public abstract class ExtendFragmentActivity extends FragmentActivity {

	protected CloudApplication appContext;		// 全局参数对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preliminary();
	}

	/**
	 * 初始化：全局参数、设置布局、注入View、setupViews()、initialized()
	 */
	protected void preliminary() {
		appContext = (CloudApplication) getApplicationContext();
		// This registration is paired with delAty in onDestroy; the application object holds this
		// activity until then.
		appContext.addAty(this);
		setContentView(getLayoutID());
		// Binding must follow setContentView, because the views are looked up in the window's
		// decor view.
		initInjectedView();
		setupViews();
		initialized();
	}

	protected abstract int getLayoutID();

	protected abstract void setupViews();

	protected abstract void initialized();

	/**
	 * Binds the @ViewInject fields of this class and its superclasses up to this one; the named
	 * handlers must be declared on the concrete class (see ViewEventListener).
	 */
	private void initInjectedView() {
		ViewInjector.inject(this, ExtendFragmentActivity.class, getWindow().getDecorView());
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the most recently resumed screen is the one handed to
		// setAPPHintDialogContext.
		appContext.setAPPHintDialogContext(this, true);
		super.onResume();
	}

	/**
	 * @info 销毁窗口,全局参数清理指定aty
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		appContext.delAty(this);
	}

	/**
	 * 关闭窗口
	 */
	public void defaultFinish() {
		finish();
	}

	/**
	 * @info 异地登录-登出操作
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			HXloginTimeOut();
		}
	};

	public void loginOutT() {
		// An empty message is enough, because handleMessage ignores its contents and always shows
		// the dialog.
		mHandler.sendMessage(new Message());
	}

	/**
	 * @info 讯信环信，登录超时
	 */
	public void HXloginTimeOut() {
		// setCancelable(false) forces a choice. OK clears all registered activities and opens the
		// login screen with this activity as context before finishing. Cancel clears them and
		// finishes without opening the login screen.
		new AlertDialog.Builder(this).setMessage("帐号在其他设备上登录,请重新登录")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appContext.clearAty();
						appContext.startLoginAty(ExtendFragmentActivity.this);
						defaultFinish();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						appContext.clearAty();
						defaultFinish();
					}
				}).setCancelable(false).show();
	}

}
