package com.dorvotro.yuxin.services;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

/**
 * One location for the page: the AMap location client's, or the platform's GPS fix if that comes
 * first (AMap locates through its own servers and answers with an error when it cannot reach them).
 * Both answer on the main thread; the first fix is handed on and both sources are stopped.
 */
public final class OnceLocation implements LocationListener {

    public interface Callback {
        void onLocation(Location location);
    }

    private final LocationManager manager;
    private final Callback callback;
    private AMapLocationClient client;
    private boolean done;

    private OnceLocation(Context context, Callback callback) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callback = callback;
    }

    /**
     * GPS is registered before the AMap client is built, so if building or starting the client
     * throws, the GPS fix can still answer. If neither source ever delivers a fix, the callback is
     * never called.
     */
    public static void request(Context context, Callback callback) {
        // The sources hold the application context, not the calling screen's.
        Context app = context.getApplicationContext();
        OnceLocation once = new OnceLocation(app, callback);
        once.manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, once, Looper.getMainLooper());
        try {
            AMapLocationClient.updatePrivacyShow(app, true, true);
            AMapLocationClient.updatePrivacyAgree(app, true);
            once.client = new AMapLocationClient(app);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(true);
            once.client.setLocationOption(option);
            once.client.setLocationListener(location -> {
                // AMap errors and null results are dropped rather than passed on, which leaves the
                // GPS fix free to be the answer.
                if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    once.onLocationChanged(location);
                }
            });
            once.client.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both sources can deliver after the first fix. Both answer on the main thread, so this
        // flag alone keeps the callback to one call.
        if (done) {
            return;
        }
        done = true;
        manager.removeUpdates(this);
        // Null when building the AMap client threw.
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
        }
        callback.onLocation(location);
    }
}
