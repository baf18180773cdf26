/*
 * Wraps android.util.Log behind a logFlag that is read once from LeafTestControl.isLog when the
 * class loads. The one-argument calls use the fixed TAG, and the two-argument calls take the
 * caller's tag.
 */
package leaf.mo.utils;

import android.util.Log;

import leaf.mo.extend.control.LeafTestControl;

public class LL {

	private LL() {
		
	}
	
	private static final String TAG = "LEAFLOG";
	private static boolean logFlag = LeafTestControl.isLog;
	
	/**
	 * Unlike the other levels, this one trims the message and splits it through show.
	 */
	public static void i(String msg) {
		if (logFlag) {
			show(msg);
		}
	}
	
	public static void d(String msg) {
		if (logFlag) {
			Log.d(TAG, msg);
		}
	}
	
	public static void e(String msg) {
		if (logFlag) {
			Log.e(TAG, msg);
		}
	}
	
	public static void v(String msg) {
		if (logFlag) {
			Log.v(TAG, msg);
		}
	}
	
	public static void w(String msg) {
		if (logFlag) {
			Log.w(TAG, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (logFlag) {
			Log.i(tag, msg);
		}
	}
	
	public static void d(String tag, String msg) {
		if (logFlag) {
			Log.d(tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (logFlag) {
			Log.e(tag, msg);
		}
	}
	
	public static void v(String tag, String msg) {
		if (logFlag) {
			Log.v(tag, msg);
		}
	}
	
	/**
	 * Logs in 4000-character chunks, each trimmed. For example, a 9000-character message becomes
	 * three lines covering 0–4000, 4000–8000 and 8000–9000. A message that is empty after trimming
	 * logs nothing.
	 */
	private static void show(String message) {
		message = message.trim();
		int index = 0;
		int maxLength =4000;
		String sub;
		while (index < message.length()) {
			if (message.length() <= index + maxLength) {
				sub = message.substring(index);
			} else {
				sub = message.substring(index, index + maxLength);
			}
			index += maxLength;
			Log.i(TAG, sub.trim());
		}
	}
	
	

}
