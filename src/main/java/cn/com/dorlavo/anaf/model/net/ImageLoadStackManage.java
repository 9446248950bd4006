/*
 * Worker threads load images and hand them back on the main thread. loadBitmapAndZoom pushes a
 * task onto the shared LinkedList and starts a worker only while fewer than THREADS are alive.
 * Each worker pops tasks until it finds the list empty, checks BitmapCache under a size-specific
 * key, downloads and decodes on a miss, and posts the result to the listener through a main-looper
 * Handler. The list and the running count are only touched while holding the list's monitor.
 */
package cn.com.dorlavo.anaf.model.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.com.dorlavo.anaf.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * Loads images from the network, newest request first (a list scrolled fast wants its visible
 * rows before the ones that scrolled away). Each image is scaled down to about the size asked for,
 * kept in BitmapCache, and handed to the listener on the main thread.
 */
public class ImageLoadStackManage {

	private static final String TAG = "ImageLoadStackManage";
	private static final int THREADS = 3;
	private static final int TIMEOUT = 15 * 1000;

	private static ImageLoadStackManage instance;

	public interface loadListener {
		void onLoadSuccee(String key, Bitmap bitmap);
	}

	private static class Task {
		String url;
		loadListener listener;
		int width;
		int height;
	}

	private final LinkedList<Task> stack = new LinkedList<Task>();
	/**
	 * Number of live worker threads, read and changed only under the stack lock, so a new thread
	 * starts exactly when fewer than THREADS are working.
	 */
	private int running;

	public static synchronized ImageLoadStackManage getInstance() {
		if (instance == null) {
			instance = new ImageLoadStackManage();
		}
		return instance;
	}

	/**
	 * @param width
	 *            , height the size wanted; 0 or less keeps the image's own size
	 */
	public void loadBitmapAndZoom(String url, loadListener listener, int width, int height) {
		if (url == null || url.length() == 0) {
			return;
		}
		Task task = new Task();
		task.url = url;
		task.listener = listener;
		task.width = width;
		task.height = height;
		synchronized (stack) {
			// Together with removeFirst in work this makes the list a stack. Duplicate URLs are
			// not merged; each task is served on its own, though a repeat may hit the cache.
			stack.addFirst(task);
			// When all workers are busy the task just waits: a worker exits only after seeing the
			// list empty under this same lock, so someone will take it.
			if (running < THREADS) {
				running++;
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						work();
					}
				}, TAG);
				// Daemon, so pending loads do not keep the process's JVM alive.
				t.setDaemon(true);
				t.start();
			}
		}
	}

	private void work() {
		while (true) {
			final Task task;
			synchronized (stack) {
				if (stack.isEmpty()) {
					// The count drops in the same locked step that sees the list empty. A later
					// add therefore sees the lower count and starts a new worker, and no task is
					// stranded.
					running--;
					return;
				}
				task = stack.removeFirst();
			}
			String cacheKey = task.width > 0 && task.height > 0
					? task.url + "#" + task.width + "x" + task.height : task.url;
			Bitmap bitmap = BitmapCache.getInstance().get(cacheKey);
			if (bitmap == null) {
				bitmap = load(task);
				// BitmapCache.put ignores a null bitmap, so a failed load is not cached and a
				// later request tries the network again.
				BitmapCache.getInstance().put(cacheKey, bitmap);
			}
			if (bitmap != null && task.listener != null) {
				final Bitmap result = bitmap;
				// The listener gets task.url, not the cache key, and no callback is made when
				// loading failed.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						task.listener.onLoadSuccee(task.url, result);
					}
				});
			}
		}
	}

	private Bitmap load(Task task) {
		try {
			// Network failures surface as IOException, caught below and turned into a null result.
			HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			byte[] data;
			try {
				InputStream in = conn.getInputStream();
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
					data = bos.toByteArray();
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (task.width > 0 && task.height > 0) {
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds only outWidth and outHeight are filled; no pixels are
				// allocated.
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int sample = 1;
				// Doubles the sample while one more halving still leaves both sides at or above
				// the request. Example: 1000x800 asked 200x150: 2 gives 500x400 and 4 gives
				// 250x200, both passing. 8 gives 125 < 200, so the sample stays 4.
				while (options.outWidth / (sample * 2) >= task.width
						&& options.outHeight / (sample * 2) >= task.height) {
					sample *= 2;
				}
				// A fresh Options clears inJustDecodeBounds so the second decode produces real
				// pixels.
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			// decodeByteArray returns null for data it cannot decode, which work treats like a
			// failed download.
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			// Only visible when LogUtil.isShowLog is on.
			LogUtil.w(TAG, "load " + task.url + " failed: " + e);
			return null;
		}
	}
}
