/*
 * Plain holder for a cached entry's id, url, key, size and timestamp.
 */
package unnamed;

public class CacheEntry2 {

	public int id;

	public String url;

	public String key;

	public int size;

	public int timestamp;

}
