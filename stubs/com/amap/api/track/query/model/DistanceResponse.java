// Stand-in for the AMap Track (Falcon) SDK's DistanceResponse (SDK not served); the app reads none of it.
package com.amap.api.track.query.model;

public class DistanceResponse {
}
