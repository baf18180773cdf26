package com.selrabex.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * 解压服务器返回的gzip数据。
 * The compressed bytes travel inside a JSON string one byte per char (ISO-8859-1); the inflated
 * bytes are UTF-8 text.
 */
public class GzipUtil {

	private GzipUtil() {

	}

	public static String unCompress(String data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ISO-8859-1 maps each char 0 to 255 back to exactly one byte; a char above 255 would
		// become '?' and corrupt the data.
		GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(data.getBytes("ISO-8859-1")));
		try {
			byte[] buffer = new byte[1024];
			int n;
			while ((n = gunzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			gunzip.close();
		}
		// Decoded only after the whole stream is read, so multibyte characters split across
		// buffers stay intact.
		return out.toString("UTF-8");
	}

}
