// Stand-in for LiteAV's TXLiveBase (com.tencent.liteav:LiteAVSDK_TRTC is native-only). The licence
// call is refused, as a licence server would: no licence is ever loaded.
package com.tencent.rtmp;

import android.content.Context;

public class TXLiveBase {

    private static final TXLiveBase INSTANCE = new TXLiveBase();
    public static boolean consoleEnabled;

    public static TXLiveBase getInstance() {
        return INSTANCE;
    }

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    /**
     * Fetches nothing, unlike the SDK.
     */
    public void setLicence(Context context, String url, String key) {
    }
}
