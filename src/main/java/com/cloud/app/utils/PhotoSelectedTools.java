/*
 * Static helper only; the private constructor prevents instances, and judgeUri returns a path or
 * null without throwing for the cases it handles.
 */
package com.cloud.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import leaf.mo.utils.ERR;

/**
 * 图片选择工具
 */
public class PhotoSelectedTools {

	private PhotoSelectedTools() {

	}

	/**
	 * Uri转本地路径：file://取路径，content://查MediaStore的_data列
	 *
	 * @return 无法解析时为null
	 */
	public static String judgeUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			return uri.getPath();
		}
		if ("content".equals(scheme)) {
			String path = null;
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
						null, null, null);
				// Only the first row is read; an empty result or a null cursor leaves path null.
				if (cursor != null && cursor.moveToFirst()) {
					path = cursor.getString(0);
				}
			} catch (Exception e) {
				ERR.printStackTrace(e);
			} finally {
				if (cursor != null) {
					// The cursor is closed whether the query succeeded or threw.
					cursor.close();
				}
			}
			return path;
		}
		return null;
	}

}
