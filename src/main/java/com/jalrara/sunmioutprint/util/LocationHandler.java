/*
 * Reports whether location services are on by asking the system LocationManager whether the
 * network or the GPS provider is enabled.
 */
package com.jalrara.sunmioutprint.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationHandler {
    /**
     * <功能描述> 判断GPS位置信息定位是否打开
     * @return <返回类型> boolean true表示GPS可用，false表示GPS不可用
     */
    public static final boolean isLocationEnable(Context context) {
        boolean result = false;
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean networkProvider = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsProvider = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // One provider is enough: with GPS off but network location on, the method still returns
        // true.
        if (networkProvider || gpsProvider) {
            result = true;
        }
        return result;
    }
}
