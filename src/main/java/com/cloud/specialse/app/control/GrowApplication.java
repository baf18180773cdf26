/*
 * Application object for the expert side. It sets the app's base folder and installs a
 * SignInPreferences whose saveLogin also signs in. In the app's main process only, it starts
 * initHX, registers the new-message receiver and runs initBDMap. Sign-in runs signInTask, either
 * on NetAccessThread or on a fresh thread that the login path waits on. Success sets isSignWin and
 * calls loginHX; failure calls retrySignIn. Pushed questions are kept in newAnswerMap, which is
 * locked on itself. The home screen is told of new ones by broadcast, and each kind of
 * notification is cancelled by its own fixed id.
 */
package com.cloud.specialse.app.control;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.text.TextUtils;

import com.cloud.app.assist.NetAccessThread;
import com.cloud.app.broadcast.HXNewMessageBroadcastReceiver;
import com.cloud.app.control.CloudApplication;
import com.cloud.app.control.CloudManager;
import com.cloud.app.vo.CloudChatMessageVO;
import com.cloud.specialse.activity.MessageCenterActivity;
import com.cloud.specialse.activity.TempLoginActivity;
import com.cloud.specialse.control.assist.SignInPreferences;
import com.cloud.specialse.sever.DistributeChatMessageService;
import com.cloud.specialse.sever.ServersMessage;
import com.cloud.specialse.vo.UserInfo;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

/**
 * 专家端的application
 * 在清单文件中声明
 *
 */
public class GrowApplication extends CloudApplication {

	/** 聊天消息的通知id */
	public static final int NOTIFICATION_CHAT = 101;
	/** 系统消息的通知id */
	public static final int NOTIFICATION_SYSTEM = 102;
	/** 新问题推送的通知id */
	public static final int NOTIFICATION_NEW = 105;
	/** 登录后等待签到的最长毫秒数 */
	private static final long SIGN_IN_WAIT = 5000;

	/**
	 * Created lazily in getServersMsgInstance under the application's lock, then shared by every
	 * caller.
	 */
	private ServersMessage mServersMsg;

	/** 有未处理的新问题推送 */
	public boolean isNewAnswerMsg = false;
	/** 问答聊天界面处于前台时为true，新聊天消息改为广播给界面 */
	private boolean isChatBroadcast = false;
	/** 首页处于前台时为true，新问题推送时广播给首页 */
	private boolean isHomeBroadcast = false;
	/**
	 * Pushed questions waiting to be grabbed, in arrival order. Each key is
	 * "receivedMillis,questionUUID,expiredSeconds"; the first message of each list is the question.
	 */
	private LinkedHashMap<String, ArrayList<CloudChatMessageVO>> newAnswerMap = new LinkedHashMap<String, ArrayList<CloudChatMessageVO>>();

	@Override
	protected String setAPPBaseFile() {
		// getExternalFilesDir returns null when external storage is not available, so the internal
		// files folder is used instead; either way the result is that folder plus "grow".
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		return new File(dir, "grow").getPath();
	}

	@Override
	protected void initialized() {
		// saveLogin is hooked so that every saved login, registration or third-party login signs
		// in. super runs first so the token is already stored when signInAfterLogin reads it.
		mUser = new SignInPreferences(this) {
			@Override
			public void saveLogin(UserInfo user) {
				super.saveLogin(user);
				signInAfterLogin();
			}
		};
		// The location SDK runs a remote process of its own; the SDKs start only in the app's
		// main process.
		String processName = getAppName(Process.myPid());
		// A null name or one that differs from the package name marks a secondary process. It
		// returns here with mUser set but none of the SDKs, the receiver or initBDMap started.
		if (processName == null || !processName.equals(getPackageName())) {
			return;
		}
		initHX();
		newMessageReceiver = new HXNewMessageBroadcastReceiver();
		// Registered after initHX so the action is read from a chat manager that is already set
		// up.
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		registerReceiver(newMessageReceiver, intentFilter);
		initBDMap();
	}

	@Override
	public ServersMessage getServersMsgInstance() {
		// null means no network; callers report it to the user.
		if (!hasConnectivity) {
			return null;
		}
		// hasConnectivity is checked before the lock, so an instance that already exists is still
		// withheld (null is returned) while the connection is down.
		synchronized (this) {
			if (mServersMsg == null) {
				mServersMsg = new ServersMessage(this);
			}
		}
		return mServersMsg;
	}

	@Override
	public SignInPreferences getUserPreferencesInstance() {
		return (SignInPreferences) mUser;
	}

	/**
	 * 签到：有登录凭证（含认证未完成的专家）时在网络线程中签到
	 */
	@Override
	public void signIn() {
		// Without a token nothing is queued and isSignWin keeps its value.
		if (TextUtils.isEmpty(mUser.getToken())) {
			return;
		}
		NetAccessThread.getInstance().startThread(signInTask);
	}

	/**
	 * 登录、注册或第三方登录保存了凭证后签到，签到结束（最多等SIGN_IN_WAIT毫秒）才返回：
	 * 随后打开的认证第二步和资料编辑读取签到保存的品种目录
	 */
	private void signInAfterLogin() {
		if (TextUtils.isEmpty(mUser.getToken())) {
			return;
		}
		// A plain thread is used instead of NetAccessThread so that join can bound the wait. After
		// 5000 ms join returns even if sign-in is still running; the thread carries on in the
		// background. An interrupt is only logged.
		Thread signing = new Thread(signInTask);
		signing.start();
		try {
			signing.join(SIGN_IN_WAIT);
		} catch (InterruptedException e) {
			ERR.printStackTrace(e);
		}
	}

	/** 签到，成功后登录环信，失败则重试 */
	private final Runnable signInTask = new Runnable() {
		@Override
		public void run() {
			// No connectivity ends the task here without calling retrySignIn.
			ServersMessage mMesg = getServersMsgInstance();
			if (mMesg == null) {
				return;
			}
			try {
				mMesg.sendSignIn();
				// Set only when sendSignIn returns without throwing. Any exception, including one
				// from loginHX, goes to retrySignIn.
				isSignWin = true;
				LL.i("signIn-->win");
				loginHX();
			} catch (Exception e) {
				LL.e("signIn-->err:" + e.toString());
				ERR.printStackTrace(e);
				retrySignIn();
			}
		}
	};

	@Override
	public void startNewMessageService(String msg) {
		Intent intent = new Intent(this, DistributeChatMessageService.class);
		// The raw message text travels to DistributeChatMessageService under the "TEXT" extra.
		intent.putExtra("TEXT", msg);
		startService(intent);
	}

	@Override
	public void startLoginAty(Context context) {
		Intent intent = new Intent(context, TempLoginActivity.class);
		// A non-Activity context such as this application or a service can only start an activity
		// in a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	public Intent setHXNotificationClickIntent() {
		Intent intent = new Intent(this, MessageCenterActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	public void clearNotificationChat(String uid, boolean isALL) {
		cancelNotification(NOTIFICATION_CHAT);
	}

	@Override
	public void clearNotificationSystem() {
		cancelNotification(NOTIFICATION_SYSTEM);
	}

	@Override
	public void clearNotificationNew(String uid, boolean isALL) {
		cancelNotification(NOTIFICATION_NEW);
	}

	private void cancelNotification(int id) {
		NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		manager.cancel(id);
	}

	public void setChatBroadcast(boolean isChatBroadcast) {
		this.isChatBroadcast = isChatBroadcast;
	}

	public boolean isChatBroadcast() {
		return isChatBroadcast;
	}

	public void setHomeBroadcast(boolean isHomeBroadcast) {
		this.isHomeBroadcast = isHomeBroadcast;
	}

	/**
	 * 保存新推送的问题，首页在前台时通知首页
	 * 
	 * @param key
	 *            接收时间,问题ID,有效秒数
	 * @param list
	 *            问题及其追问
	 */
	public void addNewAnswer(String key, ArrayList<CloudChatMessageVO> list) {
		// put with a key that is already present replaces the list but keeps the key's first place
		// in arrival order.
		synchronized (newAnswerMap) {
			newAnswerMap.put(key, list);
		}
		// The question is stored whether or not the home screen is listening; only the broadcast
		// depends on the flag.
		if (isHomeBroadcast) {
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.selrabex.home.chat.new");
			sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * Returns null when the key is absent.
	 */
	public ArrayList<CloudChatMessageVO> getNewAnswer(String key) {
		synchronized (newAnswerMap) {
			return newAnswerMap.get(key);
		}
	}

	/**
	 * A copy in arrival order, so callers may remove keys while they walk it.
	 */
	public Set<String> getNewAnswerKey() {
		synchronized (newAnswerMap) {
			return new LinkedHashSet<String>(newAnswerMap.keySet());
		}
	}

	/**
	 * 清除所有新推送的问题及其通知
	 */
	public void removeNewAnswer() {
		synchronized (newAnswerMap) {
			newAnswerMap.clear();
		}
		clearNotificationNew("", true);
	}

	/**
	 * 清除一个新推送的问题，并清除通知及其新消息计数
	 * 
	 * @param key
	 *            接收时间,问题ID,有效秒数
	 */
	public void removeNewAnswer(String key) {
		synchronized (newAnswerMap) {
			newAnswerMap.remove(key);
		}
		// For example, the key "123,q1,600" gives fields[1] = "q1". The count entry removed is
		// then getMsgNew() + ",,q1". A key without a comma skips the count removal.
		String[] fields = key.split(",");
		clearNotificationNew(fields.length > 1 ? fields[1] : "", false);
		if (fields.length > 1 && newMsgNumberRecord != null) {
			newMsgNumberRecord.remove(CloudManager.getInstance().getMsgNew() + ",," + fields[1]);
		}
	}

	/**
	 * 清除该问题ID的所有新推送
	 * 
	 * @param questionUUID
	 */
	public void removeNewAnswer4UUID(String questionUUID) {
		// The loop walks a copy of the keys, so removeNewAnswer can delete from the map during the
		// loop. Keys with fewer than two fields never match.
		for (String key : getNewAnswerKey()) {
			String[] fields = key.split(",");
			if (fields.length > 1 && fields[1].equals(questionUUID)) {
				removeNewAnswer(key);
			}
		}
	}
}
