package cn.jiguang.commons.info;

import android.os.Build;

/** Device fields by key: 1011 manufacturer, 1013 model, 1015 product; null for other keys. */
public final class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /** The fields are read from Build on each call, so a fresh read ({@code refresh}) is the same. */
    public String getInfo(int key, boolean refresh) {
        switch (key) {
            case 1011:
                return Build.MANUFACTURER;
            case 1013:
                return Build.MODEL;
            case 1015:
                return Build.PRODUCT;
            default:
                // Any key other than the three listed gives null, so callers must check for it.
                return null;
        }
    }
}
