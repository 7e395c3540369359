/*
 * Loads bitmaps off the main thread and caches them at two levels. The first is a soft-reference
 * map in memory keyed by the URL text; the second is a file in the image cache directory named
 * from the MD5 of that text. Each lookup tries memory, then the local file or disk cache, then the
 * network, and loadSync runs this full chain on a pool thread. A downloaded image goes into memory
 * and onto disk only after it decodes. loadBitmap drives an ImageView through its tag and the
 * instance's handler; loadDrawable returns what it has at once and reports later downloads through
 * a callback on the main thread.
 */
package com.pridalia.imobpay.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pridalia.imobpay.activity.PridaliaAppConfig;
import com.pridalia.imobpay.net.MyHostnameVerifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * 图片的异步加载与本地保存。
 * 图片地址可以是本地文件路径、http(s) 地址，或服务端上的相对路径（相对于 PridaliaAppConfig.gethost()）。
 * 网络图片下载后存入 PridaliaAppConfig.imageCachePath，内存中也保留一份（软引用）。
 */
public class AsyncImageLoader {

	/**
	 * 图片加载完成的回调，在主线程调用；加载失败时 imageDrawable 为 null
	 */
	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * Shared by all instances and threads, and every access locks on the map itself; keys are the
	 * URL text as passed, so a relative path and its full address are cached apart.
	 */
	private static final Map<String, SoftReference<Bitmap>> memoryCache = new HashMap<>();
	/**
	 * At most three loads run at once across all loaders; further requests wait in the pool's
	 * queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Delivers loadDrawable callbacks on the main thread, whereas loadBitmap posts through the
	 * handler given to the constructor.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final Handler handler;
	private final Bitmap defaultBitmap;
	private final Bitmap errorBitmap;

	/**
	 * @param handler       显示图片所用的线程
	 * @param defaultBitmap 加载中显示的图片
	 * @param errorBitmap   加载失败时显示的图片
	 */
	public AsyncImageLoader(Handler handler, Bitmap defaultBitmap, Bitmap errorBitmap) {
		this.handler = handler;
		this.defaultBitmap = defaultBitmap;
		this.errorBitmap = errorBitmap;
	}

	/**
	 * 把 imageView 的 tag（图片地址）所指的图片显示到 imageView 上：
	 * 已缓存的直接显示，否则先显示加载中的图片，后台加载完成后再显示；
	 * 其间 imageView 的 tag 换成别的地址时（列表复用）不再显示这张
	 */
	public void loadBitmap(final ImageView imageView) {
		Object tag = imageView.getTag();
		// A tag that is not a String counts as no address and shows the error image.
		final String url = tag instanceof String ? (String) tag : null;
		if (url == null || url.trim().length() == 0) {
			imageView.setImageBitmap(errorBitmap);
			return;
		}
		Bitmap cached = getFromMemory(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// The placeholder is set at once, so a recycled view does not keep showing the previous
		// row's image while it loads.
		imageView.setImageBitmap(defaultBitmap);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadSync(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If the view was re-tagged for another address in the meantime, this
						// result is not shown, though loadSync has already cached it for later.
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap != null ? bitmap : errorBitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 取图片：本地文件或已缓存的图片直接返回；网络图片在后台下载，完成后调用 callback，此时返回 null
	 */
	public static Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null || imageUrl.trim().length() == 0) {
			return null;
		}
		Bitmap cached = getFromMemory(imageUrl);
		if (cached != null) {
			return cached;
		}
		if (isLocal(imageUrl)) {
			return decodeLocal(imageUrl);
		}
		// The memory, local-file and disk-cache lookups run on the calling thread; only the
		// remaining work is handed to the pool.
		Bitmap fromDisk = decodeFile(cacheFile(imageUrl), imageUrl);
		if (fromDisk != null) {
			return fromDisk;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadSync(imageUrl);
				// With a null callback the download still fills both caches, so the call works as
				// a prefetch.
				if (callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(bitmap, imageUrl);
						}
					});
				}
			}
		});
		// Null means "pending" for a network image, but it is also returned for an empty address
		// and for a local file that fails to decode.
		return null;
	}

	/**
	 * 把图片以 JPEG 保存到 path，目录不存在时创建；返回是否保存成功
	 */
	public static boolean savePic(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return false;
		}
		synchronized (memoryCache) {
			// Drops any cached bitmap under this path, so a later load of the same path reads the
			// new file rather than the old image.
			memoryCache.remove(path);
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			LOG.showLog("savePic: cannot create " + dir);
			return false;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 keeps the most detail at the largest JPEG size; the result of compress
			// becomes the return value.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			LOG.showLog("savePic: " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOG.showLog("savePic: " + e);
				}
			}
		}
	}

	/**
	 * 存储卡是否可用
	 */
	public static boolean avaiableSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static boolean isLocal(String url) {
		return url.startsWith("/") || url.startsWith("file:");
	}

	private static String toRemoteUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String host = PridaliaAppConfig.gethost();
		// Trims one trailing slash, so a host with or without it joins the relative path with
		// exactly one "/".
		if (host.endsWith("/")) {
			host = host.substring(0, host.length() - 1);
		}
		return host + "/" + url;
	}

	private static Bitmap getFromMemory(String url) {
		synchronized (memoryCache) {
			SoftReference<Bitmap> ref = memoryCache.get(url);
			Bitmap bitmap = ref == null ? null : ref.get();
			// Entries whose bitmap the garbage collector has cleared, or that were recycled
			// elsewhere, are removed and reported as a miss.
			if (bitmap == null || bitmap.isRecycled()) {
				memoryCache.remove(url);
				return null;
			}
			return bitmap;
		}
	}

	private static void putToMemory(String url, Bitmap bitmap) {
		synchronized (memoryCache) {
			memoryCache.put(url, new SoftReference<>(bitmap));
		}
	}

	private static Bitmap decodeLocal(String url) {
		String path = url.startsWith("file:") ? url.substring("file:".length()) : url;
		while (path.startsWith("//")) {
			path = path.substring(1);
		}
		return decodeFile(new File(path), url);
	}

	private static Bitmap decodeFile(File file, String url) {
		if (!file.isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if (bitmap != null) {
			putToMemory(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * 网络图片在本地缓存目录中的文件
	 */
	private static File cacheFile(String url) {
		// The name is "URL_" plus the 32 hex digits of the MD5, so any URL text maps to a
		// fixed-length name with no path separators.
		return new File(PridaliaAppConfig.imageCachePath, "URL_" + md5(url));
	}

	/**
	 * 在当前线程加载图片，失败返回 null
	 */
	private static Bitmap loadSync(String url) {
		Bitmap cached = getFromMemory(url);
		if (cached != null) {
			return cached;
		}
		if (isLocal(url)) {
			return decodeLocal(url);
		}
		File file = cacheFile(url);
		Bitmap bitmap = decodeFile(file, url);
		if (bitmap != null) {
			return bitmap;
		}
		try {
			byte[] data = download(toRemoteUrl(url));
			// Bytes that do not decode to an image are neither kept in memory nor written to disk.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			putToMemory(url, bitmap);
			// A failed disk write is only logged, and the decoded bitmap is still returned.
			writeCache(file, data);
			return bitmap;
		} catch (IOException e) {
			LOG.showLog("AsyncImageLoader: " + url + " " + e);
			return null;
		}
	}

	private static byte[] download(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// HTTPS connections get MyHostnameVerifier instead of the default hostname check.
		if (connection instanceof HttpsURLConnection) {
			((HttpsURLConnection) connection).setHostnameVerifier(new MyHostnameVerifier());
		}
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoInput(true);
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				return out.toByteArray();
			} finally {
				// The stream and the connection are closed in nested finally blocks, so both are
				// released even when reading fails.
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static void writeCache(File file, byte[] data) {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return;
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			LOG.showLog("AsyncImageLoader cache: " + e);
		}
	}

	private static String md5(String text) {
		try {
			byte[] md = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md) {
				sb.append(String.format(Locale.US, "%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the hex form of hashCode is used as the name
			// instead, which is shorter.
			return Integer.toHexString(text.hashCode());
		}
	}
}
