/*
 * A started service that runs the AMap location client and TrackService's tracking while
 * UserSession reports a waiting order. Each start re-checks this, and the service stops itself
 * when there is none. onDestroy stops location, stops any track that was set and destroys the
 * tracker. The service cannot be bound.
 */
package com.dorvotro.yuxin.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocationClient;

import app.session.UserSession;
import app.track.TrackService;

/**
 * Keeps location and order tracking going while the user has waiting orders: the AMap location
 * client locates continuously and TrackService reports the order's track. Without waiting orders
 * the service stops itself; stopping it ends both.
 */
public class MyLocalService extends Service {

    public AMapLocationClient locationClient;

    public static void start(Context context) {
        context.startService(new Intent(context, MyLocalService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MyLocalService.class));
    }

    public static void refresh(Context context) {
        // Stopping first destroys the location client and the tracking, so the start that follows
        // builds them anew and re-checks the waiting order.
        stop(context);
        start(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!UserSession.hasWaitingNo()) {
            stopSelf();
            // START_STICKY is returned here too, after the service has already asked to stop.
            return START_STICKY;
        }
        startLocation();
        TrackService.getInstance().resumeTrack();
        return START_STICKY;
    }

    private void startLocation() {
        // One client per service instance, so repeated starts only resume tracking.
        if (locationClient != null) {
            return;
        }
        try {
            // The privacy flags are set before the client is built. The constructor can throw; the
            // exception is only logged, which leaves locationClient null so a later start tries
            // again.
            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        TrackService track = TrackService.getInstance();
        // The track is stopped only when a track parameter was set; the tracker is destroyed
        // either way.
        if (track.trackParam != null) {
            track.trackClient.stopTrack(track.trackParam, track.trackListener);
        }
        track.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
