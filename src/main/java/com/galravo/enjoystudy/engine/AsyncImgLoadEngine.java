/*
 * Loads images into ImageViews, or hands them to callbacks, from http/https URLs or content Uris,
 * using an in-memory LruCache and a DiskLruCache of decoded URL images. Each request checks the
 * memory cache on the calling thread. On a miss it records the view's requested URL in viewUrls
 * and submits a task to the shared thread pool. For URL requests that task tries disk, then
 * network, and for Uri requests it decodes the Uri. The result goes as a BmpMsgObj to urlHandler
 * or uriHandler, which calls the callback only if the view still maps to that URL. All caches and
 * the pool are static and built by the first constructor call, so an engine must be constructed
 * before any load.
 */
package com.galravo.enjoystudy.engine;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AppInfoUtil;
import unnamed.DimenUtil;
import unnamed.HexUtil;
import unnamed.TemplateLogger;

/**
 * @ClassName: AsyncImgLoadEngine
 * @Description: 异步图片加载引擎
 * 
 */
public class AsyncImgLoadEngine {
	/**
	 * Shared engine returned by getInstance; it is built with the first Context passed in.
	 */
	private static AsyncImgLoadEngine instance;

	/**
	 * Fixed pool created by the first constructor with four threads per CPU core, for example 16
	 * threads on a 4-core device. It runs every disk read, network fetch and decode.
	 */
	private static ExecutorService executor;

	/**
	 * Keys are the URL string for URL loads and the uriMemoryKey result for Uri loads. Size is
	 * counted in bytes through sizeOfBitmap.
	 */
	private static LruCache<String, Bitmap> memoryCache;

	/**
	 * Maps view.hashCode() to the URL or Uri string most recently requested for that view. A late
	 * result is shown only while the view still maps to its URL, so recycled list rows never show
	 * another row's image. Entries are removed after a successful load and by a new request for
	 * the view.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, String> viewUrls;

	/**
	 * Decoded once from a drawable resource and shared by every instance. Workers substitute it
	 * for a null result, and callbacks receive it in onFailed.
	 */
	private static Bitmap defaultBitmap;

	/**
	 * Stays null if opening fails, and then saveBitmapToDisk and getBitmapFromDisk do nothing.
	 */
	private static DiskLruCache diskCache = null;

	/**
	 * Both methods run on the handler's thread. onFailed always receives defaultBitmap rather than
	 * the failed image.
	 */
	public interface LoadCallback {
		public void onLoaded(Bitmap imageBitmap, String imageUrl);

		public void onFailed(Bitmap imageBitmap, String imageUrl);
	}

	/**
	 * imageUrl carries the path the bitmap was cached under, which can differ from uri.
	 */
	public interface UriLoadCallback {
		public void onLoaded(Bitmap imageBitmap, String imageUrl, Uri uri);

		public void onFailed(Bitmap imageBitmap, String imageUrl, Uri uri);
	}

	/**
	 * Runs after decoding and before caching, so the memory cache, and for URL loads the disk
	 * cache, hold the processed result.
	 */
	public interface ImageProcessor {
		public Bitmap process(Bitmap image);
	}

	/**
	 * Carries one worker result to a handler. URL loads fill callBack, and Uri loads fill uri and
	 * callUriBack.
	 */
	public class BmpMsgObj implements Serializable {
		private static final long serialVersionUID = 1L;

		public String url;
		public Bitmap bmp;
		public ImageView view;
		public LoadCallback callBack;

		public Uri uri;
		public UriLoadCallback callUriBack;

		public BmpMsgObj(String url, LoadCallback cb, Bitmap bm, ImageView view) {
			this.url = url;
			this.bmp = bm;
			this.callBack = cb;
			this.view = view;
		}

		public BmpMsgObj(Uri uri, String url, UriLoadCallback cb, Bitmap bm, ImageView view) {
			this.url = url;
			this.bmp = bm;
			this.uri = uri;
			this.callUriBack = cb;
			this.view = view;
		}
	}
	
	/**
	 * Handler() binds to the looper of the thread that first initializes this class, so callbacks
	 * run on that thread. As in urlHandler, a view rebound during the decode drops the result; the
	 * Uri worker also checks before decoding and sends nothing for a reused view.
	 */
	private static Handler uriHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BmpMsgObj bmo = (BmpMsgObj) msg.obj;
			if (null != bmo && null != bmo.callUriBack && isViewUrlMatch(bmo.view, bmo.uri.toString())) {
				View view = bmo.view;
				if (null != bmo.bmp) {
					bmo.callUriBack.onLoaded(bmo.bmp, bmo.url, bmo.uri);
					// Dropping the mapping after delivery keeps finished requests out of viewUrls.
					removeUrlForView(view);
				} else
					bmo.callUriBack.onFailed(defaultBitmap, bmo.url, bmo.uri);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Workers never send a null bitmap for URL loads; they replace it with defaultBitmap. This
	 * handler recognises that placeholder and routes it to onFailed, while a real bitmap goes to
	 * onLoaded. Both paths run only while the view still maps to bmo.url, and a null view always
	 * matches.
	 */
	private static Handler urlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BmpMsgObj bmo = (BmpMsgObj) msg.obj;
			if (null != bmo) {
				View view = bmo.view;
				if (null != bmo.bmp) {
					if (isViewUrlMatch(view, bmo.url)) { // check again
						// Bitmap does not override equals, so this is a reference check for the
						// exact placeholder the worker substituted.
						if (bmo.bmp.equals(defaultBitmap)) {
							if (null != bmo.callBack)
								bmo.callBack.onFailed(defaultBitmap, bmo.url);
						} else {
							if (null != bmo.callBack)
								bmo.callBack.onLoaded(bmo.bmp, bmo.url);
							removeUrlForView(view);
						}
					}
				} else
					bmo.callBack.onFailed(defaultBitmap, bmo.url);
			}
			super.handleMessage(msg);
		}
	};

	/** 是否开启异步加载图片 */
	private boolean asyncEnabled = true;

	public Context context;

	@SuppressLint("UseSparseArrays")
	public AsyncImgLoadEngine(final Context context) {
		this.context = context;

		// The drawable must be a BitmapDrawable for this cast to succeed.
		if (defaultBitmap == null) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.moren);
			BitmapDrawable bd = (BitmapDrawable) drawable;
			defaultBitmap = bd.getBitmap();
		}

		// The null check on memoryCache guards the whole static setup, so the pool, viewUrls and
		// disk cache are created once, together.
		if (memoryCache == null) {
			int cpuNums = AppInfoUtil.getCpuCoreCount();
			// create threadPool
			executor = Executors.newFixedThreadPool(cpuNums * 4);

			int memClass = getMemoryClass(context);
			TemplateLogger.error("AsyncImgLoadEngine", String.format("cpuCoreNums=%d,memClass=%d", cpuNums, memClass));

			// getMemoryClass returns megabytes, so this is one eighth of the app's heap in bytes.
			// For example, 64 MB gives 64 × 1024 × 1024 / 8 = 8,388,608 bytes. This matches
			// sizeOf, which also counts bytes.
			final int cacheSize = (1024 * 1024 * memClass) / 8;
			memoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
					onEntryRemoved(evicted, key, oldValue, newValue);
				}

				@Override
				protected int sizeOf(String key, Bitmap value) {
					return sizeOfEntry(key, value);
				}

				protected int sizeOfEntry(String key, Bitmap bitmap) {
					return sizeOfBitmap(bitmap);
				}

				protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
					TemplateLogger.info("entryRemoved", "key=" + key);
					super.entryRemoved(evicted, key, oldValue, newValue);
				}
			};

			viewUrls = new HashMap<Integer, String>();
			
			initDiskCache(context);
		}
	}

	public static AsyncImgLoadEngine getInstance(Context context) {
		if (null == instance) {
			instance = new AsyncImgLoadEngine(context);
		}
		return instance;
	}

	/**
	 * 初始化diskCache
	 */
	public static void initDiskCache(Context context) {
		// Opens an 80 MB cache (83,886,080 bytes) in an "images" directory, with app version 1 and
		// one value per entry. An IOException leaves diskCache as it was.
		try {
			File cacheDir = getDiskCacheDir(context, "images");
			if (!cacheDir.exists())
				cacheDir.mkdirs();
			diskCache = DiskLruCache.open(cacheDir, 1, 1, 80 * 1024 * 1024L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过key得到md5值
	 * 
	 * @param key
	 * @return
	 */
	public static String hashKey(String key) {
		// Returns the MD5 digest of the key's default-charset bytes as hex, which gives a
		// fixed-length disk cache key. If MD5 is unavailable it falls back to the decimal
		// String.hashCode.
		String cacheKey = null;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = HexUtil.toHex(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	/**
	 * 得到最大内存
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}

	/**
	 * 得到Bitmap的大小
	 * 
	 * @param bitmap
	 * @return
	 */
	public static int sizeOfBitmap(Bitmap bitmap) {
		// Counts pixel bytes. For example, an ARGB_8888 image 100 pixels wide has 400 row bytes,
		// so at 50 rows it counts 20,000.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 获取缓存地址
	 * 
	 * @param context
	 * @param uniqueName
	 * @return
	 */
	@SuppressLint("NewApi")
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Uses the internal cache directory only when external storage is both unmounted and
		// removable. In every other case it uses the external cache directory when the context
		// provides one.
		String cachePath = null;
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& Environment.isExternalStorageRemovable()) {
			cachePath = context.getCacheDir().getPath();
		} else if (null != context.getExternalCacheDir()) {
			cachePath = context.getExternalCacheDir().getPath();
		}
		TemplateLogger.info("AsyncImgLoadEngine", "getDiskCacheDir cachePath="+cachePath);
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * An existing entry is never replaced, so the first bitmap stored under a key stays until it
	 * is evicted.
	 */
	private void putMemoryBitmap(String key, Bitmap bitmap) {
		if (getMemoryBitmap(key) == null) {
			memoryCache.put(key, bitmap);
		}
	}

	/**
	 * LruCache rejects null keys, so a null key returns null without a lookup. A hit also moves
	 * the entry to most-recently-used.
	 */
	private Bitmap getMemoryBitmap(String key) {
		Bitmap bitmap = null;
		if (key != null) {
			bitmap = memoryCache.get(key);
		}
		return bitmap;
	}

	/**
	 * Checks memory only, with no disk or network access. A recycled bitmap counts as a miss.
	 */
	public Bitmap getCachedBitmap(final String imageUrl) {
		Bitmap mBitmap = getMemoryBitmap(imageUrl);
		if (mBitmap != null && !mBitmap.isRecycled())
			return mBitmap;

		return null;
	}

	/**
	 * @param imageUrl
	 *            图片url
	 * @param imageView
	 *            目标控件
	 * @param defaultResId
	 *            默认资源
	 * @param imageProcesser
	 *            图片处理接口
	 */
	public void displayImage(String imageUrl, ImageView imageView, int defaultResId, ImageProcessor imageProcesser) {
		loadImage(imageUrl, imageView, defaultResId, imageProcesser);
	}

	public void displayResource(String imageUrl, ImageView imageView, int defaultResId, ImageProcessor imageProcesser) {
		loadImage(imageUrl, imageView, defaultResId, imageProcesser);
	}

	/**
	 * Order matters here. The old mapping is cleared first, an empty or "null" URL shows the
	 * default resource, and a memory hit is set on the calling thread. Only then is the view
	 * registered and a task submitted, so the view stays mapped only for the request still
	 * pending.
	 */
	public void loadImage(final String imageUrl, final ImageView imageView, final int defaultResId,
			final ImageProcessor imageProcesser) {
		// A new request for the view drops the result of its earlier one, even when this one is
		// answered at once.
		removeUrlForView(imageView);
		if (TextUtils.isEmpty(imageUrl) || "null".equals(imageUrl)) {
			imageView.setImageResource(defaultResId);
			return;
		}

		Bitmap mBitmap = getMemoryBitmap(imageUrl);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			imageView.setImageBitmap(mBitmap);
			return;
		}

		if (!asyncEnabled) {
			imageView.setImageResource(defaultResId);
			return;
		}

		// A size cap of 300. Clearing it unmaps every pending view, and isViewUrlMatch returns
		// false for an unmapped view, so their in-flight results are dropped. The current view is
		// mapped again just below.
		if (viewUrls.size() > 300) {
			viewUrls.clear();
		}

		if (null != imageView)
			putUrlForView(imageView, imageUrl);

		executor.submit(new Runnable() {
			@Override
			public void run() {
				// A null result from the worker, whether a failed load or a reused view, becomes
				// defaultBitmap. urlHandler then turns it into onFailed, which shows defaultResId.
				Bitmap bitmap = loadBitmap(imageUrl, imageView, imageProcesser, 1.0F);
				if (null == bitmap) {
					bitmap = defaultBitmap;
				}
				BmpMsgObj bmo = new BmpMsgObj(imageUrl, new LoadCallback() {
					@Override
					public void onLoaded(Bitmap imageBitmap, String imageUrl) {
						if (null != imageView) {
							imageView.setImageBitmap(imageBitmap);
						}
					}

					@Override
					public void onFailed(Bitmap imageBitmap, String imageUrl) {
						if (null != imageView) {
							imageView.setImageResource(defaultResId);
						}
					}
				}, bitmap, imageView);
				@SuppressWarnings("deprecation")
				Message message = urlHandler.obtainMessage(0, bmo);
				urlHandler.sendMessage(message);
			}
		});
	}

	public void loadLocalImage(Uri imageUrl, ImageView imageView, int defaultResId, ImageProcessor imageProcesser,
			boolean isThumbnail) {
		loadImage(imageUrl, imageView, defaultResId, imageProcesser, isThumbnail);
	}

	public void displayLocalImage(Uri imageUrl, ImageView imageView, int defaultResId, ImageProcessor imageProcesser,
			boolean isThumbnail) {
		loadImage(imageUrl, imageView, defaultResId, imageProcesser, isThumbnail);
	}

	/**
	 * The scale is only compared with 1.0. 0.1 selects the 60 dp sampled decode and the separate
	 * "#thumbnail" cache key.
	 */
	public void loadImage(final Uri imageUrl, final ImageView imageView, final int defaultResId,
			final ImageProcessor imageProcesser, boolean isThumbnail) {

		float scale = 1.0F;
		if (isThumbnail) {
			scale = 0.1F;
		}

		// The cache is checked here, so a non-null return means a memory hit, which is shown at
		// once on the caller's thread.
		Bitmap bitmap = loadImage(imageUrl, imageView, new UriLoadCallback() {
			@Override
			public void onLoaded(Bitmap imageBitmap, String imageUrl, Uri uri) {
				if (null != imageView) {
					imageView.setImageBitmap(imageBitmap);
				}
			}

			@Override
			public void onFailed(Bitmap imageBitmap, String imageUrl, Uri uri) {
				if (null != imageView) {
					imageView.setImageResource(defaultResId);
				}
			}
		}, scale, true, imageProcesser);

		if (null != bitmap && null != imageView) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * 通过url加载bitmap,加载完毕后传给CallBack处理
	 * 
	 * @param imageUrl
	 *            图片url
	 * @param imageCallback
	 *            结果处理CallBack
	 */
	public Bitmap displayBitmap(String imageUrl, ImageView imageView, LoadCallback imageCallback, float scale) {
		return loadImage(imageUrl, imageView, imageCallback, scale);
	}

	public Bitmap loadBitmap(String imageUrl, ImageView imageView, LoadCallback imageCallback, float scale) {
		return loadImage(imageUrl, imageView, imageCallback, scale);
	}

	/**
	 * Returns the cached bitmap when there is one. It returns null when a task was submitted, when
	 * async loading is off, and for an empty URL, which instead gets onFailed at once on the
	 * caller's thread.
	 */
	public Bitmap loadImage(final String imageUrl, final ImageView imageView, final LoadCallback imageCallback,
			final float scale) {
		Bitmap mBitmap = null;
		removeUrlForView(imageView);
		if (TextUtils.isEmpty(imageUrl) || "null".equals(imageUrl)) {
			if (imageCallback != null) {
				imageCallback.onFailed(defaultBitmap, imageUrl);
			}
		} else {
			mBitmap = getMemoryBitmap(imageUrl);
			if (mBitmap == null || mBitmap.isRecycled()) {
				if (!asyncEnabled)
					return null;

				if (viewUrls.size() > 300) {
					viewUrls.clear();
				}

				if (null != imageView)
					putUrlForView(imageView, imageUrl);

				executor.submit(new Runnable() {
					@Override
					public void run() {
						// The cast selects the private loadBitmap(String, ImageView,
						// ImageProcessor, float) rather than the public overload that takes a
						// LoadCallback.
						Bitmap bitmap = loadBitmap(imageUrl, imageView, (ImageProcessor) null, scale);
						if (null == bitmap) {
							bitmap = defaultBitmap;
						}
						BmpMsgObj bmo = new BmpMsgObj(imageUrl, imageCallback, bitmap, imageView);
						@SuppressWarnings("deprecation")
						Message message = urlHandler.obtainMessage(0, bmo);
						urlHandler.sendMessage(message);
					}
				});
				return null;
			}
		}
		return mBitmap;
	}

	public Bitmap displayUri(Uri imageUrl, ImageView imageView, UriLoadCallback imageCallback, float scale,
			boolean checkCache, ImageProcessor imageProcesser) {
		return loadImage(imageUrl, imageView, imageCallback, scale, checkCache, imageProcesser);
	}

	/**
	 * imageUrl must not be null, because getPath is called first. The memory lookup is skipped
	 * unless checkCache is set, and the view is mapped under the full Uri string, not the path.
	 */
	public Bitmap loadImage(final Uri imageUrl, final ImageView imageView, final UriLoadCallback imageCallback,
			final float scale, boolean checkCache, final ImageProcessor imageProcesser) {
		Bitmap bitmap = null;
		removeUrlForView(imageView);
		if (TextUtils.isEmpty(imageUrl.getPath())) {
			if (imageCallback != null) {
				imageCallback.onFailed(defaultBitmap, imageUrl.getPath(), imageUrl);
			}
		} else {
			if (checkCache) {
				bitmap = getMemoryBitmap(uriMemoryKey(imageUrl.getPath(), scale));
				if (bitmap != null && !bitmap.isRecycled()) {
					TemplateLogger.info("imgLoad", imageUrl + " loadBitmapFromMemCache");
					return bitmap;
				}
			}

			if (!asyncEnabled)
				return null;

			if (viewUrls.size() > 300) {
				viewUrls.clear();
			}

			if (null != imageView)
				putUrlForView(imageView, imageUrl.toString());
			executor.submit(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					// This becomes the cache key (see uriMemoryKey) and callback path. It is replaced by
					// the decoded file's path, or by a newly saved file when the decode produced a new
					// image.
					String path = imageUrl.toString();
					// 根据图片View,来判断图片是否被重用了, 如果当前View重用了图片, 下面的操作没有意义,直接结束
					if (imageView != null && viewUrls.containsKey(imageView.hashCode())
							&& !isViewUrlMatch(imageView, imageUrl.toString())) {
						TemplateLogger.info("loadBitmap", "uri reused imagview ,no need to load");
					} else {
						try {
							BitmapInfo bmpInfo = new BitmapInfo();
							Bitmap bmp;
							// Any scale below 1.0 uses a sampled decode sized to a 60 × 60 dp box.
							// Otherwise the decode is sized to the target view.
							if (scale < 1.0F) {
								bmp = BitmapUtil.decodeSampledBitmap(context, imageUrl,
										DimenUtil.dpToPx(context, 60),
										DimenUtil.dpToPx(context, 60),
										bmpInfo);
							} else {
								bmp = BitmapUtil.decodeBitmapForView(context, imageUrl, imageView, bmpInfo);
							}
							if (null != imageProcesser) {
								TemplateLogger.info("AsyncImgLoadEngine", "onCustomImageProcess");
								bmp = imageProcesser.process(bmp);
							}
							if (null != bmp) {
								// When the decode produced a new image, it is written to a file
								// named by the current time, and that file's path becomes the
								// cache key.
								if (bmpInfo.bNewSave)
									path = BitmapUtil.saveBitmap(bmp, "" + System.currentTimeMillis());
								else
									path = bmpInfo.path;
							}
							bitmap = bmp;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (null != bitmap) {
							putMemoryBitmap(uriMemoryKey(path, scale), bitmap);
						} else {
							bitmap = defaultBitmap;
						}
						BmpMsgObj bmo = new BmpMsgObj(imageUrl, path, imageCallback, bitmap, imageView);
						@SuppressWarnings("deprecation")
						Message message = uriHandler.obtainMessage(0, bmo);
						uriHandler.sendMessage(message);
					}
				}
			});
			return null;
		}
		return bitmap;
	}

	/** A thumbnail is kept under its own key, so a full-size load never gets it. */
	private static String uriMemoryKey(String path, float scale) {
		return scale < 1.0F ? path + "#thumbnail" : path;
	}

	/**
	 * Returns an empty string for a null view, or null when the view has no mapping.
	 * isViewUrlMatch checks for that null before calling equals.
	 */
	private static String getUrlForView(View view) {
		if (view == null)
			return "";
		else
			return viewUrls.get(view.hashCode());
	}

	private synchronized static void putUrlForView(View view, String memoryCacheKey) {
		if (view != null) {
			viewUrls.put(view.hashCode(), memoryCacheKey);
		}
	}

	private synchronized static void removeUrlForView(View view) {
		if (view != null) {
			viewUrls.remove(view.hashCode());
		}
	}

	/**
	 * A null view matches any URL, so callback-only requests always deliver. An unmapped view
	 * never matches. For example, a view requested with "u1" and then "u2" maps to "u2", so the
	 * late "u1" result is dropped.
	 */
	private synchronized static boolean isViewUrlMatch(View view, String url) {
		if (view == null)
			return true;
		else {
			if (viewUrls.get(view.hashCode()) != null)
				return getUrlForView(view).equals(url) ? true : false;
			else
				return false;
		}
	}

	private Bitmap loadLocalBitmap(String url, float scale) {
		return null;
	}

	/**
	 * URLs longer than 200 characters load through BitmapUtil.loadBitmap, and shorter ones load
	 * sized to the view. The query flags circle=1 and gray=1 pick one transform, with circle
	 * checked first. The processor runs after that, and the final image is saved to disk, so a
	 * later disk hit skips all of these steps.
	 */
	private Bitmap loadImageFromUrl(String url, ImageView imageView, final ImageProcessor imageProcesser, float scale) {
		Bitmap mBitmap = null;
		if (url != null) {
			if (url.length() > 200) {
				mBitmap = BitmapUtil.loadBitmap(url);
			} else {
				mBitmap = BitmapUtil.loadBitmapForView(url, imageView, true);
			}

			// With a scale other than 1.0 the image is resampled by a matrix. For example, 0.5
			// turns 400 × 300 into 200 × 150.
			if (scale != 1.0F) {
				if (mBitmap != null) {
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					Bitmap bitmap = null;

					try {
						bitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix,
								true);

						if (url.contains("&circle=1") || url.contains("?circle=1")) {
							int w = bitmap.getWidth();
							bitmap = BitmapUtil.toCircleBitmap(bitmap, w);
						} else if (url.contains("&gray=1") || url.contains("?gray=1")) {
							bitmap = BitmapUtil.toGrayBitmap(bitmap, false);
						}
						if (null != imageProcesser) {
							bitmap = imageProcesser.process(bitmap);
						}
						if (null != bitmap) {
							saveBitmapToDisk(url, bitmap);
							// The unscaled source is recycled only after a non-null result has
							// replaced it.
							mBitmap.recycle();
							mBitmap = bitmap;
						}
					} catch (OutOfMemoryError e) {
						TemplateLogger.error("loadImageFromUrl", "createBitmap for scale cause oom");
						// Out of memory while scaling returns the unscaled source, which is not
						// saved to disk.
						return mBitmap;
					}

				}
			} else {
				if (mBitmap != null) {
					if (url.contains("&circle=1") || url.contains("?circle=1")) {
						int w = mBitmap.getWidth();
						mBitmap = BitmapUtil.toCircleBitmap(mBitmap, w);
					} else if (url.contains("&gray=1") || url.contains("?gray=1")) {
						mBitmap = BitmapUtil.toGrayBitmap(mBitmap, false);
					}
					if (null != imageProcesser) {
						mBitmap = imageProcesser.process(mBitmap);
					}
					saveBitmapToDisk(url, mBitmap);
				}
			}
		}
		return mBitmap;
	}

	/**
	 * Tries the disk cache first, and a disk hit returns without the reuse check. Otherwise it
	 * skips the fetch if the view was reused, loads by scheme (non-http URLs go to
	 * loadLocalBitmap, whose exceptions are ignored), caches the result in memory, and checks for
	 * reuse again.
	 */
	private Bitmap loadBitmap(String url, ImageView imageView, final ImageProcessor imageProcesser, float scale) {
		Bitmap bitmap = null;
		bitmap = getBitmapFromDisk(url);
		if (bitmap != null) {
			TemplateLogger.info("imgLoad", url + " loadBitmapFromLocalDB");
			putMemoryBitmap(url, bitmap);
			return bitmap;
		}

		// 根据图片semaphore,来判断图片是否被重用了
		if (!isViewUrlMatch(imageView, url)) {
			TemplateLogger.info("loadBitmap", "string url reused imagview ,no need to load");
			return bitmap;
		}

		if (url.startsWith("http://") || url.startsWith("https://")) {
			bitmap = loadImageFromUrl(url, imageView, imageProcesser, scale);
		} else {
			try {
				bitmap = loadLocalBitmap(url, scale);
			} catch (Exception e) {
			}
		}
		// The result is cached even if the view has since been reused, so the next request for
		// this URL hits memory.
		if (bitmap != null) {
			TemplateLogger.info("imgLoad", url + " loadBitmapFromNet");
			putMemoryBitmap(url, bitmap);
		}
		// 加载完成后再次判断View是否已被重用
		if (!isViewUrlMatch(imageView, url)) {
			TemplateLogger.info("loadBitmap", "string url reused imagview ,no need to load");
			// The caller turns this null into defaultBitmap, and urlHandler then drops it because
			// the view no longer matches.
			return null;
		}

		return bitmap;
	}

	/**
	 * 保存bitmap到外存
	 * 
	 * @param url
	 * @param dstbmp
	 */
	public static void saveBitmapToDisk(String url, Bitmap dstbmp) {
		// Stores the image as PNG under the MD5 key. DiskLruCache.edit returns null while another
		// edit of the same key is open, and then nothing is written. flush writes the journal so
		// the entry survives a restart.
		if (null != diskCache) {
			String key = hashKey(url);
			try {
				DiskLruCache.Editor editor = diskCache.edit(key);
				if (editor != null) {
					OutputStream outputStream = editor.newOutputStream(0);
					boolean saved = false;
					try {
						saved = dstbmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					} finally {
						// The stream is closed and the entry released even when compress throws.
						outputStream.close();
						if (saved) {
							editor.commit();
						} else {
							editor.abort();
						}
					}
				}
				diskCache.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从外存中获取图片
	 * 
	 * @param imageUrl
	 * @return
	 */
	public static Bitmap getBitmapFromDisk(String imageUrl) {
		// Decodes stream 0 of the entry and closes the snapshot whether or not decoding succeeds.
		// It returns null with no disk cache, on a miss, or when decoding runs out of memory.
		Bitmap bitmap = null;
		if (null != diskCache) {
			try {
				String key = hashKey(imageUrl);
				DiskLruCache.Snapshot snapShot = diskCache.get(key);
				if (snapShot != null) {
					try {
						InputStream is = snapShot.getInputStream(0);
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						snapShot.close();
					}
				}
			} catch (OutOfMemoryError e) {
				TemplateLogger.warn("AsyncImgLoadEngine", "getBitmapFromDisk decodeStream cause oom!");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void displayBitmap(final String imageUrl, final ImageView imageView, final ViewGroup parentView,
			final Boolean bListViewLoading, final Boolean withRoundCorner, final Bitmap defaultImg) {
		this.displayBitmap(imageUrl, imageView, parentView, bListViewLoading, withRoundCorner, defaultImg, 1.0F);
	}

	/**
	 * Tags the view with the URL. If bListViewLoading is set, it loads asynchronously and shows
	 * defaultImg until the callback replaces it; otherwise it uses the memory cache alone.
	 * onFailed is empty, so the placeholder stays on failure. The round-corner conversion is
	 * applied each time an image is set.
	 */
	public void displayBitmap(final String imageUrl, final ImageView imageView, final ViewGroup parentView,
			final Boolean bListViewLoading, final Boolean withRoundCorner, final Bitmap defaultImg,
			final float scale) {
		try {
			if (null != imageView)
				imageView.setTag(imageUrl);
			if (bListViewLoading) {
				Bitmap bitmap = loadImage(imageUrl, imageView, new LoadCallback() {

					@SuppressWarnings("deprecation")
					@Override
					public void onLoaded(Bitmap imageBitmap, String imageUrl) {
						if (null != imageView) {
							imageView
									.setImageBitmap(withRoundCorner ? BitmapUtil
											.toRoundCorner(imageBitmap) : imageBitmap);
						}
					}

					@Override
					public void onFailed(Bitmap imageBitmap, String imageUrl) {
					}
				}, 1.0F);
				if (null != bitmap) {
					imageView
							.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(bitmap)
									: bitmap);
				} else {
					imageView.setImageBitmap(withRoundCorner ? BitmapUtil
							.toRoundCorner(defaultImg) : defaultImg);
				}
			} else {
				Bitmap bitmap = getCachedBitmap(imageUrl);
				if (null != bitmap) {
					imageView
							.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(bitmap)
									: bitmap);
				} else {
					imageView.setImageBitmap(withRoundCorner ? BitmapUtil
							.toRoundCorner(defaultImg) : defaultImg);
				}
			}
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * Forwards to displayResource with the same arguments.
	 */
	public void displayBitmap(String imageUrl, ImageView imageView, ViewGroup parentView, Boolean bListViewLoading,
			Boolean withRoundCorner, int defaultImgResId) {
		displayResource(imageUrl, imageView, parentView, bListViewLoading, withRoundCorner, defaultImgResId);
	}

	public void displayResource(final String imageUrl,
			final ImageView imageView, final ViewGroup parentView,
			final Boolean bListViewLoading, final Boolean withRoundCorner,
			final int defaultImgResId) {
		this.displayResource(imageUrl, imageView, parentView, bListViewLoading,
				withRoundCorner, defaultImgResId, 1.0F);
	}

	/**
	 * Works like displayBitmap, but takes its placeholder from a resource. With withRoundCorner
	 * set, the resource is decoded to a bitmap on each call so it can be rounded.
	 */
	public void displayResource(final String imageUrl,
			final ImageView imageView, final ViewGroup parentView,
			final Boolean bListViewLoading, final Boolean withRoundCorner,
			final int defaultImgResId, final float scale) {
		try {
			if (null != imageView)
				imageView.setTag(imageUrl);
			if (bListViewLoading) {
				Bitmap bitmap = loadImage(imageUrl, imageView, new LoadCallback() {

					@Override
					public void onLoaded(Bitmap imageBitmap, String imageUrl) {
						if (null != imageView) {
							imageView
									.setImageBitmap(withRoundCorner ? BitmapUtil
											.toRoundCorner(imageBitmap) : imageBitmap);
						}
					}

					@Override
					public void onFailed(Bitmap imageBitmap, String imageUrl) {
					}
				}, 1.0F);
				if (null != bitmap) {
					imageView
							.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(bitmap)
									: bitmap);
				} else {
					if (withRoundCorner) {
						imageView.setImageBitmap(BitmapUtil.toRoundCorner(BitmapFactory
								.decodeResource(context.getResources(),
										defaultImgResId)));
					} else {
						imageView.setImageResource(defaultImgResId);
					}
				}
			} else {
				Bitmap bitmap = getCachedBitmap(imageUrl);
				if (null != bitmap) {
					imageView
							.setImageBitmap(withRoundCorner ? BitmapUtil.toRoundCorner(bitmap)
									: bitmap);
				} else {
					if (withRoundCorner) {
						imageView.setImageBitmap(BitmapUtil.toRoundCorner(BitmapFactory
								.decodeResource(context.getResources(),
										defaultImgResId)));
					} else {
						imageView.setImageResource(defaultImgResId);
					}
				}
			}
		} catch (OutOfMemoryError e) {
		}
	}

	/**
	 * Filled in by BitmapUtil's decode methods. This class reads only path and bNewSave.
	 */
	public class BitmapInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int inSampleSize;
		public Bitmap bmp;
		public String path;
		public boolean bNewSave;
	}

}
