/*
 * Fragment base that gives subclasses a message channel, loading dialogs and a background-thread
 * launcher. preliminary creates a handler that holds the fragment weakly and forwards messages to
 * receptionMessage, then runs the parent setup and, unless isDefaultBindingData was cleared,
 * bindingData. Loading dialogs are built on the host activity and reused across calls, and
 * defaultFinish releases the handler, message and dialog references before the parent finish.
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

public abstract class BaseHandlerFragment extends BaseCloudFragment{
	
	/** 静态Handler */
	protected Handler uIHandler;
	
	/**
	 * 公用errBuf
	 */
	protected String strErr;
	
	/**
	 * 公用消息体
	 */
	protected CloudServersMessage mMesg;
	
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
	/** 扇叶类*/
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
	
	@Override
	protected void preliminary() {
		// Set before super.preliminary and bindingData, so both already see a handler.
		uIHandler = new mHandler(this); 
		super.preliminary();
		if(isDefaultBindingData){
			bindingData();
		}
	}
	
	protected abstract void receptionMessage(Message msg);
	
	protected abstract void bindingData();
	
	
	/**
	 * Static with a weak reference, so pending messages do not keep a finished fragment alive;
	 * once it is collected, messages are dropped.
	 */
	private static class mHandler extends  Handler {
		private final WeakReference<BaseHandlerFragment>  mFragment;
		
		public mHandler(BaseHandlerFragment fragment){
			mFragment = new WeakReference<BaseHandlerFragment>(fragment);
		}
		
        @Override
        public void handleMessage(Message msg) {
        	 if(mFragment.get()!=null){
        		 mFragment.get().receptionMessage(msg);
        	 }
        }
	}
	
	/**
	 * 等待提示窗口
	 * 
	 * @return void
	 */
	protected void showLoadingProgress(String msg){
		boolean isFamer = appContext.isFarmer;
		// Unlike the activity base, an existing dialog is reused: msg only reaches the
		// constructor, so later calls keep the text passed by the first call.
		if(customProgressDialog==null){
			if(isFamer){
				// getActivity returns null once the fragment is detached, so this must be called
				// while it is attached.
				customProgressDialog = new CustomProgressDialog(getActivity(), msg,R.anim.dialog_farmerloading);
			}else{
				customProgressDialog = new CustomProgressDialog(getActivity(), msg, R.anim.dialog_expertloading);
			}
		}
		customProgressDialog.show();
	}
	
	/**
	 * The id argument is not read; this overload builds and reuses the circle dialog in the same
	 * way.
	 */
	protected void showLoadingProgress(String msg,int id){
		boolean isFamer = appContext.isFarmer;
		if(customProgressCircleDialog==null){
			if(isFamer){
				customProgressCircleDialog = new CustomProgressCircleDialog(getActivity(), msg,true);
			}else{
				customProgressCircleDialog = new CustomProgressCircleDialog(getActivity(), msg,false);
			}
		}
		
		customProgressCircleDialog.show();
	}
	
	/**
	 * 取消等待窗口
	 * 
	 * @return void
	 */
	protected void dismissLoadingProgress(){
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
		// With the dialogs nulled, the next showLoadingProgress builds new ones, so its msg is
		// used.
		uIHandler = null;
		mMesg = null;
		customProgressDialog =null;
		customProgressCircleDialog =null;
		System.gc();
		super.defaultFinish();
	}

}
