/*
 * Posts a try-on image as a hand-built multipart/form-data body over HttpURLConnection and parses
 * the JSON reply for the saved name. The other methods turn bitmaps and picked-image Uris into
 * streams and local files. The network work blocks the calling thread.
 */
package com.app.choumei.hairstyle.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.app.choumei.hairstyle.UrlConst;

/**
 * 图片上传和本地图片处理
 */
public class UploadUtil {
	/**
	 * 试发型效果图上传地址（multipart，文件字段uploadedfile）。服务器返回{"result":1,"name":"保存的文件名"}，
	 * 图片之后可从UrlConst.getPortUrl()+"uploads/choumeitry/"+文件名取到。
	 */
	public static final String TRY_IMG_UPLOAD = "Mcmhair/tryupload";

	/**
	 * 把试发型效果图上传到服务器，返回服务器保存的文件名；文件不存在或上传失败时返回null。
	 * 会访问网络，不能在主线程调用。
	 */
	public static String upSaveLoadTryImg(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		File file = new File(filePath);
		if (!file.isFile()) {
			return null;
		}
		// A random UUID is very unlikely to appear inside the image bytes, where it would end the
		// part early.
		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINE_END = "\r\n";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(UrlConst.getPortUrl() + TRY_IMG_UPLOAD);
			conn = (HttpURLConnection) url.openConnection();
			// 15-second limits on connecting and on each read, so a stalled server ends in an
			// exception and a null result.
			conn.setReadTimeout(15000);
			conn.setConnectTimeout(15000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			// Body layout: "--boundary", the part headers, a blank line, the raw file bytes, CRLF,
			// then "--boundary--" to close the multipart body.
			sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"uploadedfile\"; filename=\"")
					.append(file.getName()).append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream; charset=utf-8").append(LINE_END);
			sb.append(LINE_END);
			// Header text is encoded as UTF-8 so a non-ASCII file name keeps its characters.
			dos.write(sb.toString().getBytes("UTF-8"));
			InputStream is = new FileInputStream(file);
			try {
				byte[] bytes = new byte[1024];
				int len;
				while ((len = is.read(bytes)) != -1) {
					dos.write(bytes, 0, len);
				}
			} finally {
				is.close();
			}
			dos.write(LINE_END.getBytes());
			dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
			dos.flush();
			dos.close();

			// Any status other than 200 counts as failure, and the body is not read.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream input = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = input.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			input.close();
			JSONObject obj = new JSONObject(bos.toString("UTF-8"));
			// optInt gives 0 when result is missing or not a number, so only an explicit 1 counts
			// as success; an empty name is also treated as failure.
			if (obj.optInt("result") == 1) {
				String name = obj.optString("name");
				return TextUtils.isEmpty(name) ? null : name;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// disconnect in finally releases the connection on every path, including
				// exceptions.
				conn.disconnect();
			}
		}
	}

	/**
	 * 把图片压缩成JPEG，返回其字节流，用于上传
	 */
	public static InputStream bitmap2IS(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole JPEG at quality 90 is held in memory, and the bitmap itself is not recycled
		// here.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * 从相册选图的返回结果中取出图片的本地路径；取不到时返回null
	 */
	public static String getLocalImag(Intent data, Context context) {
		if (data == null) {
			return null;
		}
		File file = uri2File(data.getData(), context);
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * 把图片的Uri（file://或媒体库的content://）转成本地文件；无法解析时返回null
	 */
	public static File uri2File(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// moveToFirst is false for an empty result, which gives null; the cursor is closed in
			// finally on every path.
			if (cursor.moveToFirst()) {
				String path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if (!TextUtils.isEmpty(path)) {
					return new File(path);
				}
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	public static void clearBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
