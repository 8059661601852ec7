/*
 * Carries face locations from dispatchTracker to onUpdateFaceRect. The array reference is kept,
 * not copied, so the task shows whatever the array holds when it runs.
 */
package com.sensetime.ssidmobile.sdk.liveness;

import com.sensetime.ssidmobile.sdk.liveness.model.Location;

public class LocationsTask implements Runnable {
    public final Location[] locations;
    public final EventDispatcher dispatcher;

    public LocationsTask(EventDispatcher dispatcher, Location[] locations) {
        this.dispatcher = dispatcher;
        this.locations = locations;
    }

    @Override
    public void run() {
        OnLivenessListener listener = dispatcher.livenessListener;
        if (listener != null) {
            listener.onUpdateFaceRect(locations);
        }
    }
}
