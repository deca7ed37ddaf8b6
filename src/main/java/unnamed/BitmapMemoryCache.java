/*
 * Keeps one process-wide LRU cache of bitmaps keyed by string, capped at an eighth of the heap
 * limit; callers get the shared instance from the synchronized getInstance and then put and get
 * directly.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class BitmapMemoryCache {
	private static BitmapMemoryCache instance = null;
	private LruCache<String, Bitmap> cache = null;

	private BitmapMemoryCache() {
		// Budget is in bytes, matching sizeOf below; a 64 MB heap limit gives 8 MB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);

		cache = new LruCache<String, Bitmap>(maxMemory) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public synchronized static BitmapMemoryCache getInstance() {
		if (instance == null) {
			instance = new BitmapMemoryCache();
		}

		return instance;
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return cache.put(key, bitmap);
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}
}
