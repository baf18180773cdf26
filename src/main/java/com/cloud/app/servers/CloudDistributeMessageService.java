package com.cloud.app.servers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.cloud.app.control.CloudApplication;

/**
 * 对收到的消息进行处理，如果要产生通知，该类提供了相关方法
 * 
 */
public abstract class CloudDistributeMessageService extends Service {
	protected CloudApplication appContext;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// appContext is cast to CloudApplication here, so the service fails at once if the
		// application class is a different type.
		appContext = (CloudApplication) getApplication();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Filled in again in case onStart runs while appContext is still unset.
		if (appContext == null) {
			appContext = (CloudApplication) getApplication();
		}

		msgDispose(intent);
	}

	/**
	 * Subclasses handle each start intent here; it is called once per onStart, on the main thread.
	 */
	protected abstract void msgDispose(Intent intent);

	/**
	 * 发送通知
	 * 
	 * @param tickerText
	 * @param contentTitle
	 * @param msg
	 * @param notificationId
	 * @param intent
	 * @param requestCode
	 */
	protected void sendNotification(String tickerText, String contentTitle,
			String msg, int notificationId, Intent intent, int requestCode) {
		// Uses the stock chat icon and, because sound is passed as null further down, the default
		// sound.
		sendNotification(android.R.drawable.stat_notify_chat, tickerText,
				contentTitle, msg, notificationId, intent, requestCode);
	}

	/**
	 * 发送通知
	 * 
	 * @param icon
	 * @param tickerText
	 * @param contentTitle
	 * @param msg
	 * @param notificationId
	 * @param intent
	 * @param requestCode
	 */
	protected void sendNotification(int icon, String tickerText,
			String contentTitle, String msg, int notificationId, Intent intent,
			int requestCode) {
		sendNotification(icon, tickerText, null, contentTitle, msg,
				notificationId, intent, requestCode);
	}

	/**
	 * 发送通知
	 * 
	 * @param icon
	 * @param tickerText
	 * @param sound
	 * @param contentTitle
	 * @param content
	 * @param notificationId
	 * @param intent
	 * @param requestCode
	 */
	protected void sendNotification(int icon, String tickerText, Uri sound,
			String contentTitle, String content, int notificationId,
			Intent intent, int requestCode) {
		// The fields are set one by one; title, text and intent are added through a builder.
		Notification notification = new Notification();
		NotificationManager manager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notification.icon = icon;
		notification.tickerText = tickerText;
		notification.when = System.currentTimeMillis();
		// Auto-cancel removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		if (sound != null) {
			notification.sound = sound;
		} else {
			// Without a custom sound Uri the system default sound plays.
			notification.defaults = Notification.DEFAULT_SOUND;
		}

		// FLAG_UPDATE_CURRENT swaps in the new extras when an earlier PendingIntent has the same
		// requestCode, so reusing a requestCode also changes what older notifications open.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification = Notification.Builder.recoverBuilder(appContext, notification)
				.setContentTitle(contentTitle).setContentText(content)
				.setContentIntent(pendingIntent).build();

		// Posting again with the same notificationId replaces the earlier notification and does
		// not add a second one.
		manager.notify(notificationId, // 手动输入一个唯一的ID，每个通知之间是独立的
				notification);
	}

}
