/*
 * Holds decoded images in an in-memory LRU cache sized in kilobytes, and keeps that cache alive
 * across activity recreation by storing it in a retained, UI-less fragment found by tag.
 * get(FragmentManager, CacheParams) returns the stored instance or builds one from the params; put
 * and get then use the LRU map. Entries leaving the map are passed to setIsCached(false) if they
 * are RecyclingBitmapDrawable, or on Honeycomb and later have their bitmap added to a set of soft
 * references.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImageCache {
	private Set<SoftReference<Bitmap>> reusableBitmaps;
	private LruCache<String, BitmapDrawable> memoryCache;
	private CacheParams cacheParams;

	private ImageCache(CacheParams cacheParams) {
		init(cacheParams);
	}

	/**
	 * Creates an instance from cacheParams only when the fragment holds none; later calls return
	 * the stored cache and ignore their cacheParams.
	 */
	public static ImageCache get(FragmentManager fragmentManager,
			CacheParams cacheParams) {

		final RetainFragment mRetainFragment = getRetainFragment(fragmentManager);

		ImageCache imageCache = (ImageCache) mRetainFragment.getObject();

		if (imageCache == null) {
			imageCache = new ImageCache(cacheParams);
			mRetainFragment.setObject(imageCache);
		}

		return imageCache;
	}

	private void init(CacheParams cacheParams) {
		this.cacheParams = cacheParams;

		// With memoryCacheEnabled false, memoryCache stays null and put, get and clearCache do
		// nothing.
		if (this.cacheParams.memoryCacheEnabled) {
			if (DeviceUtils.hasHoneycomb()) {
				reusableBitmaps = Collections
						.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
			}

			// The limit is in kilobytes because sizeOf below reports each entry in KB.
			memoryCache = new LruCache<String, BitmapDrawable>(
					cacheParams.memCacheSize) {
				@Override
				protected void entryRemoved(boolean evicted, String key,
						BitmapDrawable oldvalue, BitmapDrawable newValue) {
					// RecyclingBitmapDrawable entries are only marked as no longer cached; for
					// other drawables the bitmap goes into reusableBitmaps on Honeycomb and later,
					// the same check under which that set was created.
					if (RecyclingBitmapDrawable.class.isInstance(oldvalue)) {
						((RecyclingBitmapDrawable) oldvalue).setIsCached(false);
					} else {
						if (DeviceUtils.hasHoneycomb()) {
							reusableBitmaps.add(new SoftReference<Bitmap>(
									oldvalue.getBitmap()));
						}
					}
				}

				@Override
				protected int sizeOf(String key, BitmapDrawable value) {
					// Rounded down to KB with a floor of 1, so a 600-byte bitmap counts as 1 and
					// every entry uses part of the limit.
					final int bitmapSize = getBitmapSize(value) / 1024;
					return bitmapSize == 0 ? 1 : bitmapSize;
				}
			};
		}

	}

	public void put(String data, BitmapDrawable value) {
		if (data == null || value == null) {
			return;
		}
		if (memoryCache != null) {
			// Marked as cached before insertion; entryRemoved clears the mark when the entry
			// leaves the map.
			if (RecyclingBitmapDrawable.class.isInstance(value)) {
				((RecyclingBitmapDrawable) value).setIsCached(true);
			}
			memoryCache.put(data, value);
		}

	}

	public BitmapDrawable get(String data) {
		BitmapDrawable memValue = null;
		if (memoryCache != null) {
			memValue = memoryCache.get(data);
		}
		return memValue;
	}

	public void clearCache() {
		if (memoryCache != null) {
			memoryCache.evictAll();
		}
	}

	public static class CacheParams {
		/**
		 * Default of 5120 KB, that is 5 MB, in the same units as sizeOf.
		 */
		public int memCacheSize = 1024 * 5;
		public int compressQuality = 70;

		public boolean memoryCacheEnabled = true;
		public boolean diskCacheEnabled = false;

		public void setMemCacheSizePercent(float percent) {
			// Values outside 0.01 to 0.8 throw before memCacheSize changes.
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException(
						"setMemCacheSizePercent - percent must be "
								+ "between 0.01 and 0.8 (inclusive)");
			}
			// Converts a share of the heap limit to KB; 0.25 of a 64 MB limit gives 16384.
			this.memCacheSize = Math.round(percent
					* Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private static RetainFragment getRetainFragment(FragmentManager fm) {
		RetainFragment mRetainFragment = (RetainFragment) fm
				.findFragmentByTag(TAG);

		if (mRetainFragment == null) {
			mRetainFragment = new RetainFragment();
			fm.beginTransaction().add(mRetainFragment, TAG)
					.commitAllowingStateLoss();
		}
		return mRetainFragment;
	}

	public static class RetainFragment extends Fragment {
		private Object retainedObject;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps this fragment instance through configuration changes, so retainedObject, and
			// with it the cache, outlives the activity.
			setRetainInstance(true);
		}

		public void setObject(Object object) {
			retainedObject = object;
		}

		public Object getObject() {
			return retainedObject;
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static int getBitmapSize(BitmapDrawable value) {
		Bitmap bitmap = value.getBitmap();
		// getByteCount is used from KitKat on; earlier releases fall back to row bytes times
		// height.
		if (DeviceUtils.hasKitKat()) {
			return bitmap.getByteCount();
		}

		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	private static final String TAG = "ImageCache";
}
