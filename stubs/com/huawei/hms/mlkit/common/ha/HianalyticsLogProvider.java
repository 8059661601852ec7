// Stand-in for HMS ML Kit's analytics reporter (com.huawei.hms.mlkit.common.ha.HianalyticsLogProvider):
// analytics are off, so nothing is timed or reported.
package com.huawei.hms.mlkit.common.ha;

import android.content.Context;
import android.os.Bundle;

public class HianalyticsLogProvider {
    private static final HianalyticsLogProvider INSTANCE = new HianalyticsLogProvider();

    public static HianalyticsLogProvider getInstance() {
        return INSTANCE;
    }

    public void initTimer(String module) {
    }

    public void reportAndCancelTimer(String module) {
    }

    public HianalyticsLog logBegin(Context context, Bundle bundle) {
        return new HianalyticsLog();
    }

    public void logEnd(HianalyticsLog log) {
    }
}
