/*
 * Downloads the package at Update.url on a worker thread into the app's base folder, shows percent
 * progress in a notification, then opens the system installer. The worker only posts
 * DOWN_PROGRESS, DOWN_WIN or DOWN_ERR to mHandler. mHandler runs on the main looper and updates or
 * cancels the notification, starts the install and stops the service. isDownloading is never
 * reset, so a second start while the service lives adds no second download.
 */
package com.cloud.specialse.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.cloud.specialse.app.control.GrowApplication;
import com.cloud.specialse.utils.PubData;
import com.cloud.specialse.utils.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import leaf.mo.utils.ERR;
import leaf.mo.utils.LL;

/**
 * 下载新版本安装包，完成后交给系统安装
 * 
 * The package comes from Update.url and is saved in the app's folder under the name
 * PubData.getUrlName gives; the service stops itself when the download ends.
 */
public class DownloadService extends Service {

	/**
	 * Kept apart from the application's chat, system and new-question ids 101, 102 and 105, so
	 * cancelling one never removes another.
	 */
	private static final int NOTIFICATION_ID = 106;
	private static final int DOWN_PROGRESS = 1;
	private static final int DOWN_WIN = 2;
	private static final int DOWN_ERR = 3;

	private NotificationManager manager;
	private Notification notification;
	private boolean isDownloading = false;

	/**
	 * Bound to the main looper, so notification updates and startActivity run on the main thread
	 * whichever thread posts.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_PROGRESS:
				showNotification("正在下载新版本", msg.arg1 + "%");
				break;
			case DOWN_WIN:
				manager.cancel(NOTIFICATION_ID);
				installApk((File) msg.obj);
				stopSelf();
				break;
			case DOWN_ERR:
				manager.cancel(NOTIFICATION_ID);
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while a download runs is ignored.
		if (!isDownloading) {
			isDownloading = true;
			showNotification("正在下载新版本", "0%");
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(Update.url);
				}
			}).start();
		}
		// If the process is killed, the service is not restarted and the download is not resumed.
		return START_NOT_STICKY;
	}

	private void showNotification(String title, String text) {
		// The base notification is built once; later calls rebuild from it with recoverBuilder, so
		// the icon, time and ticker set here stay and only the title and text change.
		if (notification == null) {
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.when = System.currentTimeMillis();
			notification.tickerText = title;
		}
		// The empty intent means tapping the notification opens nothing in particular.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(title)
				.setContentText(text).setContentIntent(pendingIntent).build();
		manager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Runs on the download thread and reports through mHandler.
	 */
	private void download(String url) {
		InputStream is = null;
		OutputStream os = null;
		try {
			String fileName = PubData.getUrlName(url);
			File file = new File(((GrowApplication) getApplication()).cFilePath.basePath, fileName);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// -1 when the server sends no length. In that case no progress message is ever posted
			// and the notification stays at 0%.
			int length = conn.getContentLength();
			is = conn.getInputStream();
			os = new FileOutputStream(file);
			byte[] buff = new byte[4096];
			int count = 0;
			int lastProgress = 0;
			int hasRead;
			// read returns -1 at end of stream, which ends the loop; each block read is written
			// before it is counted.
			while ((hasRead = is.read(buff)) > 0) {
				os.write(buff, 0, hasRead);
				count += hasRead;
				if (length > 0) {
					// Multiplying in long avoids int overflow once count passes about 21 MB. For
					// example, count 110,000 of length 2,000,000 gives 5.
					int progress = (int) (count * 100L / length);
					// Reported in 5% steps so the notification is not rebuilt for every block.
					if (progress >= lastProgress + 5) {
						lastProgress = progress;
						mHandler.obtainMessage(DOWN_PROGRESS, progress, 0).sendToTarget();
					}
				}
			}
			os.flush();
			LL.i("DownloadService-->win:" + file.getPath());
			mHandler.obtainMessage(DOWN_WIN, file).sendToTarget();
		} catch (Exception e) {
			// Every failure cancels the notification and stops the service; nothing is retried.
			LL.e("DownloadService-->err:" + e.toString());
			ERR.printStackTrace(e);
			mHandler.sendEmptyMessage(DOWN_ERR);
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
				ERR.printStackTrace(e);
			}
		}
	}

	/**
	 * 交给系统安装
	 */
	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
