package com.cloud.app.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.cloud.app.assist.CloudFIleGetNET;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import leaf.mo.utils.ERR;
import leaf.mo.utils.ImageTool;

/**
 * Loads chat pictures: a memory cache first, then a local file or a copy in cacheFile, decoded at
 * once; otherwise the url is downloaded into cacheFile on a single worker thread and the callback
 * runs on the UI thread.
 */
public class CloudImageLoader {

	private File cacheFile;

	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * With one thread, downloads run one at a time in the order they were submitted.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);
	ArrayList<Future> tempTask = new ArrayList<Future>();

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public CloudImageLoader(File cacheFile) {
		this.cacheFile = cacheFile;
		// 缓存大小为可用内存的1/8
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// For example, a 512x512 ARGB_8888 bitmap counts 2048 * 512 bytes = 1 MB.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * @param url 本地路径或网络地址（也用作回调的tag）
	 * @param maxSize 解码尺寸
	 * @return 已缓存或本地可读的图片；需要下载（或下载被拒绝）时为null
	 */
	public Bitmap loadImage(final String url, final Point maxSize, final ImageCallBack mCallBack) {
		// The key is the url alone. A later call with a different maxSize gets the bitmap decoded
		// first.
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		File file = new File(url);
		if (!file.isFile()) {
			// 已下载过的文件
			file = new File(cacheFile, url.substring(url.lastIndexOf("/") + 1));
		}
		if (file.isFile()) {
			// This decode runs on the caller's thread. A null result is not cached, so the next
			// call tries again.
			bitmap = ImageTool.suitBitmap(file.getAbsolutePath(), maxSize.x, maxSize.y);
			if (bitmap != null) {
				mMemoryCache.put(url, bitmap);
			}
			return bitmap;
		}
		// mCallBack must be non-null once the picture is neither cached nor on disk.
		if (mCallBack.onImageLoaderDownload()) {
			Future<?> submit = mImageThreadPool.submit(new Runnable() {
				@Override
				public void run() {
					try {
						// Any exception in the download, including a null path, is only printed,
						// and the callback never runs.
						String path = CloudFIleGetNET.getFile2NET(url, cacheFile.getPath(), true);
						final String nativePath = path.substring(path.lastIndexOf("/") + 1);
						final Bitmap bm = ImageTool.suitBitmap(path, maxSize.x, maxSize.y);
						if (bm != null) {
							mMemoryCache.put(url, bm);
						}
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// isNative is always false on this path.
								mCallBack.onImageLoader(bm, url, nativePath, false);
							}
						});
					} catch (Exception e) {
						ERR.printStackTrace(e);
					}
				}
			});
			// The list grows with every download until startThreadpPool() clears it.
			tempTask.add(submit);
		}
		return null;
	}

	/**
	 * 停止所有任务
	 */
	public void stopThreadpPool() {
		if (mImageThreadPool != null) {
			for (Future temp : tempTask) {
				// cancel(true) interrupts a running download but leaves the executor usable. A
				// callback that was already posted still runs.
				temp.cancel(true);
			}
		}
	}

	/**
	 * 清空任务记录
	 */
	public void startThreadpPool() {
		tempTask.clear();
	}

	public interface ImageCallBack {
		/**
		 * 图片加载完成（UI线程）
		 *
		 * @param bitmap 图片，可能为null
		 * @param path loadImage传入的地址
		 * @param nativePath 下载后在缓存目录中的文件名
		 * @param isNative true：未经下载
		 */
		public void onImageLoader(Bitmap bitmap, String path, String nativePath, boolean isNative);

		/**
		 * 下载前调用，返回false则不下载
		 */
		public boolean onImageLoaderDownload();
	}
}
