/*
 * A singleton that loads images on three worker threads. displayImage shows a memory-cached bitmap
 * at once. Otherwise it shows the placeholder and has a worker take the disk file, downloading it
 * first if missing. The worker downsamples the file to screen width, crops it to a circle if
 * asked, caches it, and posts it to the view. mViewUrlMap keeps the latest key for each view, so a
 * late result for a reused view is dropped. loadImage fills the same caches without a view.
 * setContext must be called first; until then no load is started.
 */
package com.model.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.model.CacheHandler;
import com.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先显示占位图，在后台线程从内存缓存、磁盘缓存或网络取图，
 * 取到后在主线程设置到 ImageView；取不到时保留占位图。
 * 显示方式（圆形、占位图）由 {@link DisplayImageOptions} 决定，见 {@link ImageLoaderConfigs}。
 */
public class ImageLoader {

	/**
	 * Created lazily inside the synchronized getInstance.
	 */
	private static ImageLoader mInstance;

	private Context mContext;
	/** 内存缓存，占用最大内存的 1/8 */
	private final LruCache<String, Bitmap> mMemoryCache;
	/**
	 * At most three downloads or decodes run at once; further requests wait in the executor's
	 * queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 当前要显示的地址，列表复用时只显示最后一次请求的图片 */
	private final Map<ImageView, String> mViewUrlMap = new WeakHashMap<ImageView, String>();

	private ImageLoader() {
		// sizeOf returns byte counts, so this limit is in bytes. For example, a 256 MB heap gives
		// a 32 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	public void setContext(Context context) {
		// Only the application context is kept, so the singleton does not hold a passed Activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * 清空内存缓存
	 */
	public void clearMemoryCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * 显示网络图片
	 * 
	 * @param url
	 *            图片地址，为空时只显示占位图
	 * @param imageView
	 *            显示的控件
	 * @param options
	 *            显示选项
	 */
	public void displayImage(final String url, final ImageView imageView, final DisplayImageOptions options) {
		if (imageView == null) {
			return;
		}
		final boolean isCircle = options != null && options.isCircle();
		final String key = isCircle ? url + "#circle" : url;
		// This is recorded before any early return, so an earlier pending load for this view no
		// longer matches and is dropped.
		mViewUrlMap.put(imageView, key);

		if (!TextUtils.isEmpty(url)) {
			Bitmap cached = mMemoryCache.get(key);
			if (cached != null) {
				imageView.setImageBitmap(cached);
				return;
			}
		}
		if (options != null) {
			// Without options the view keeps its current image until the new bitmap arrives.
			imageView.setImageResource(options.getPlaceholderImageResourcesId());
		}
		if (TextUtils.isEmpty(url) || mContext == null) {
			return;
		}
		// The screen width is the target decode width, and it is read here on the calling thread.
		final int reqWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = loadBitmap(url, reqWidth);
				if (bitmap == null) {
					return;
				}
				if (isCircle) {
					bitmap = toCircle(bitmap);
				}
				// The cache holds the processed bitmap, already circled when isCircle, under the
				// key that includes "#circle".
				mMemoryCache.put(key, bitmap);
				final Bitmap result = bitmap;
				mMainHandler.post(new Runnable() {

					@Override
					public void run() {
						// 控件已被复用去显示其它图片时不再设置
						if (key.equals(mViewUrlMap.get(imageView))) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * 图片加载结束的监听
	 */
	public interface ImageLoadingListener {
		/**
		 * 在主线程回调
		 * 
		 * @param bitmap
		 *            取到的图片，取不到时为 null
		 */
		void onLoadingComplete(String url, Bitmap bitmap);
	}

	/**
	 * 只加载图片到缓存(不显示)，之后 displayImage 同一地址时直接从缓存显示
	 * 
	 * @param listener
	 *            加载结束的监听，可为 null
	 */
	public void loadImage(final String url, final ImageLoadingListener listener) {
		if (TextUtils.isEmpty(url) || mContext == null) {
			return;
		}
		// Plain URL keys match only non-circle displayImage calls. A cache hit calls the listener
		// at once on the caller's thread; a miss posts it to the main thread, with null on
		// failure.
		Bitmap cached = mMemoryCache.get(url);
		if (cached != null) {
			if (listener != null) {
				listener.onLoadingComplete(url, cached);
			}
			return;
		}
		final int reqWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mExecutor.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url, reqWidth);
				if (bitmap != null) {
					mMemoryCache.put(url, bitmap);
				}
				if (listener != null) {
					mMainHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onLoadingComplete(url, bitmap);
						}
					});
				}
			}
		});
	}

	/**
	 * @return 图片在磁盘缓存中的文件
	 */
	public File getCacheFile(String url) {
		// The name depends only on the URL, so circle and plain displays share one downloaded
		// file.
		return new File(CacheHandler.getSaveWebImageCacheDir(mContext), MD5.getStringMD5String(url));
	}

	/**
	 * 从磁盘缓存读取，没有时下载到磁盘缓存再读取
	 */
	private Bitmap loadBitmap(String url, int reqWidth) {
		try {
			File file = getCacheFile(url);
			// An existing file is reused as it is; a download happens only when the file is
			// missing.
			if (!file.exists() && !download(url, file)) {
				return null;
			}
			return decodeFile(file, reqWidth);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	private boolean download(String url, File file) {
		HttpURLConnection conn = null;
		// The temporary name includes the thread id, so two workers fetching one URL write
		// different files. The rename means a partial download never appears as a cached file.
		File tmp = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// The method returns whatever renameTo reports, so loadBitmap treats a failed rename
			// as no image.
			return tmp.renameTo(file);
		} catch (Exception e) {
			tmp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 按需要的宽度缩小采样解码
	 */
	private Bitmap decodeFile(File file, int reqWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			// 不是图片，删除缓存文件，下次重新下载
			file.delete();
			return null;
		}
		int sample = 1;
		// The sample doubles while the halved width still reaches reqWidth. For example, width
		// 4000 with reqWidth 1080 gives 2 (2000 ≥ 1080) and stops before 4 (1000 < 1080), so the
		// decoded width is 2000.
		while (reqWidth > 0 && opts.outWidth / (sample * 2) >= reqWidth) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
	}

	/**
	 * 裁成圆形（取中间的正方形）
	 */
	private Bitmap toCircle(Bitmap source) {
		// For a 300×200 source, size is 200 and the shader shifts by -50 on x, so the middle
		// 200×200 square is drawn inside the circle.
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (source.getWidth() != source.getHeight()) {
			android.graphics.Matrix matrix = new android.graphics.Matrix();
			matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
			shader.setLocalMatrix(matrix);
		}
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
