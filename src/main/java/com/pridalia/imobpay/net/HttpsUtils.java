/*
 * Sends a request body by POST and returns the reply decoded as UTF-8, with checkNet as a separate
 * connectivity test. The single instance is created lazily under a lock and has no fields. Each
 * HttpsPost call opens its own connection and disconnects it in finally, including when an
 * exception is thrown.
 */
package com.pridalia.imobpay.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 与服务端的 HTTP(S) 通讯：报文以 POST 方式上送，返回应答报文。
 */
public class HttpsUtils {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 60 * 1000;
	private static final String CHARSET = "UTF-8";

	private static HttpsUtils instance;

	private HttpsUtils() {
	}

	public static synchronized HttpsUtils getInstance() {
		if (instance == null) {
			instance = new HttpsUtils();
		}
		return instance;
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 把 body 以 POST 方式发到 host + path，返回应答正文。
	 * 超时抛 SocketTimeoutException，地址不存在（404 等）抛 FileNotFoundException，其他通讯错误抛 IOException
	 */
	public String HttpsPost(String host, String path, String body) throws IOException {
		// path is appended as given; a null path posts to host alone.
		URL url = new URL(host + (path == null ? "" : path));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setHostnameVerifier(new MyHostnameVerifier());
		}
		try {
			// Encoded before the connection is set up, so the exact byte length is known; a null
			// body sends zero bytes.
			byte[] data = (body == null ? "" : body).getBytes(CHARSET);
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Content-Type", "text/xml; charset=" + CHARSET);
			// The written byte count must equal data.length; the connection sends this length as
			// Content-Length instead of buffering the body.
			connection.setFixedLengthStreamingMode(data.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(data);
				out.flush();
			} finally {
				out.close();
			}
			int code = connection.getResponseCode();
			// 404 and 410 fall through so getInputStream can throw FileNotFoundException for them;
			// any other status of 400 or more, such as 500, throws an IOException with "HTTP 500"
			// and the status message.
			if (code >= 400 && code != HttpURLConnection.HTTP_NOT_FOUND
					&& code != HttpURLConnection.HTTP_GONE) {
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			}
			// 404/410 时 getInputStream 抛 FileNotFoundException
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					result.write(buffer, 0, len);
				}
				// Bytes are collected first and decoded once, so a multibyte UTF-8 character split
				// across two reads stays intact.
				return new String(result.toByteArray(), CHARSET);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
