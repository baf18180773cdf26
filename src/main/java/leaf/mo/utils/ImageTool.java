/*
 * Static bitmap helpers: decoding a file to roughly a requested size, fitting the result inside a
 * box, reading the EXIF rotation and applying it, JPEG encoding, cropping to a circle, and listing
 * image paths from the media store. The decode helpers read only the image bounds first, so the
 * sample size is chosen before any pixels are decoded. No method keeps state between calls.
 */
package leaf.mo.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片工具：按尺寸解码、旋转、压缩、圆形裁剪、读取本地相册。
 */
public class ImageTool {

	private ImageTool() {

	}

	/**
	 * 按指定宽高解码图片（inSampleSize取宽、高缩放比中较大者的整数部分，结果约为w×h到2w×2h之间）
	 *
	 * @return 无法解码时为null
	 */
	public static Bitmap suitBitmap(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A bounds-only decode fills outWidth and outHeight without pixels. A missing or
		// unreadable file leaves them non-positive, which returns null.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// For a 4000×3000 file with w=800 and h=600 the ratio is max(5, 5) = 5, so inSampleSize is
		// 5. An image already within w×h gets 1 and is decoded at full size.
		float ratio = Math.max((float) options.outWidth / w, (float) options.outHeight / h);
		options.inSampleSize = ratio > 1 ? (int) ratio : 1;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 同suitBitmap(path, w, h)；flag为true时再按原宽高比缩放到w×h之内
	 */
	public static Bitmap suitBitmap(String path, int w, int h, boolean flag) {
		Bitmap bitmap = suitBitmap(path, w, h);
		if (!flag || bitmap == null) {
			return bitmap;
		}
		// The smaller factor fits both sides. A 1000×750 result with w=640 and h=480 gives 0.64
		// and 640×480. A bitmap smaller than w×h gets a factor above 1 and is enlarged.
		float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		int dw = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int dh = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, dw, dh, true);
	}

	/**
	 * 读取图片的EXIF旋转角度
	 *
	 * @return 0/90/180/270
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			// Flipped and transposed orientations also give 0, as does a read failure caught
			// below.
			default:
				break;
			}
		} catch (IOException e) {
			ERR.printStackTrace(e);
		}
		return degree;
	}

	/**
	 * 旋转图片
	 */
	public static Bitmap rotaingImageView(int degree, Bitmap bm) {
		if (degree == 0) {
			// Zero returns the same instance. Any other angle yields a new bitmap, whose width and
			// height swap at 90 or 270.
			return bm;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
	}

	/**
	 * Bitmap转JPEG字节
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		return baos.toByteArray();
	}

	/**
	 * 本地相册中所有图片的路径（最新的在前）
	 */
	public static ArrayList<String> getNativePhotos(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows with a null DATA path are skipped, and a null cursor gives an empty list.
				if (path != null) {
					list.add(path);
				}
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 圆形图片（取中间的正方形）
	 */
	public static Bitmap roundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawOval(new RectF(0, 0, size, size), paint);
		// SRC_IN keeps source pixels only where the oval already drawn is opaque, so the corners
		// stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// For a 300×200 bitmap the square side is 200, left is 50 and top is 0, so columns 50 to
		// 250 are copied.
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

}
