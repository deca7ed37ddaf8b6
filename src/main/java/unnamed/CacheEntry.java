/*
 * Plain holder for one cache row (id, url, key, string value, insert time and byte data), filled
 * through setters; only the value has a getter.
 */
package unnamed;

public class CacheEntry {
	private String cacheId;
	private String url;
	private String key;
	private String value;
	private String insertTime;
	private byte[] data;
	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setInsertTime(String insertTime) {
		this.insertTime = insertTime;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	
	
}
