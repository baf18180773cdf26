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
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public CloudSendHttpRequest() {

	}

	/**
	 * @info 表单POST请求（application/x-www-form-urlencoded）
	 * 
	 * @return 返回内容，失败为""
	 */
	public String sendPOSTRequest(String url, HashMap<String, String> params, String charset) {
		HttpURLConnection conn = null;
		try {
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
			conn = openConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return readResponse(conn, charset);
		} catch (Exception e) {
			ERR.printStackTrace(e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * @info 文件上传POST请求（multipart/form-data）
	 * 
	 * @param params 文本参数
	 * @param files 文件，键为表单项名与文件名
	 * @param isPhoto true：图片（image/jpeg），false：application/octet-stream
	 * @return 返回内容，失败为""
	 */
	public String sendPOSTFileRequest(String url, HashMap<String, String> params, HashMap<String, File> files,
			boolean isPhoto) {
		String boundary = "----CloudBoundary" + System.currentTimeMillis();
		String lineEnd = "\r\n";
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setChunkedStreamingMode(0);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder part = new StringBuilder();
					part.append("--").append(boundary).append(lineEnd);
					part.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append('"')
							.append(lineEnd);
					part.append("Content-Type: text/plain; charset=").append(CHARSET).append(lineEnd);
					part.append(lineEnd);
					part.append(entry.getValue() == null ? "" : entry.getValue()).append(lineEnd);
					out.write(part.toString().getBytes(CHARSET));
				}
			}
			if (files != null) {
				String contentType = isPhoto ? "image/jpeg" : "application/octet-stream";
				for (Map.Entry<String, File> entry : files.entrySet()) {
					StringBuilder part = new StringBuilder();
					part.append("--").append(boundary).append(lineEnd);
					part.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
							.append("\"; filename=\"").append(entry.getKey()).append('"').append(lineEnd);
					part.append("Content-Type: ").append(contentType).append(lineEnd);
					part.append(lineEnd);
					out.write(part.toString().getBytes(CHARSET));
					InputStream in = new FileInputStream(entry.getValue());
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					out.write(lineEnd.getBytes(CHARSET));
				}
			}
			out.write(("--" + boundary + "--" + lineEnd).getBytes(CHARSET));
			out.close();
			return readResponse(conn, CHARSET);
		} catch (Exception e) {
			ERR.printStackTrace(e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * @info GET请求
	 * 
	 * @return 返回内容，失败为""
	 */
	public String sendGETRequest(String url) {
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			conn.setRequestMethod("GET");
			return readResponse(conn, CHARSET);
		} catch (Exception e) {
			ERR.printStackTrace(e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * 2xx时读取返回内容，否则为""
	 */
	private String readResponse(HttpURLConnection conn, String charset) throws IOException {
		int code = conn.getResponseCode();
		if (code < 200 || code >= 300) {
			return "";
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new String(bos.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

}
