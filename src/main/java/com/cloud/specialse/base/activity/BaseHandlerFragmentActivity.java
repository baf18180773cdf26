/*
 * Base activity that gives subclasses a Handler forwarding every message to receptionMessage, a
 * way to run work on a new thread, and teardown on finish. In preliminary the handler is built
 * first, then bindingData runs if the static flag allows it, then the parent's preliminary runs.
 */
package com.cloud.specialse.base.activity;

import android.os.Handler;
import android.os.Message;

import com.cloud.app.activity.ExtendFragmentActivity;
import com.cloud.specialse.control.assist.NetAccessThread;
import com.cloud.specialse.sever.ServersMessage;

import java.lang.ref.WeakReference;

public abstract class BaseHandlerFragmentActivity extends ExtendFragmentActivity {

	protected static final short NETWORK_NULL = -2333;
	protected static final short VALUE_NULL = 2;
	protected static final short VALUE_ERR = 3;
	protected static final short VALUE_WIN = 1;

	/**
	 * Static, so changing it affects every subclass instance created afterwards, not just one
	 * activity.
	 */
	protected static boolean isDefaultBindingData = true;

	protected Handler uIHandler;

	protected ServersMessage mMesg;

	protected String strErr;

	@Override
	protected void preliminary() {
		// Created before bindingData so that data-binding code can already post to uIHandler.
		uIHandler = new wlbHandler(this);
		if (isDefaultBindingData) {
			bindingData();
		}
		super.preliminary();
	}

	protected abstract void bindingData();

	@Override
	protected void initialized() {

	}

	/**
	 * 接收消息，在Handler线程
	 */
	protected abstract void receptionMessage(Message msg);

	private static class wlbHandler extends Handler {

		/**
		 * The weak reference lets a finished activity be collected while messages are still
		 * queued; such messages are then dropped.
		 */
		private final WeakReference<BaseHandlerFragmentActivity> mActivity;

		public wlbHandler(BaseHandlerFragmentActivity activity) {
			mActivity = new WeakReference<BaseHandlerFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				mActivity.get().receptionMessage(msg);
			}
		}
	}

	protected void startThread(Runnable p) {
		NetAccessThread.getInstance().startThread(p);
	}

	@Override
	public void defaultFinish() {
		uIHandler = null;
		mMesg = null;
		super.defaultFinish();
		System.gc(); // 启动java虚拟机内存回收机制
	}
}
