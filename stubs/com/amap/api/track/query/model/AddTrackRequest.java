// Stand-in for the AMap Track (Falcon) SDK's add-track request (SDK not served).
package com.amap.api.track.query.model;

public class AddTrackRequest {
    public final long serviceId;
    public final long terminalId;

    public AddTrackRequest(long serviceId, long terminalId) {
        this.serviceId = serviceId;
        this.terminalId = terminalId;
    }
}
