// Stand-in for the AMap Track (Falcon) SDK's point (SDK not served).
package com.amap.api.track.query.entity;

public class Point {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
