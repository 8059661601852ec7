// Stand-in for the AMap Track (Falcon) SDK's QueryTerminalResponse (SDK not served); the app reads none of it.
package com.amap.api.track.query.model;

public class QueryTerminalResponse {
}
