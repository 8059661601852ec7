package cn.jiguang.commons.topic;

import android.content.Context;

import cn.jiguang.commons.device.AppContext;
import cn.jiguang.commons.device.DeviceTypeUtils;

/**
 * Runs the collection topics. The one topic this code holds is the device type: its JSON is kept
 * in the push library's storage ("jpush", key "device_type") for the next report.
 */
public final class TopicExecutor {

    private static final TopicExecutor INSTANCE = new TopicExecutor();

    public static TopicExecutor getInstance() {
        return INSTANCE;
    }

    public void executeTopics() {
        Context context = AppContext.getContext();
        // Before AppContext.setContext runs, nothing is stored.
        if (context == null) {
            return;
        }
        String deviceType = DeviceTypeUtils.detectDeviceType().toString();
        // Each run overwrites the last value. apply writes to disk in the background, but the
        // value is readable in memory at once.
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
                .putString("device_type", deviceType).apply();
    }
}
