// Stand-in for LiteAV's device manager (native-only SDK): remembers which camera is in use.
package com.tencent.liteav.device;

public class TXDeviceManager {

    public boolean frontCamera = true;

    /**
     * Never fails here.
     */
    public int switchCamera(boolean front) {
        frontCamera = front;
        return 0;
    }
}
