package com.cloud.specialse.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import leaf.mo.utils.ERR;

/**
 * Loads local image files off the main thread, keeping decoded bitmaps in a memory cache keyed by
 * path. The callback runs on the main thread.
 */
public class TempImageLoader {

	private LruCache<String, Bitmap> mMemoryCache;

	/**
	 * At most two decodes run at once; further requests wait in the queue.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);

	public TempImageLoader() {
		// An eighth of the heap, counted in kilobytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counted in KB to match the cache limit; a bitmap under 1 KB counts as 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * Returns the cached bitmap at once, or null and later hands the decoded bitmap (null when the
	 * file cannot be decoded) to the callback on the main thread.
	 * 
	 * @param path
	 *            本地图片路径
	 * @param limit
	 *            解码后图片的大致边长
	 */
	public Bitmap loadNativeImage(final String path, final int limit,
			final ImageCallBack mCallBack) {
		// Keyed by path only, so the same path with another limit returns the bitmap cached first.
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		// One handler per request, on the main looper, so the callback runs on the main thread.
		final Handler mHander = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mCallBack.onImageLoader((Bitmap) msg.obj, path);
			}
		};
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap mBitmap = null;
				try {
					mBitmap = decodeThumbBitmapForFile(path, limit);
					// Failed decodes are not cached, so the next call tries again.
					if (mBitmap != null) {
						mMemoryCache.put(path, mBitmap);
					}
				} catch (Exception e) {
					ERR.printStackTrace(e);
				}
				// Sent even after a failure, so the callback always runs, with null in that case.
				Message msg = mHander.obtainMessage();
				msg.obj = mBitmap;
				mHander.sendMessage(msg);
			}
		});
		return null;
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps the longer side at least
	 * limit pixels.
	 */
	private Bitmap decodeThumbBitmapForFile(String path, int limit) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds pass reads only the size, without pixels, so the file is opened twice.
		decodeStream(path, options);
		int max = Math.max(options.outWidth, options.outHeight);
		int inSampleSize = 1;
		if (limit > 0) {
			// Longer side 4000 and limit 500: the size goes 2, 4, 8 and stops because 4000 / 16 =
			// 250, giving 500 px. A limit of 0 or less decodes at full size.
			while (max / (inSampleSize * 2) >= limit) {
				inSampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return decodeStream(path, options);
	}

	private Bitmap decodeStream(String path, BitmapFactory.Options options) throws IOException {
		InputStream is = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			// Closed even when decoding throws.
			is.close();
		}
	}

	public interface ImageCallBack {
		/**
		 * 图片加载完成后在主线程回调
		 * 
		 * @param bitmap
		 * @param path
		 */
		public void onImageLoader(Bitmap bitmap, String path);
	}
}
