// Stand-in for the location SDK's client options: the settings unnamed.LocationClient reads.
package unnamed;

public class LocationClientOption {
	boolean openGps;
	String locServiceName;
	String coorType;
	int scanSpan;
	boolean needAddress;
	String addrType;
	int locationMode;
	/** Seconds to wait for a fix when the device has none yet. */
	int timeout = 10;
	boolean ignoreCache;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocServiceName(String locServiceName) {
		this.locServiceName = locServiceName;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setLocationMode(int locationMode) {
		this.locationMode = locationMode;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setIgnoreCache(boolean ignoreCache) {
		this.ignoreCache = ignoreCache;
	}
}
