/*
 * Loads local image files in the background for one shared instance. A path already in the
 * in-memory LRU cache is returned at once. A miss returns null; the file is then decoded on a
 * two-thread pool, cached by path, and the bitmap is handed to the callback on the main looper.
 */
package leaf.mo.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片异步加载（内存缓存 + 线程池），回调在UI线程。
 */
public class ImageLoaderV1 {

	private static ImageLoaderV1 mInstance;

	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private ImageLoaderV1() {
		// 缓存大小为可用内存的1/8
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// A 1000×800 ARGB_8888 bitmap typically has 4000 row bytes, so it counts as
				// 3,200,000 bytes against the limit.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized ImageLoaderV1 getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoaderV1();
		}
		return mInstance;
	}

	/**
	 * 加载本地图片
	 *
	 * @param path 图片路径
	 * @param size 解码尺寸
	 * @return 已缓存的图片；未缓存时返回null，解码后通过mCallBack返回
	 */
	public Bitmap loadNativeImage(final String path, final Point size, final ImageCallBack mCallBack) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		mImageThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// A failed decode still reaches the callback, with a null bitmap, but is not
				// cached, so the next call for that path tries again.
				final Bitmap bm = ImageTool.suitBitmap(path, size.x, size.y);
				if (bm != null) {
					mMemoryCache.put(path, bm);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mCallBack.onImageLoader(bm, path);
					}
				});
			}
		});
		return null;
	}

	public interface ImageCallBack {
		/**
		 * 图片加载完成（UI线程）
		 *
		 * @param bitmap 可能为null
		 * @param path 图片路径
		 */
		public void onImageLoader(Bitmap bitmap, String path);
	}

}
