package cn.com.dorlavo.anaf.inject;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.com.dorlavo.anaf.control.FK;
import cn.com.dorlavo.anaf.model.bean.MyBean;
import cn.com.dorlavo.anaf.model.net.NetUtil;
import cn.com.dorlavo.anaf.util.DialogUtils;
import cn.com.dorlavo.anaf.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the requests of FRequestEntity: the HTTP call on a background thread, the results on the
 * main thread through the entity's handle.
 * <ol>
 * <li>entity.onStartBusiness() completes the params ("_@url", "_@userAgent", ...).</li>
 * <li>Without a network the handle gets onErrorResult with "无法访问网络" as code and text.</li>
 * <li>The loading dialog is shown unless "_@isShowLoading" is false; cancelling it gives
 * onCancel and drops the answer.</li>
 * <li>With "_@cacheType" ShowCacheAndNet the last answer saved for the same address and params
 * is handed to onSucceed first (isCache true).</li>
 * <li>The params (keys without "_@") go out as one JSON object in the form field named by the
 * entity class's public static "jsonParamKey", or as separate form fields when it has none;
 * in the query for a GET, in the body for a POST.</li>
 * <li>The body goes through buildResponseEntity; a success reaches onSucceed (isCache false),
 * anything else onErrorResult. A failed connection gives onErrorResult with
 * getErrorInfo(failure text) as code and text.</li>
 * <li>For a list page after the first (ListRequestParams with lastRsponse), the new page's list
 * is appended to the same JSONArray of lastRsponse, and lastRsponse is the response handed on.</li>
 * </ol>
 */
public class FPortBusiness {

	public static final String TAG = "net";

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 15 * 1000;
	private static final String CHARSET = "UTF-8";
	private static final String CACHE_DIR = "fw_request_cache";
	private static final String NO_NETWORK = "\u65e0\u6cd5\u8bbf\u95ee\u7f51\u7edc";// 无法访问网络
	private static final String LOADING_TEXT = "\u6570\u636e\u52a0\u8f7d\u4e2d...";// 数据加载中...

	private static final ExecutorService executor = Executors
			.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FPortBusiness");
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * What the body of an answer says.
	 */
	public static class ResponseEntity {
		public JSONObject response;
		public String errorCode;
		public boolean isSucceed;
		public String errorInfo;
	}

	protected FPortBusiness() {
	}

	public void startBusiness(FRequestEntity<?> entity, Object session) {
		start(entity, session);
	}

	/**
	 * Fills responseEntity from the body of an answer. By default every JSON answer is a
	 * success.
	 */
	protected void buildResponseEntity(ResponseEntity responseEntity, String json)
			throws JSONException {
		responseEntity.response = new JSONObject(json);
		responseEntity.isSucceed = true;
	}

	/**
	 * The text shown to the user for a failed connection.
	 */
	protected String getErrorInfo(String msg) {
		return msg;
	}

	/**
	 * State of one running request.
	 */
	private static class Call {
		volatile boolean cancelled;
		ProgressDialog dialog;
	}

	private <T> void start(final FRequestEntity<T> entity, final Object session) {
		entity.onStartBusiness();
		final FBusinessHandle<T> handle = entity.iBusinessHandle;
		final T type = entity.businessType;
		final MyBean params = entity.requestParam;
		final Context context = entity.getContext();
		final Call call = new Call();

		final String url = params.getString("_@url");
		final String userAgent = params.getString("_@userAgent");
		final boolean isGet = "GET".equalsIgnoreCase(params.getString("_@method"));
		final String jsonParamKey = jsonParamKey(entity);
		final JSONObject data = dataParams(params);
		final FRequestEntity.ListRequestParams listParams = entity.listRequestParams;
		final boolean isNextPage = listParams != null && listParams.lastRsponse != null;

		File cache = null;
		if (!isNextPage && context != null && isShowCacheAndNet(params.get("_@cacheType"))) {
			cache = cacheFile(context, url, data.toString());
		}
		final File cacheFile = cache;

		if (context != null && !NetUtil.isNetworkAvailable(context)) {
			LogUtil.w(TAG, type + " no network: " + url);
			executor.execute(new Runnable() {
				@Override
				public void run() {
					deliverCache(cacheFile, call, handle, type, session);
					post(new Runnable() {
						@Override
						public void run() {
							handle.onErrorResult(type, NO_NETWORK, NO_NETWORK, session);
						}
					});
				}
			});
			return;
		}

		Object showLoading = params.get("_@isShowLoading");
		if (context != null && !Boolean.FALSE.equals(showLoading) && !"false".equals(showLoading)) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					showLoading(context, call, handle, type, session);
				}
			});
		}

		final String[] imagePaths = entity.imageFilePaths.toArray(new String[0]);
		final byte[][] images = entity.imageBytes.toArray(new byte[0][]);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				deliverCache(cacheFile, call, handle, type, session);

				String body = null;
				String failure = null;
				ResponseEntity r = new ResponseEntity();
				try {
					LogUtil.d(TAG, (isGet ? "GET " : "POST ") + url + " " + data);
					body = request(url, isGet, userAgent, jsonParamKey, data, imagePaths, images);
					LogUtil.d(TAG, type + " response=" + body);
				} catch (Exception e) {
					LogUtil.e(TAG, type + " failed: " + e);
					failure = e.toString();
				}
				if (failure == null) {
					try {
						buildResponseEntity(r, body);
						if (r.isSucceed && cacheFile != null) {
							writeFile(cacheFile, body);
						}
					} catch (Exception e) {
						LogUtil.e(TAG, type + " bad response: " + e);
						failure = e.toString();
					}
				}
				final String failureText = failure;
				final ResponseEntity result = r;
				post(new Runnable() {
					@Override
					public void run() {
						closeLoading(call);
						if (call.cancelled) {
							return;
						}
						if (failureText != null) {
							String info = getErrorInfo(failureText);
							handle.onErrorResult(type, info, info, session);
						} else if (result.isSucceed) {
							JSONObject response = result.response;
							if (isNextPage) {
								response = mergeList(listParams, response);
							}
							handle.onSucceed(type, false, response, session);
						} else {
							handle.onErrorResult(type, result.errorCode, result.errorInfo, session);
						}
					}
				});
			}
		});
	}

	private static boolean isShowCacheAndNet(Object cacheType) {
		return cacheType == FK.request.control.CacheType.ShowCacheAndNet
				|| FK.request.control.CacheType.ShowCacheAndNet.name().equals(cacheType);
	}

	/**
	 * Appends the list of the new page to the list of the pages loaded so far (the same JSONArray
	 * instance, which the page's adapter holds) and takes over the other fields of the new page.
	 */
	private static JSONObject mergeList(FRequestEntity.ListRequestParams listParams,
			JSONObject response) {
		JSONObject last = listParams.lastRsponse;
		String key = listParams.listKey;
		try {
			JSONArray oldList = last.optJSONArray(key);
			if (oldList == null) {
				oldList = new JSONArray();
				last.put(key, oldList);
			}
			JSONArray newList = response.optJSONArray(key);
			if (newList != null) {
				for (int i = 0; i < newList.length(); i++) {
					oldList.put(newList.opt(i));
				}
			}
			Iterator<String> keys = response.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				if (!k.equals(key)) {
					last.put(k, response.opt(k));
				}
			}
		} catch (JSONException e) {
			LogUtil.e(TAG, "merge list: " + e);
		}
		return last;
	}

	/**
	 * Hands the saved answer to onSucceed (isCache true), if there is one.
	 */
	private <T> void deliverCache(File cacheFile, final Call call, final FBusinessHandle<T> handle,
			final T type, final Object session) {
		if (cacheFile == null || !cacheFile.exists()) {
			return;
		}
		final ResponseEntity r = new ResponseEntity();
		try {
			buildResponseEntity(r, readFile(cacheFile));
		} catch (Exception e) {
			LogUtil.w(TAG, "bad cache " + cacheFile + ": " + e);
			cacheFile.delete();
			return;
		}
		if (!r.isSucceed) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (!call.cancelled) {
					handle.onSucceed(type, true, r.response, session);
				}
			}
		});
	}

	private <T> void showLoading(Context context, final Call call, final FBusinessHandle<T> handle,
			final T type, final Object session) {
		if (call.cancelled) {
			return;
		}
		Context c = DialogUtils.dialogContext(context);
		if (c == null) {
			return;
		}
		try {
			ProgressDialog dialog = new ProgressDialog(c);
			dialog.setMessage(LOADING_TEXT);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					if (!call.cancelled) {
						call.cancelled = true;
						handle.onCancel(type, session);
					}
				}
			});
			dialog.show();
			call.dialog = dialog;
		} catch (RuntimeException e) {
			// the page has no window (any more)
			LogUtil.w(TAG, "loading dialog: " + e);
		}
	}

	private static void closeLoading(Call call) {
		if (call.dialog != null) {
			try {
				call.dialog.dismiss();
			} catch (RuntimeException e) {
				// its window is already gone with its page
			}
			call.dialog = null;
		}
	}

	/**
	 * The name of the form field that carries the params as JSON: the public static field
	 * "jsonParamKey" of the entity's class, or null.
	 */
	private static String jsonParamKey(FRequestEntity<?> entity) {
		try {
			Field f = entity.getClass().getField("jsonParamKey");
			Object key = f.get(null);
			return key == null ? null : key.toString();
		} catch (Exception e) {
			// no such public static field
			return null;
		}
	}

	/**
	 * The params to send: every key that does not start with "_@".
	 */
	private static JSONObject dataParams(MyBean params) {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			String key = e.getKey();
			Object value = e.getValue();
			if (key == null || key.startsWith("_@") || value == null) {
				continue;
			}
			if (value instanceof Enum) {
				value = ((Enum<?>) value).name();
			} else if (!(value instanceof String || value instanceof Number
					|| value instanceof Boolean || value instanceof JSONObject || value instanceof JSONArray)) {
				value = value.toString();
			}
			try {
				json.put(key, value);
			} catch (JSONException ex) {
				// NaN or infinite numbers
				try {
					json.put(key, String.valueOf(value));
				} catch (JSONException ignored) {
				}
			}
		}
		return json;
	}

	private static String formEncode(String jsonParamKey, JSONObject data) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (jsonParamKey != null) {
			sb.append(URLEncoder.encode(jsonParamKey, CHARSET)).append('=')
					.append(URLEncoder.encode(data.toString(), CHARSET));
		} else {
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(k, CHARSET)).append('=')
						.append(URLEncoder.encode(String.valueOf(data.opt(k)), CHARSET));
			}
		}
		return sb.toString();
	}

	private static String request(String url, boolean isGet, String userAgent,
			String jsonParamKey, JSONObject data, String[] imagePaths, byte[][] images)
			throws IOException {
		if (url == null) {
			throw new IOException("no _@url");
		}
		String form = formEncode(jsonParamKey, data);
		boolean multipart = !isGet && (imagePaths.length > 0 || images.length > 0);
		if (isGet && form.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setUseCaches(false);
			if (userAgent != null) {
				conn.setRequestProperty("User-Agent", userAgent);
			}
			if (isGet) {
				conn.setRequestMethod("GET");
			} else {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (multipart) {
					String boundary = UUID.randomUUID().toString();
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					OutputStream out = conn.getOutputStream();
					writeMultipart(out, boundary, jsonParamKey, data, imagePaths, images);
					out.close();
				} else {
					byte[] body = form.getBytes(CHARSET);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=" + CHARSET);
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage() + ": " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return new String(readAll(in), CHARSET);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void writeMultipart(OutputStream out, String boundary, String jsonParamKey,
			JSONObject data, String[] imagePaths, byte[][] images) throws IOException {
		String lineEnd = "\r\n";
		if (jsonParamKey != null) {
			writePartHeader(out, boundary, jsonParamKey, null);
			out.write(data.toString().getBytes(CHARSET));
			out.write(lineEnd.getBytes(CHARSET));
		} else {
			Iterator<String> keys = data.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				writePartHeader(out, boundary, k, null);
				out.write(String.valueOf(data.opt(k)).getBytes(CHARSET));
				out.write(lineEnd.getBytes(CHARSET));
			}
		}
		int n = 0;
		for (byte[] image : images) {
			writePartHeader(out, boundary, "image" + n, "image" + n + ".jpg");
			out.write(image);
			out.write(lineEnd.getBytes(CHARSET));
			n++;
		}
		for (String path : imagePaths) {
			File file = new File(path);
			writePartHeader(out, boundary, "image" + n, file.getName());
			InputStream in = new FileInputStream(file);
			try {
				out.write(readAll(in));
			} finally {
				in.close();
			}
			out.write(lineEnd.getBytes(CHARSET));
			n++;
		}
		out.write(("--" + boundary + "--" + lineEnd).getBytes(CHARSET));
	}

	private static void writePartHeader(OutputStream out, String boundary, String name,
			String fileName) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(name).append('"');
		if (fileName != null) {
			sb.append("; filename=\"").append(fileName).append('"').append("\r\n");
			sb.append("Content-Type: application/octet-stream");
		}
		sb.append("\r\n\r\n");
		out.write(sb.toString().getBytes(CHARSET));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return bos.toByteArray();
	}

	/**
	 * The saved answer of a request, one file per address and params.
	 */
	private static File cacheFile(Context context, String url, String data) {
		File dir = new File(context.getCacheDir(), CACHE_DIR);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((url + "\n" + data).getBytes(CHARSET));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(dir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	private static String readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return new String(readAll(in), CHARSET);
		} finally {
			in.close();
		}
	}

	private static void writeFile(File file, String text) {
		try {
			file.getParentFile().mkdirs();
			File tmp = new File(file.getPath() + ".tmp");
			OutputStream out = new FileOutputStream(tmp);
			try {
				out.write(text.getBytes(CHARSET));
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (IOException e) {
			LogUtil.w(TAG, "cache not saved: " + e);
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			post(r);
		}
	}
}
