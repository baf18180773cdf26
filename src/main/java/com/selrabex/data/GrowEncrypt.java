/*
 * Decodes Base64-style text through a lookup table built from the bytes of a caller-supplied key,
 * then reads the result as UTF-8.
 */
package com.selrabex.data;

import java.io.IOException;

public class GrowEncrypt {
	/**
	 * Static, so each new instance replaces the table used by every instance.
	 */
	private static byte[] base64DecodeChars;

	/**
	 * Rejects null or blank keys; the key's bytes become the table indexed by input byte values,
	 * where -1 marks a byte to skip.
	 */
	public GrowEncrypt(String key) {
		if (key == null || key.trim().length() == 0) {
			throw new IllegalStateException("无效的解密密钥");
		}
		base64DecodeChars = key.getBytes();
	}

	public String decode(String str) throws IOException {
		String s = this.decodeDefault(str);
		// Each decoded char lies in 0 to 255, so ISO-8859-1 turns it back into one byte, and the
		// bytes are then read as UTF-8.
		s = new String(s.getBytes("ISO-8859-1"), "UTF-8");
		return s;
	}

	private String decodeDefault(String str) throws IOException {
		StringBuffer sb = new StringBuffer();
		byte[] data = str.getBytes("UTF-8");
		if (data != null) {
			int len = data.length;
			int i = 0;
			int b1, b2, b3, b4;

			// Takes four table values per group to build three output bytes; an '=' (61) in the
			// third or fourth place ends decoding early.
			while (i < len) {
				/* b1 */
				do {
					b1 = base64DecodeChars[data[i++]];
				} while (i < len && b1 == -1);
				if (b1 == -1)
					break;

				/* b2 */
				do {
					b2 = base64DecodeChars[data[i++]];
				} while (i < len && b2 == -1);
				if (b2 == -1)
					break;
				sb.append((char) ((b1 << 2) | ((b2 & 0x30) >>> 4)));

				/* b3 */
				do {
					b3 = data[i++];
					if (b3 == 61)
						return sb.toString();
					b3 = base64DecodeChars[b3];
				} while (i < len && b3 == -1);
				if (b3 == -1)
					break;
				sb.append((char) (((b2 & 0x0f) << 4) | ((b3 & 0x3c) >>> 2)));

				/* b4 */
				do {
					b4 = data[i++];
					if (b4 == 61)
						return sb.toString();
					b4 = base64DecodeChars[b4];
				} while (i < len && b4 == -1);
				if (b4 == -1)
					break;
				sb.append((char) (((b3 & 0x03) << 6) | b4));
			}
			return sb.toString();
		}
		return null;
	}

}
