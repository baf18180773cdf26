/*
 * Abstract activity base that gives subclasses a main-thread message channel, two kinds of loading
 * dialog and a background-thread launcher. preliminary creates uIHandler, which holds only a weak
 * reference to the activity, then runs the parent setup and, unless isDefaultBindingData was
 * cleared, bindingData. Messages sent to uIHandler reach receptionMessage while the activity is
 * still reachable. The short constants give subclasses shared status codes, and defaultFinish
 * drops the handler, message and dialog references before the parent finish runs.
 */
package com.cloud.app.activity;

import android.os.Handler;
import android.os.Message;

import com.cloud.app.assist.NetAccessThread;
import com.cloud.app.servers.CloudServersMessage;
import com.cloud.app.utils.CustomProgressCircleDialog;
import com.cloud.app.utils.CustomProgressDialog;
import com.selrabex.app.R;

import java.lang.ref.WeakReference;

/**
 * @word BaseActivity
 *
 */

public abstract class BaseHandlerActivity extends BaseCloudActivity{
	/**
	 * 数据状态：数据最终
	 */
	protected static final short VALUE_WIN = 1;
	/**
	 * 数据状态：无数据
	 */
	protected static final short VALUE_NULL = 2;
	/**
	 * 数据状态：数据错误
	 */
	protected static final short VALUE_ERR = 3;
	/**
	 * 数据状态：登录错误
	 */
	protected static final short LOGIN_ERR = 4;
	
	
	/**
	 * 网络状态：网络异常
	 */
	protected static final short NETWORK_NULL = -2333;
	
	/** 默认加载类窗口*/
	protected CustomProgressDialog customProgressDialog;
	/** 扇叶网络加载类窗口*/
	protected CustomProgressCircleDialog customProgressCircleDialog;
	
	/** 
	 * 默认绑定数据 
	 * （回调方法：在preliminary方法中调用bindingData方法）
	 */
	protected boolean isDefaultBindingData = true;
	
	/** 
	 * 数据加载判断（主用于返回键判断）
	 */
	protected boolean isLodingData = false;
	
	/***************************************************************************
	 * 公用变量
	 ***************************************************************************/
	
	/** 静态Handler */
    protected Handler uIHandler;
	
	/**
	 * 公用消息体
	 */
	protected CloudServersMessage mMesg;
	
	/**
	 * 公用errBuf
	 */
	protected String strErr;
	
	
	@Override
	protected void preliminary() {
		// Created before super.preliminary and bindingData, so code in both already finds
		// uIHandler set.
		uIHandler = new mHandler(this); 
		super.preliminary();
		// A subclass skips this call by setting isDefaultBindingData to false before preliminary
		// runs.
		if(isDefaultBindingData){
			bindingData();
		}
	}
	
	@Override
	protected void initialized() {}
	
	@Override
	protected boolean backKeyDown() {
		// Clears the loading flag before the parent back-key handling decides the result.
		isLodingData=false;
		return super.backKeyDown();
	}
	
	
	/**
	 * Static with a weak reference, so a queued message does not keep a finished activity in
	 * memory; once the activity is collected, its messages are dropped.
	 */
	private static class mHandler extends  Handler {
		private final WeakReference<BaseHandlerActivity>  mActivity;
		
		public mHandler(BaseHandlerActivity activity){
			mActivity = new WeakReference<BaseHandlerActivity>(activity);
		}
		
        @Override
        public void handleMessage(Message msg) {
        	 if(mActivity.get()!=null){
        		 mActivity.get().receptionMessage(msg);
        	 }
        }
	}
	
	protected abstract void bindingData();
	
	protected abstract void receptionMessage(Message msg);
	
	/**
	 * 等待提示窗口
	 * 
	 * @return void
	 */
	protected void showLoadingProgress(String msg){
		
		boolean isFamer = appContext.isFarmer;
		// Each call dismisses and replaces any existing default dialog, so the newest msg is
		// always the one shown; the animation is picked by the application's isFarmer flag.
		if(customProgressDialog!=null){
			customProgressDialog.dismiss();
			customProgressDialog=null;
		}
		if(isFamer){
			customProgressDialog = new CustomProgressDialog(this, msg,R.anim.dialog_farmerloading);
		}else{
			customProgressDialog = new CustomProgressDialog(this, msg,R.anim.dialog_expertloading);
		}
		customProgressDialog.show();
	}
	
	/**
	 * The id argument is not read; it only selects this overload, which shows the circle dialog,
	 * again replacing any earlier one.
	 */
	protected void showLoadingProgress(String msg,int id){
		boolean isFamer = appContext.isFarmer;
		if(customProgressCircleDialog!=null){
			customProgressCircleDialog.dismiss();
			customProgressCircleDialog=null;
		}
		if(isFamer){
			customProgressCircleDialog = new CustomProgressCircleDialog(this, msg,true);
		}else{
			customProgressCircleDialog = new CustomProgressCircleDialog(this, msg,false);
		}
		customProgressCircleDialog.show();
	}
	
	/**
	 * 取消等待窗口
	 * 
	 * @return void
	 */
	protected void dismissLoadingProgress(){
		// Both dialogs are dismissed but the references are kept, so a later showLoadingProgress
		// dismisses them once more before replacing them.
		if(customProgressDialog!=null){
			customProgressDialog.dismiss();
		}
		if(customProgressCircleDialog!=null){
			customProgressCircleDialog.dismiss();
		}
	}
	
	/**
	 * @info 启动线程
	 */
	protected void startThread(Runnable rb){
		NetAccessThread.getInstance().startThread(rb);
	}
	
	@Override
	public void defaultFinish() {
		// After this, uIHandler is null, so code that posts to it later must check for null first.
		uIHandler = null;
		mMesg = null;
		customProgressDialog =null;
		customProgressCircleDialog =null;
		System.gc();
		super.defaultFinish();
	}

}
