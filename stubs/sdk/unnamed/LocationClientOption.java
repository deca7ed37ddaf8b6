// Stand-in for the location SDK's client options: unnamed.LocationClient reads openGps and needAddress; the other settings change nothing here.
package unnamed;

public class LocationClientOption {
	boolean openGps;
	boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocServiceName(String locServiceName) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setAddrType(String addrType) {
	}

	public void setLocationMode(int locationMode) {
	}

	public void setTimeout(int timeout) {
	}

	public void setIgnoreCache(boolean ignoreCache) {
	}
}
