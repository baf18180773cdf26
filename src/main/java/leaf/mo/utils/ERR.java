/*
 * Prints a stack trace only while errFlag is true; the public flag is read from
 * LeafTestControl.isErr when the class loads and can be changed at runtime.
 */
package leaf.mo.utils;

import leaf.mo.extend.control.LeafTestControl;

/**
 * 异常类
 * 
 */
public class ERR {

	public static boolean errFlag = LeafTestControl.isErr;

	private ERR() {

	}

	public static void printStackTrace(Throwable e) {
		if (errFlag) {
			e.printStackTrace();
		}
	}

}
