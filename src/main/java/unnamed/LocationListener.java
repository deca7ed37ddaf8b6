package unnamed;

import com.baidu.location.BDLocation;

/**
 * Receives locations from the Baidu location service.
 */
public interface LocationListener {
    /**
     * Here you will manage the new location
     *
     * @param location Location from baidu map service
     */
    void onReceiveLocation(BDLocation location);

    /**
     * Here you will manage the new location in POI
     *
     * @param location Location from baidu map service
     */
    void onReceivePoi(BDLocation location);
}
