package com.selrabex.util;

import java.security.MessageDigest;

/**
 * MD5加密：32位小写十六进制，与StringTool.getMD5相同（UTF-8字节）。
 */
public class Md5Util {

	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
			'd', 'e', 'f' };

	private Md5Util() {

	}

	public static String encode(String s) throws Exception {
		MessageDigest mdInst = MessageDigest.getInstance("MD5");
		byte[] md = mdInst.digest(s.getBytes("UTF-8"));
		char str[] = new char[md.length * 2];
		int k = 0;
		for (byte b : md) {
			str[k++] = HEX_DIGITS[(b >>> 4) & 0xf];
			str[k++] = HEX_DIGITS[b & 0xf];
		}
		return new String(str);
	}

}
