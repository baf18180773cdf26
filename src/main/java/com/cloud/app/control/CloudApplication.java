package com.cloud.app.control;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.cloud.app.activity.BaseCloudActivity;
import com.cloud.app.activity.ExtendFragmentActivity;
import com.cloud.app.assist.CloudFilePath;
import com.cloud.app.assist.NetAccessThread;
import com.cloud.app.broadcast.HXNewMessageBroadcastReceiver;
import com.cloud.app.db.ChatMessageHelper;
import com.cloud.app.db.SystemMsgHelper;
import com.cloud.app.servers.CloudServersMessage;
import com.cloud.app.servers.UserPreferences;
import com.cloud.app.vo.CloudUserInfo;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.util.NetUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import leaf.mo.extend.base.ExtendActivity;
import leaf.mo.extend.control.LeafTestControl;
import leaf.mo.utils.AppTool;
import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

/**
 * java的application
 * 在清单文件中声明
 *
 */
public abstract class CloudApplication extends Application {
	public CloudFilePath cFilePath;
	public int screenWidth;
	public int screenHeight;
	public int dialogWidth;
	public int dialogHeight;
	public boolean isChatBottom = false;//true-->在底部
	public boolean isSignWin = false;
	public boolean isFarmer = false;//true-->农户端，false-->专家端（加载动画）
	protected boolean hasConnectivity;// true: connected false:not connected
	/** 系统消息的操作对象 */
	protected SystemMsgHelper mSystemMsg;
	/** 用户聊天消息的操作对象 */
	protected ChatMessageHelper mChatMsg;
	protected int retryNum = 0;
	/** 单例activity集合 */
	protected HashMap<String, ExtendActivity> singleAty = new HashMap<String, ExtendActivity>();
	protected HXNewMessageBroadcastReceiver newMessageReceiver = null;

	/**
	 * @param aty
	 *            the atyHint to set
	 */
	public void setAPPHintDialogContext(Activity aty,boolean isFragme) {
		this.isFragme = isFragme;
		if(isFragme){
			this.atyHint2 = ((ExtendFragmentActivity) aty);
		}else{
			this.atyHint = ((BaseCloudActivity) aty);
		}
		
	}
	
	/**
	 * Type 1 counts per question uid and type 2 counts under the system key. Type 5 sets the "new"
	 * key to exactly 1 rather than adding to it.
	 */
	public void addNewMessageNumber(int type,String questionuid){
		switch (type) {
		case 1://聊天消息
			Integer chatCount = 0;
			if(newMsgNumberRecord.containsKey(questionuid)){
				chatCount = newMsgNumberRecord.get(questionuid);
				if(chatCount==null)chatCount = 0;
			}
			chatCount++;
			newMsgNumberRecord.put(questionuid,chatCount);
			break;
		case 2://系统消息
			String systemKey = CloudManager.getInstance().getMsgSystemStr();
			Integer systemCount = 0;
			if(newMsgNumberRecord.containsKey(systemKey)){
				systemCount = newMsgNumberRecord.get(systemKey);
				if(systemCount==null)systemCount = 0;
			}
			systemCount++;
			newMsgNumberRecord.put(systemKey,systemCount);
			break;
		case 5://新消息，键为 getMsgNew() + ",," + questionuid
			String newKey = CloudManager.getInstance().getMsgNew();
			newKey += ",,";
			newKey += questionuid;
			newMsgNumberRecord.put(newKey, 1);
			break;

		default:
			break;
		}
	}
	
	public void clearNewMessageNumber(int type,String questionuid){
		switch (type) {
		case 1://聊天消息
			if(newMsgNumberRecord.containsKey(questionuid)){
				Integer count = newMsgNumberRecord.get(questionuid);
				// This sets the local to 0 only when it is non-null. A key mapped to null stays
				// mapped to null.
				if(count!=null)count = 0;
				newMsgNumberRecord.put(questionuid,count);
			}
			// Clearing a chat also removes its matching "new" entry, whose key is getMsgNew() +
			// ",," + uid.
			String newKey = CloudManager.getInstance().getMsgNew();
			newKey += ",,";
			newKey += questionuid;
			if(newMsgNumberRecord.containsKey(newKey)){
				newMsgNumberRecord.remove(newKey);
			}
			break;
		case 2://系统消息
			String systemKey = CloudManager.getInstance().getMsgSystemStr();
			if(newMsgNumberRecord.containsKey(systemKey)){
				Integer count = newMsgNumberRecord.get(systemKey);
				if(count!=null)count = 0;
				newMsgNumberRecord.put(systemKey,count);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Chat count is the total minus the question and system counts. Example: values 3, 1 (new) and
	 * 2 (system) give 6 - 1 - 2 = 3. A null value in the map makes the sum throw.
	 */
	public int getNewMessageChatNumber(){
		//此处本来就是通过消息总数来统计的
		int n = 0;
		Collection<Integer> values = newMsgNumberRecord.values();
		for (Integer integer : values) {
			n += integer.intValue();
		}
		// The total covers every key, so any category not subtracted here is counted as chat.
		n = n-getNewMessageQuestionNumber()-getNewMessageSystemNumber();
		return n;
	}
	
	/**
	 * This is a substring match, not a prefix match. Any key containing getMsgNew() + ",," is
	 * counted.
	 */
	public int getNewMessageQuestionNumber(){
		Integer count = 0;
		String newKeyPrefix = CloudManager.getInstance().getMsgNew();
		newKeyPrefix += ",,";
		Set<String> keySet = newMsgNumberRecord.keySet();
		for (String str : keySet) {
			if(!str.contains(newKeyPrefix))continue;
			Integer value = newMsgNumberRecord.get(str);
			if(value==null)value = 0;
			count += value;
		}
		return count;
	}
	
	public int getNewMessageSystemNumber(){
		Integer count = 0;
		String systemKey = CloudManager.getInstance().getMsgSystemStr();
		if(newMsgNumberRecord.containsKey(systemKey)){
				Integer value = newMsgNumberRecord.get(systemKey);
				if(value==null)value = 0;
				count = value;
		}
		return count;
	}
	

	/**
	 * 用于清理用户信息
	 */
	public void clearUserInfo() {
		// A fresh user object that keeps only the uuid overwrites the saved sign-in, while the
		// token is kept.
		CloudUserInfo uInfo = new CloudUserInfo();
		uInfo.setUuid(mUser.getUserUuid());
		mUser.saveSignIn(uInfo, mUser.getToken());
		mUser.setLoginState(false);
		mUser.setNowHXUser("");//清空nowHxUser，目的为用于之后的登录
		clearNotificationChat("",true);//清空消息通知提示
		clearNotificationSystem();
		clearNotificationNew("",true);
		// Passing false means no re-login. The logout is also skipped if the stored IM name still
		// equals nowHXUser.
		loginOutHX(false);//清空环信数据
	}

	public void showHint(int type) {
		if (isFragme) {
			if (atyHint2 == null)
				return;
			atyHint2.loginOutT();
		} else {
			if (atyHint == null)
				return;
			atyHint.loginOutT();
		}
	}

	public SystemMsgHelper getSystemMsgInstance() {
		return mSystemMsg;
	}

	public ChatMessageHelper getChatMsgInstance() {
		return mChatMsg;
	}

	/**
	 * 是否登陆中
	 * 
	 * @return true：已登录 false：未登录
	 */
	public boolean isLogin() {
		return mUser.getLoginState();
	}

	@Override
	public void onCreate() {
		// The logging flags are set before super.onCreate(), so they hold during all later init.
		LeafTestControl.isErr = false;
		LeafTestControl.isLog = false;
		super.onCreate();
		mInit();
		initialized();
	}

	protected void mInit() {
		transferData = new HashMap<String, Object>();
		// This seeds the last-known state that mConnectivityChanged compares against to detect a
		// change.
		hasConnectivity = AppTool.isNetworkAvailable(this);
		registerReceiver(mConnectivityChanged, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Example: a 1080x1920 screen gives a 972x1280 dialog.
		dialogWidth = screenWidth*9 /10;
		dialogHeight = screenHeight*2 /3;

		if (mSystemMsg == null) {
			mSystemMsg = new SystemMsgHelper(this);
		}
		if (mChatMsg == null) {
			mChatMsg = new ChatMessageHelper(this);
		}
		// 初始化app的存储文件夹
		cFilePath = new CloudFilePath(setAPPBaseFile());
	}

	/**
	 * 设置baseFile初始化，用于子类初始化app的基本文件目录 checked：true
	 * 
	 * @return
	 */
	protected abstract String setAPPBaseFile();

	/**
	 * 通过pid获取进程名 void
	 */
	protected String getAppName(int pID) {
		// Returns null when no running process matches the pid.
		String processName = null;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<RunningAppProcessInfo> i = l.iterator();
		while (i.hasNext()) {
			RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	/**
	 * 初始化环信SDK，不能重复初始化
	 * 
	 * @return
	 */
	protected void initHX() {
		// The SDK must be initialized only once per process.
		EMChat.getInstance().init(this);
		EMChat.getInstance().setAutoLogin(true);
		EMChat.getInstance().setDebugMode(false);// 关闭调试开关
		
		EMChatManager.getInstance().getChatOptions().setShowNotificationInBackgroud(false);
		//不采用系统的振动
		EMChatManager.getInstance().getChatOptions().setNoticedByVibrate(false);
		//不采用系统铃声
		EMChatManager.getInstance().getChatOptions().setNoticeBySound(false);
		
		// The counter map is created only here, so the counter methods throw until initHX() has
		// run.
		newMsgNumberRecord = new HashMap<String, Integer>();
	}

	public HashMap<String,Integer> newMsgNumberRecord;
	/** 转传输数据的容器 */
	protected HashMap<String, Object> transferData;
	/** 判断网络是否连接 */
	protected BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo networkInfo = intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			boolean isConnected = networkInfo != null
					&& networkInfo.isConnected();
			// This fires only on the transition from disconnected to connected.
			if (isConnected != hasConnectivity && isConnected) {//当网络由不能用到能用
				isSignWin = false;
				retryNum = 0;
				if(mUser!=null){
					// retrySignIn() sleeps, so it runs on its own thread and not on the main thread
					// that delivers this broadcast.
					if(mUser.getIsNewApplication())NetAccessThread.getInstance().startThread(new Runnable() {
						@Override
						public void run() {
							retrySignIn();
						}
					});
				}
			}
			hasConnectivity = isConnected;
		}
	};

	public void savaTransferData(String key, Object data) {
		// Saving under an existing key replaces the old value.
		if (transferData.containsKey(key)) {
			transferData.remove(key);
		}
		transferData.put(key, data);
	}

	public Object loadTransferData(String key) {
		return loadTransferData(key, true);
	}

	/**
	 * Returns null when the key is absent. By default the entry is consumed, so a second load
	 * returns null.
	 */
	public Object loadTransferData(String key, boolean isremove) {
		Object obj = null;
		if (transferData.containsKey(key)) {
			if(isremove){
				obj = transferData.remove(key);
			}else{
				obj = transferData.get(key);
			}
			
		}
		return obj;
	}

	/**
	 * 添加单例activity对象 checked:true
	 * 
	 * @param u
	 *            唯一键
	 * @param aty
	 *            对象
	 */
	public void recycleAty_add(String u, ExtendActivity aty) {
		// An existing entry for the key is replaced without finishing the old activity.
		if (singleAty.containsKey(u)) {
			singleAty.remove(u);
		}
		singleAty.put(u, aty);
	}

	/**
	 * 删除单例activity对象 checked:true
	 * 
	 * @param u
	 *            唯一键
	 */
	public void recycleAty_delete(String u) {
		if (singleAty.containsKey(u)) {
			ExtendActivity aty = singleAty.get(u);
			// The stored activity is finished before it is removed. A null entry throws here.
			aty.defaultFinish();
			singleAty.remove(u);
		}
	}

	protected boolean isLoginHx = false;

	private int loginHXCount = 0;
	/**
	 * 用于登录环信后台 checked:true
	 */
	public void loginHX() {
		LL.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>:i"+(loginHXCount++));
		final String name = getUserPreferencesInstance().getImName();
		final String psd = getUserPreferencesInstance().getImPsd();
		LL.w("loginHX--->name:"+name);
		// nowHXUser must be non-null. A null value throws a NullPointerException here, which is
		// not caught below.
		String nowHXUser = mUser.getNowHXUser();
		LL.w("loginHX:---->nowHXUser:"+nowHXUser);
		try {
			//需要判断是否已经登陆上且已经附属上的为当前的环信用户
			if((isLoginHx&&EMChatManager.getInstance().isConnected()&&nowHXUser.equals(name))//界面已经处于登陆成功状态，且已经附属上了
					||"".equals(name))//但需要过滤掉传递过来的name为空的情况
				return;
			
			EMChatManager.getInstance().login(name, psd, new EMCallBack() {
				
				@Override
				public void onSuccess() {
					LL.w("HX-->LOGIN-->win");
					isLoginHx = true;
					mUser.setNowHXUser(name);
					// The listener is registered only after a successful login.
					registerHXStatusListener();//授权后注册状态监听器
				}
				
				@Override
				public void onProgress(int progress, String status) {
					LL.w("HX-->LOGIN-->progress:"+"arg0:"+progress+" msg:"+status);
				}
				
				@Override
				public void onError(int code, String message) {
					LL.w("HX-->LOGIN-->err:"+"arg0:"+code+" errorMsg:"+message);
				}
			});
		} catch (ExceptionInInitializerError e) {
			LL.e("HX-->LOGIN-->"+"ExceptionInInitializerError:"+e.toString());
		} catch (NoClassDefFoundError e1) {
			LL.e("HX-->LOGIN-->"+"NoClassDefFoundError:"+e1.toString());
		}
	}

	/**
	 * 用于注销环信账号,无论之前是否意外退出了app(过滤掉当前的环信账号)
	 * 
	 * @param isReset
	 *            是否根据当前的信息重新登录环信 true:重新登录环信
	 */
	public void loginOutHX(final boolean isReset) {
		String name = getUserPreferencesInstance().getImName();
		String nowHXUser = mUser.getNowHXUser();
		LL.w("..................loginOutHX:"+"name:"+name);
		LL.w("..................nowHXUser:"+nowHXUser);
		// When the stored IM name equals nowHXUser, the logout is skipped and isReset is ignored.
		if (!"".equals(nowHXUser)&&nowHXUser.equals(name)) {
			// 此处选择不退出
			return;
		}
		try {
			if (mEMConnectionListener != null) {
				EMChatManager.getInstance().removeConnectionListener(mEMConnectionListener);// 移除状态监听器
			}
			EMChatManager.getInstance().logout(new EMCallBack() {
	        	@Override
	        	public void onSuccess() {
	        		mUser.setNowHXUser("");//退出成功，在这里更新nowHxUser
	        		LL.w("退出成功");
	        		if(isReset){
	        			// The re-login starts only from the logout success callback, so it never
	        			// runs after a failed logout.
	        			loginHX();//退出成功后再次启动登陆线程
	        		}
	        	}
				@Override
	        	public void onProgress(int progress, String status) {

	        	}

				@Override
	        	public void onError(int code, String message) {
					LL.w("退出失败");
	        	}
			});
		} catch (ExceptionInInitializerError e) {
			LL.e("HX-->LOGIN-->"+"ExceptionInInitializerError:"+e.toString());
		} catch (NoClassDefFoundError e1) {
			LL.e("HX-->LOGIN-->"+"NoClassDefFoundError:"+e1.toString());
		}
	}

	public abstract void signIn();//主要应用与网络未连接到成功处理后再次进一步连接
	public abstract void startNewMessageService(String msg);
	public abstract void startLoginAty(Context context);//此处设置允许跳入登录的Aty
	public abstract Intent setHXNotificationClickIntent();
	protected MyConnectionListener mEMConnectionListener = null;
	/**
	 * 环信消息:用于注册状态监听器
	 */
	protected void registerHXStatusListener(){
		// Removing before adding keeps repeated registrations from stacking duplicate listeners.
		if(mEMConnectionListener == null){
			mEMConnectionListener = new MyConnectionListener();
		}else{
			EMChatManager.getInstance().removeConnectionListener(mEMConnectionListener);
		}
		
		EMChatManager.getInstance().addConnectionListener(mEMConnectionListener);
		EMChat.getInstance().setAppInited();//!!!!!很重要的方法，实现对消息的提示采用状态栏和对话框等
	}
	
	/***
	 * 监听连接状态
	 * 
	 */
	protected class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			LL.i("HX>>>>>>>>>>>>>>>>已连接到服务器");
		}

		@Override
		public void onDisconnected(int error) {
			LL.i("HX>>>>>>>>>>>>>>>>onDisconnected:"+error);
			if (error == -1023) {
				// 帐号已经被移除
				LL.i("HX>>>>>帐号已经被移除");
			} else if (error == -1014) {
				LL.i("HX>>>>>>>帐号在其他设备登陆");
				// 显示帐号在其他设备登陆dialog
				if(isLogin()){
					// clearUserInfo() already calls loginOutHX(false), so logout is attempted
					// twice.
					clearUserInfo();
					loginOutHX(false);
					// As in showHint(), the dialog is shown only when a screen has registered itself.
					if(isFragme){
						if(atyHint2!=null)atyHint2.loginOutT();
						}else{
							if(atyHint!=null)atyHint.loginOutT();
						}
				}
			} else {
				if (NetUtils.hasNetwork(CloudApplication.this)){
					LL.i("HX>>>>>>>连接不到聊天服务器");
				}else{
					LL.i("HX>>>>>>>当前网络不可用，请检查网络设置");
				}
			}
		}
	}

	/**
	 * 百度地图:声明定位client
	 */
	private LocationClient mLocationClient;
	/**
	 * 百度地图:声明定位listener
	 */
	private MyLocationListener mMyLocationListener;

	/**
	 * 百度地图:初始化百度地图
	 */
	protected void initBDMap() {
		// 初始化定位client，提供定位对象、可配置定位SDK参数，启动和关闭定位 响应定位请求，按照定位参数设置执行定位工作
		mLocationClient = new LocationClient(this);
		initLocation();// 给百度定位SDK传入初始化后的参数
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);// 注册定位listener，接收和处理定位结果
	}

	/***
	 * 百度地图:参数设置
	 * 
	 */
	protected void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationMode.Hight_Accuracy);// 定位模式设置
		option.setCoorType("bd0911");// 设置定位结果类型 bd0911 :百度经纬度坐标系 gcj02:国测局经纬度坐标系
		// Request interval, in milliseconds.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);// 返回反地址编译的数据包
		option.setOpenGps(true);// GPS
		option.setLocationNotify(true);// 定位结果回调消息的时候，会在卫星定位有效时按照1秒/1次频率输出GPS定位结果
		option.setIgnoreKillProcess(true);// 定位SDK内部是一个service，并放到了独立进程。 设置在退出的时候不杀死该进程。
		option.setEnableSimulateGps(true);// 启用虚拟GPS
		mLocationClient.setLocOption(option);
	}

	/**
	 * 百度地图:启动定位并请求一次定位
	 */
	public void startBDLocation() {
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	/**
	 * 百度地图:停止定位
	 */
	public void stopBDLocation() {
		mLocationClient.stop();
	}

	/***
	 * 百度地图:监听事件实例类
	 * 
	 */
	protected class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Results are ignored while offline, and location keeps running until a result arrives
			// while online.
			if (hasConnectivity) {
				try {
					String dw_latitude = String.valueOf(location.getLatitude());
					String dw_lontitude = String.valueOf(location.getLongitude());
					LL.i("location.getProvince():" + location.getProvince());
					LL.i("location.getCity():" + location.getCity());
					LL.i("location.getDistrict():" + location.getDistrict());
					String dw_locationStr = "";
					dw_locationStr += location.getProvince().toString();
					dw_locationStr += ".";
					dw_locationStr += location.getCity().toString();
					dw_locationStr += ".";
					dw_locationStr += location.getDistrict().toString();

					// When province and city are equal, the city is dropped, giving
					// "province.district".
					if (location.getProvince().toString().equals(location.getCity().toString())) {
						dw_locationStr = "";
						dw_locationStr += location.getProvince().toString();
						dw_locationStr += ".";
						dw_locationStr += location.getDistrict().toString();
					}
					String dw_currenttime = location.getTime().toString();
					// 为空时使用上次保存的定位数据
					if("".equals(dw_locationStr)){dw_locationStr = getUserPreferencesInstance().getBaiDuLocation();}
					if("".equals(dw_currenttime)){dw_currenttime = getUserPreferencesInstance().getBaiTime();}
					// The stored value is "longitude,latitude", matching how it is saved below.
					if("".equals(dw_lontitude)){dw_lontitude = getUserPreferencesInstance().getLatitudeLongitude().split(",")[0];}
					if("".equals(dw_latitude)){dw_latitude = getUserPreferencesInstance().getLatitudeLongitude().split(",")[1];}
					getUserPreferencesInstance().saveBaiDuLoc(dw_locationStr,dw_currenttime, dw_lontitude+","+dw_latitude);
					// Location stops after the first result that is saved.
					stopBDLocation();
				} catch (Exception e) {
					LL.e("BDLocationListener_ERR:"+e.toString());
					ERR.printStackTrace(e);
					// A result that cannot be read stops location too, so signIn() runs once.
					stopBDLocation();
				}
				// signIn() runs after the online result, even when parsing failed.
				signIn();
			}
		}
	}

	/** 用于宿主的名称对话框 */
	protected BaseCloudActivity atyHint;
	/** fragment类型 */
	protected ExtendFragmentActivity atyHint2;
	
	public boolean isFragme = false;

	//记录当前ui界面的问题列表ID
	public String nowQuestionUUID = "";
	
	//记录当前ui界面的通知列表ID
	public String nowNotificationUUID = "";
	
	public void clearNotificationChat(String uid,boolean isALL){}
	public void clearNotificationSystem(){}
	public void clearNotificationNew(String uid,boolean isALL){}

	public abstract CloudServersMessage getServersMsgInstance();

	public abstract UserPreferences getUserPreferencesInstance();
	
	/**
	 * 当需要在application类中初始化方法则采用此方法
	 */
	protected abstract void initialized();
	
	protected void retrySignIn(){
		// The post-increment allows calls while the counter is 0 through 5. Each reconnect resets
		// the counter.
		if(retryNum++>5)return;
		try {
			// This blocks the calling thread for 2 seconds.
			Thread.sleep(2000);
		} catch (Exception e) {
			ERR.printStackTrace(e);
		}
		// isSignWin is reset to false on reconnect, so a concurrent success can cancel this retry.
		if(!isSignWin){
			signIn();
		}
	}
	
	protected UserPreferences mUser;
	
	private ArrayList<Activity> signAtyList = new ArrayList<Activity>();
	/**
	 * 加载当前的activity到list中
	 * @param aty
	 */
	public void addAty(Activity aty){
		// Re-adding an activity moves it to the end of the list.
		if(signAtyList!=null){
			boolean contains = signAtyList.contains(aty);
			if(contains){
				signAtyList.remove(aty);
			}
			signAtyList.add(aty);
		}
	}
	
	public void delAty(Activity aty){
		if(signAtyList!=null){
			boolean contains = signAtyList.contains(aty);
			if(contains){
				signAtyList.remove(aty);
			}
		}
	}
	
	/**
	 * Activities are finished but not removed from the list, and user info is cleared afterwards.
	 */
	public void clearAty(){
		if(signAtyList!=null){
			int size = signAtyList.size();
			for (int i = 0; i < size; i++) {
				Activity aty = signAtyList.get(i);
				if(aty==null)continue;
				aty.finish();
			}
		}
		clearUserInfo();
	}
	
	public boolean isHasConnectivity(){
		return hasConnectivity;
	}

}
