/*
 * Opens HttpURLConnections with HttpConstant's timeouts and without caching, sends a GET or a
 * form-encoded POST, and reads the whole body as a string. Any IOException, including the one
 * readBody raises for a status other than 200, is logged and turned into "". Callers therefore
 * cannot tell a failure from an empty 200 body. Once a connection is opened, finally always
 * disconnects it.
 */
package com.app.choumei.hairstyle.inject;

import android.content.Context;

import cn.com.dorlavo.anaf.util.LogUtil;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls that return the body of the answer, or "" when the call fails. Run them off
 * the main thread.
 */
public class HttpUtils_2 {

	private static final String TAG = "HttpUtils_2";

	/**
	 * GET of the url.
	 */
	public static String getServerMessage(String url) {
		try {
			HttpURLConnection conn = open(url);
			try {
				conn.setRequestMethod("GET");
				// GET decodes with DECODE_CHARSET, while POST decodes with the charset it encoded
				// with.
				return readBody(conn, HttpConstant.DECODE_CHARSET);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "GET " + url + " failed: " + e);
			return "";
		}
	}

	/**
	 * GET of the url; "" at once without a network.
	 */
	public static String getServerMessage(Context context, String url) {
		// A null context skips the network check, and the request is tried anyway.
		if (context != null && !NetUtil.checkNetAvailable(context)) {
			return "";
		}
		return getServerMessage(url);
	}

	/**
	 * Form POST (application/x-www-form-urlencoded) of the params, encoded in charset; "" at once
	 * without a network.
	 */
	public static String getServerMessagePost(Context context, String url,
			List<NameValuePair> params, String charset) {
		if (context != null && !NetUtil.checkNetAvailable(context)) {
			return "";
		}
		if (charset == null) {
			charset = HttpConstant.ENCODE_CHARSET;
		}
		try {
			StringBuilder sb = new StringBuilder();
			// Names and values are URL-encoded. A null value leaves nothing after '=', so a=1 and
			// b=null give "a=1&b=".
			if (params != null) {
				for (NameValuePair pair : params) {
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(pair.getName(), charset)).append('=');
					if (pair.getValue() != null) {
						sb.append(URLEncoder.encode(pair.getValue(), charset));
					}
				}
			}
			// The body is encoded before connecting, so its exact byte length is known for
			// setFixedLengthStreamingMode. An unknown charset throws here and gives "".
			byte[] body = sb.toString().getBytes(charset);
			HttpURLConnection conn = open(url);
			try {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + charset);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				// Closing the stream ends the request body; the answer is read only after that.
				out.close();
				return readBody(conn, charset);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			LogUtil.e(TAG, "POST " + url + " failed: " + e);
			return "";
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(HttpConstant.CONN_TIME_OUT);
		conn.setReadTimeout(HttpConstant.SO_TIME_OUT);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * The body of a 200 answer; any other status is a failure.
	 */
	private static String readBody(HttpURLConnection conn, String charset) throws IOException {
		int code = conn.getResponseCode();
		// Turning other statuses into an exception sends them to the callers' catch blocks, which
		// log them and return "".
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code);
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return new String(bos.toByteArray(), charset);
		} finally {
			in.close();
		}
	}
}
