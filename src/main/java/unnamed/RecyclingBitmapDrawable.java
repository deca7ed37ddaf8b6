package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable whose bitmap is recycled once no memory cache (ImageCache) holds it any more.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

	private int cacheRefCount = 0;

	public synchronized void setIsCached(boolean isCached) {
		if (isCached) {
			cacheRefCount++;
		} else {
			cacheRefCount--;
		}
		Bitmap bitmap = getBitmap();
		if (cacheRefCount <= 0 && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
