/*
 * Sends HTTP requests with HttpURLConnection and returns the response body as text. Each public
 * method picks a method and a charset and, for POST, supplies a Body callback that sets its own
 * headers and writes the payload. send opens the connection, runs that callback, reads the answer
 * and disconnects. sendPOSTRequest encodes with the charset passed in, while the multipart upload
 * and GET use UTF-8. The class keeps no mutable fields between calls.
 */
package com.cloud.app.assist;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import leaf.mo.utils.ERR;

/**
 * @word 公用函数：HTTP请求（表单POST、文件上传POST、GET），UTF-8。
 * No method throws: on any failure (network, non-2xx status) the result is "".
 */
public class CloudSendHttpRequest {

	private static final String CHARSET = "UTF-8";
	/**
	 * Timeouts are in milliseconds: 15 s to connect and 30 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	/**
	 * Multipart lines end with CRLF, as the multipart format requires.
	 */
	private static final String LINE_END = "\r\n";

	public CloudSendHttpRequest() {

	}

	/**
	 * @info 表单POST请求（application/x-www-form-urlencoded）
	 * 
	 * @return 返回内容，失败为""
	 */
	public String sendPOSTRequest(String url, final HashMap<String, String> params, final String charset) {
		return send(url, "POST", charset, new Body() {
			@Override
			public void write(HttpURLConnection conn) throws IOException {
				// Builds key=value pairs joined by '&', with each side URL-encoded; a null value
				// gives "key=" with nothing after it. Example: {a:"x y"} in UTF-8 becomes a=x+y.
				// Pair order follows the HashMap's iteration order.
				StringBuilder body = new StringBuilder();
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(entry.getKey(), charset)).append('=');
						if (entry.getValue() != null) {
							body.append(URLEncoder.encode(entry.getValue(), charset));
						}
					}
				}
				byte[] data = body.toString().getBytes(charset);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				// The exact byte count is known, so the body is streamed with a fixed
				// Content-Length instead of being buffered by the connection.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
		});
	}

	/**
	 * @info 文件上传POST请求（multipart/form-data）
	 * 
	 * @param params 文本参数
	 * @param files 文件，键为表单项名与文件名
	 * @param isPhoto true：图片（image/jpeg），false：application/octet-stream
	 * @return 返回内容，失败为""
	 */
	public String sendPOSTFileRequest(String url, final HashMap<String, String> params,
			final HashMap<String, File> files, final boolean isPhoto) {
		// The boundary includes the current time in milliseconds, which makes it unlikely to occur
		// inside the uploaded data.
		final String boundary = "----CloudBoundary" + System.currentTimeMillis();
		return send(url, "POST", CHARSET, new Body() {
			@Override
			public void write(HttpURLConnection conn) throws IOException {
				// A chunk length of 0 asks for the default chunk size. Chunked streaming lets the
				// files be sent without knowing the total length or holding it all in memory.
				conn.setChunkedStreamingMode(0);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				if (params != null) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						String value = entry.getValue() == null ? "" : entry.getValue();
						// Each text part is a header, the value and a CRLF; a null value is sent
						// as an empty part.
						out.write((partHeader(boundary, "name=\"" + entry.getKey() + '"',
								"text/plain; charset=" + CHARSET) + value + LINE_END).getBytes(CHARSET));
					}
				}
				if (files != null) {
					String contentType = isPhoto ? "image/jpeg" : "application/octet-stream";
					for (Map.Entry<String, File> entry : files.entrySet()) {
						// The map key serves as both the form field name and the filename, and
						// every file gets the same content type, chosen by isPhoto.
						out.write(partHeader(boundary, "name=\"" + entry.getKey() + "\"; filename=\"" + entry.getKey()
								+ '"', contentType).getBytes(CHARSET));
						// The file stream is closed in finally even if copying fails; the
						// exception still reaches send, which returns "".
						InputStream in = new FileInputStream(entry.getValue());
						try {
							copy(in, out);
						} finally {
							in.close();
						}
						out.write(LINE_END.getBytes(CHARSET));
					}
				}
				// The closing boundary has two trailing dashes and marks the end of the last part.
				out.write(("--" + boundary + "--" + LINE_END).getBytes(CHARSET));
				out.close();
			}
		});
	}

	/**
	 * @info GET请求
	 * 
	 * @return 返回内容，失败为""
	 */
	public String sendGETRequest(String url) {
		return send(url, "GET", CHARSET, null);
	}

	/**
	 * 请求体：连接已打开、方法已设置且可写时写入
	 */
	private interface Body {
		void write(HttpURLConnection conn) throws IOException;
	}

	/**
	 * Opens the connection, writes the body if there is one and reads the answer; any failure is
	 * printed through ERR and gives "", and the connection is always released.
	 */
	private String send(String url, String method, String charset, Body body) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setRequestMethod(method);
			// setDoOutput must be set before the body is written; GET passes a null body and skips
			// this step.
			if (body != null) {
				conn.setDoOutput(true);
				body.write(conn);
			}
			return readResponse(conn, charset);
		} catch (Exception e) {
			ERR.printStackTrace(e);
			return "";
		} finally {
			if (conn != null) {
				// Runs on success and on failure, including when reading the response threw.
				conn.disconnect();
			}
		}
	}

	/**
	 * multipart中一项的头部：分隔行、Content-Disposition、Content-Type与空行
	 */
	private static String partHeader(String boundary, String disposition, String contentType) {
		// Example: boundary B, disposition name="a" and type text/plain give "--B", CRLF, the
		// Content-Disposition line, CRLF, "Content-Type: text/plain", then two CRLFs. The blank
		// line separates the part headers from the content.
		return "--" + boundary + LINE_END + "Content-Disposition: form-data; " + disposition + LINE_END
				+ "Content-Type: " + contentType + LINE_END + LINE_END;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies in 4096-byte blocks until read returns -1; neither stream is closed here.
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	private HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// Caches are off, so every call reaches the server.
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 2xx时读取返回内容，否则为""
	 */
	private String readResponse(HttpURLConnection conn, String charset) throws IOException {
		int code = conn.getResponseCode();
		// Any status outside 200–299 gives "" without reading the error body.
		if (code < 200 || code >= 300) {
			return "";
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			copy(in, bos);
			// The text is decoded only after the whole body is buffered, so a multi-byte character
			// split across two reads still decodes correctly.
			return new String(bos.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

}
