package com.prilalor.task;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.prilalor.entity.SystemClass;

/**
 * 非同步讀取圖片：快取在所有實例間共用，下載在背景執行緒，回調在UI執行緒
 */
public class AsyncImageLoader {
	// Shared by every loader, since most adapters make a new loader for each row.
	private static final LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		// Sized in bytes, so the limit of an eighth of the max heap counts pixel memory rather
		// than entries. A 64 MB heap gives an 8 MB cache.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	// The last URL asked for each ImageView, so a recycled row keeps only its own image.
	private static final Map<ImageView, String> lastUrl = new WeakHashMap<ImageView, String>();
	/**
	 * At most three downloads run at once. Further requests wait in the executor's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final AsyncImageLoader instance = new AsyncImageLoader();

	/** 下載完成後在UI執行緒通知 */
	private interface Loaded {
		void loaded(Drawable drawable);
	}

	public static AsyncImageLoader GetInstance() {
		return instance;
	}

	public Drawable loadCircleDrawable(final String imageUrl, final ImageView imageView,
			final CircleAdapter.ImageCallback callback) {
		return load(imageUrl, imageView, new Loaded() {
			public void loaded(Drawable drawable) {
				callback.imageLoaded(drawable, imageView, imageUrl);
			}
		});
	}

	public Drawable loadShopDrawable(final String imageUrl, final ImageView imageView,
			final ShopItemAdapter.ImageCallback callback) {
		return load(imageUrl, imageView, new Loaded() {
			public void loaded(Drawable drawable) {
				callback.imageLoaded(drawable, imageView, imageUrl);
			}
		});
	}

	public Drawable loadShopHomeDrawable(final String imageUrl, final ImageView imageView,
			final ShopHomeAdapter.ImageCallback callback) {
		return load(imageUrl, imageView, new Loaded() {
			public void loaded(Drawable drawable) {
				callback.imageLoaded(drawable, imageView, imageUrl);
			}
		});
	}

	public Drawable loadTemaiDrawable(final String imageUrl, final ImageView imageView,
			final TemaiItemAdapter.ImageCallback callback) {
		return load(imageUrl, imageView, new Loaded() {
			public void loaded(Drawable drawable) {
				callback.imageLoaded(drawable, imageView, imageUrl);
			}
		});
	}

	public Drawable loadTemaiHomeDrawable(final String imageUrl, final ImageView imageView,
			final TemaiHomeAdapter.ImageCallback callback) {
		return load(imageUrl, imageView, new Loaded() {
			public void loaded(Drawable drawable) {
				callback.imageLoaded(drawable, imageView, imageUrl);
			}
		});
	}

	/**
	 * The cached image at once, or null: then it is downloaded in the background and handed to the
	 * callback on the UI thread, unless the ImageView has been asked for another URL meanwhile or
	 * the download failed (the placeholder stays).
	 */
	private Drawable load(final String imageUrl, final ImageView imageView, final Loaded loaded) {
		// Recorded before the cache check, so a cache hit also overrides a download still running
		// for this view's previous URL.
		synchronized (lastUrl) {
			// A WeakHashMap keyed by the view, so views that are gone free their entries. It is
			// read on the UI thread and written on the caller's thread, hence the lock.
			lastUrl.put(imageView, imageUrl);
		}
		Bitmap cached = imageCache.get(imageUrl);
		if (cached != null) {
			return new BitmapDrawable(imageView.getResources(), cached);
		}
		executor.execute(new Runnable() {
			public void run() {
				// Two loads of the same uncached URL both download. The later put replaces the
				// earlier bitmap.
				final Bitmap bitmap = SystemClass.getBitmap(imageUrl);
				// A failed download leaves no cache entry, so the next request for this URL tries
				// again.
				if (bitmap == null) {
					return;
				}
				imageCache.put(imageUrl, bitmap);
				handler.post(new Runnable() {
					public void run() {
						synchronized (lastUrl) {
							// The view was recycled for another URL while downloading. The bitmap
							// stays cached but is not handed to this view.
							if (!imageUrl.equals(lastUrl.get(imageView))) {
								return;
							}
						}
						loaded.loaded(new BitmapDrawable(imageView.getResources(), bitmap));
					}
				});
			}
		});
		// Null tells the caller to show its placeholder. The image comes later through the
		// callback.
		return null;
	}
}
